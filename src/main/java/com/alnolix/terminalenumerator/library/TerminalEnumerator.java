/*
 * Selects one platform enumerator from the lower-cased os.name property when the class is first
 * loaded, and forwards device queries to it. getPluggedDevicesArray turns the enumerator's
 * newline- and tab-separated text into sorted rows of fields; when started through main it prints
 * the sorted rows instead. Unsupported systems fail during class initialisation, so no static
 * method of this class can be used there.
 */
package com.alnolix.terminalenumerator.library;

import com.alnolix.terminalenumerator.library.impl.MacTerminalEnumeratorImpl;
import com.alnolix.terminalenumerator.library.impl.UnixTerminalEnumerator;
import com.alnolix.terminalenumerator.library.impl.WindowsTerminalEnumeratorImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalEnumerator {

	/**
	 * Only the number of constants is used here: it sets the width of each preallocated row array.
	 */
	public enum DeviceColumn {
		DEVICE_NAME_COL,
		DEVICE_LABEL_COL,
		DEVICE_HARDWARE_ID_COL,
		DEVICE_DESCRIPTION_COL;
	}

	private static final String		OS		= System.getProperty("os.name").toLowerCase();

	private static ITerminalEnumerator terminalEnumerator;
	
	private static boolean isCmdLineMode = false;
	
	public static boolean isWindows() {
		if (OS.indexOf("win") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMac() {
		if (OS.indexOf("mac") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isUnix() {
		if ((OS.indexOf("nix") >= 0) || (OS.indexOf("nux") >= 0) || (OS.indexOf("aix") >= 0)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSolaris() {

		if (OS.indexOf("sunos") >= 0) {
			return true;
		} else {
			return false;
		}
	}	

	static {
		// Checks run Windows, then Unix-like, then Mac; a name containing sunos matches none of
		// them and reaches the exception, which callers see as ExceptionInInitializerError.
		if (isWindows()) {
			loadWindowsDeviceEnumerator();
		} else if (isUnix()) {			
			loadUnixDeviceEnumerator();			
		} else if (isMac()) {
			loadMacDeviceEnumerator();
		} else {
			throw new RuntimeException("This operating system is not supported");
		}
	}
	
	private static void loadWindowsDeviceEnumerator() {
		terminalEnumerator = new WindowsTerminalEnumeratorImpl();
	}
	
	private static void loadUnixDeviceEnumerator() {
		terminalEnumerator = new UnixTerminalEnumerator();
	}
	
	private static void loadMacDeviceEnumerator() {
		terminalEnumerator = new MacTerminalEnumeratorImpl();
	}

	/**
	 * Return a list of plugged devices.
	 * 
	 * @return a String-array of String-array : list of device information (each
	 *         device has a list of information about itself : [0] Name, [1] Label,
	 *         [2] VID/PID, [3] Model)
	 */
	public static String[][] getPluggedDevicesArray() {

		String pluggedDevicesStr = terminalEnumerator.getPluggedDevices();

		String [][] pluggedDevicesArray = null;	
		
		// A null or empty result yields null, not an empty array.
		if ((pluggedDevicesStr != null) && (!pluggedDevicesStr.isEmpty())) {
			
			String[] pluggedDevices = pluggedDevicesStr.split(DeviceData.NEW_LINE_SEPARATOR);
			if (pluggedDevices.length > 1) {
				// Sorting runs on whole rows, so the comparator's trailing number comes from the
				// model column at the end of each row, not from the device name.
				Arrays.sort(pluggedDevices, DEVICE_COMPARATOR);
			}

			pluggedDevicesArray = new String[pluggedDevices.length][DeviceColumn.values().length];

			for (int i = 0; i < pluggedDevices.length; i++) {
				String deviceRow = pluggedDevices[i];
				// In command-line mode the rows are only printed, so the returned array keeps its
				// preallocated rows of nulls.
				if (isCmdLineMode) {
					System.out.println(deviceRow);
				} else {
					// A row with more or fewer tab-separated fields replaces the preallocated slot
					// with an array of that length.
					pluggedDevicesArray[i] = deviceRow.split(DeviceData.FIELD_SEPARATOR);
				}
			}
		}

		return pluggedDevicesArray;		
	}
	
	
	/**
	 * Return a list of plugged devices.
	 *  
	 * @return device information
	 */
	public static DeviceData[] getPluggedDevicesData() {

		return terminalEnumerator.getPluggedDevicesData();
	}

	/**
	 * Compare devices by their trailing number if both have one,
	 * otherwise devices with a trailing number come first,
	 * then alphabetical order.
	 */
	public static final Comparator<String> DEVICE_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String device1, String device2) {
			// The number is the run of digits at the very end that follows a non-digit, so a
			// string made only of digits never matches. Example: ab2 sorts before ab10 because 2
			// is less than 10, whereas plain string order would put ab10 first.
			Pattern pattern = Pattern.compile("^.*\\D(\\d+)$");
			Matcher matcher1 = pattern.matcher(device1);
			Matcher matcher2 = pattern.matcher(device2);
			if (matcher1.matches()) {
				if (matcher2.matches()) {
					Integer value1 = Integer.valueOf(matcher1.group(1));
					// A trailing run too large for an int makes Integer.valueOf throw
					// NumberFormatException.
					Integer value2 = Integer.valueOf(matcher2.group(1));
					
					return value1.compareTo(value2);
				} else {
					return -1;
				}
			} else {
				if (matcher2.matches()) {
					return 1;
				} else {
					return device1.compareTo(device2);
				}
			}
		}
	};
	
	public static void main(String[] args) {
		// Must be set before the call so that rows are printed instead of split.
		isCmdLineMode=true;
		getPluggedDevicesArray();
	}


}
