package com.alnolix.terminalenumerator.library.impl;

import com.alnolix.terminalenumerator.library.DeviceData;
import com.alnolix.terminalenumerator.library.ITerminalEnumerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists /dev/tty.usbmodem* entries whose id matches the Location ID of a USB device that
 * system_profiler reports with an accepted VID.
 */
public class MacTerminalEnumerator implements ITerminalEnumerator {

	// Lib version
	public static final int 		EXPECTED_LIBRARY_VERSION 	= 3;

	private static final String		DEVICE_PATH				    = "/dev/";
	private static final String		TTY_USBMODEM_PREFIX		    = "tty.usbmodem";
	private static final int		TTY_USBMODEM_START			= TTY_USBMODEM_PREFIX.length();
	/**
	 * The leading spaces are part of the match, so only Vendor ID lines with exactly this
	 * indentation are found.
	 */
	private static final String		VENDOR_ID_PREFIX			= "          Vendor ID: 0x";
	private static final int		VENDOR_ID_START				= VENDOR_ID_PREFIX.length();
	private static final String		PRODUCT_ID_PREFIX			= " Product ID: 0x";
	private static final int		PRODUCT_ID_START			= PRODUCT_ID_PREFIX.length();	
	private static final String		LOCATION_ID_PREFIX			= "Location ID: 0x";
	private static final int		LOCATION_ID_START			= LOCATION_ID_PREFIX.length();
	private static final String		CMD_SYSTEMPROFILER_USB      = "system_profiler SPUSBDataType";
	
	 	
	private List<DeviceData> listDevicesAndMatch(List<DeviceData> devicesDataList) {
	
		File file = new File(DEVICE_PATH);
		FilenameFilter filenameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith(TTY_USBMODEM_PREFIX));
			}
		};
		// file.list returns null if /dev cannot be listed; an empty list is then returned.
		String[] usbModems = file.list(filenameFilter);
		
		List<DeviceData> fetchedDevicesDataList = new ArrayList<DeviceData>();
		StringBuilder deviceName;
        
		if (usbModems != null) {
			for (int i = 0; i < usbModems.length; i++) {
				
				boolean found = false;
				String usbModem = usbModems[i];
				
				deviceName = new StringBuilder(DEVICE_PATH).append(usbModem);
				// Drops the prefix and the last character; e.g. "tty.usbmodem14321" gives "1432",
				// the label parsed from a Location ID of 0x14320000.
				String usbModemId = usbModem.substring(TTY_USBMODEM_START, usbModem.length()-1).toUpperCase();
				
				Iterator<DeviceData> iterator = devicesDataList.iterator();
				// Per modem, only the first device with an equal label is taken.
				while (!found && iterator.hasNext()) {
					DeviceData deviceData = iterator.next();
																																				
					found = usbModemId.equals(deviceData.getDeviceLabel());
					if (found) {
						deviceData.setDeviceName(deviceName.toString());						
						fetchedDevicesDataList.add(deviceData);
					}
					
				} // while
			} // for	
		} // if		

		return fetchedDevicesDataList;		
	}

	
	private void retrieveUsbDeviceInformation(StringBuilder cmdResult)  {
		Process process = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(CMD_SYSTEMPROFILER_USB);
			BufferedReader br = new BufferedReader(new InputStreamReader((process.getInputStream())));
			String line;
			// Stdout is drained before waitFor so a full pipe cannot block the child process.
			while ((line = br.readLine()) != null) {
				cmdResult.append(line).append('\n');
			}
			
			process.waitFor();			
			// A non-zero exit throws with the first stderr line as message, which may be null.
			if (process.exitValue() != 0) {
				br = new BufferedReader(new InputStreamReader((process.getErrorStream())));
				line = br.readLine();
				throw new RuntimeException(line);
			}
			
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException("Unable to get information from USB devices");			
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
	
	
	private void parseUsbDeviceInformation(List<DeviceData> devicesDataList, StringBuilder cmdResult) {
		
		// pointers used to parse the cmd result :
		//  Maxwell Composite Device:
        //
        //    Product ID: 0x0709
        //    Vendor ID: 0x079b  (Ingenico)
        //    Version: 8.04
        //    Serial Number: 125351441404a12a
        //    Speed: Up to 12 Mb/sec
        //    Location ID: 0x1c110000 / 18
        //    Current Available (mA): 500
        //    Current Required (mA): 100
		
		int index = 0;
		int posVendorId = cmdResult.indexOf(VENDOR_ID_PREFIX, index);
				
		while (posVendorId >= 0) {					
						
			index = posVendorId + VENDOR_ID_START;
			String deviceVid = cmdResult.substring(index, index+4).toUpperCase();			
			
			// check if it is an Ingenico VID. If not, go to next USB
			if (INGENICO_VIDS.contains(deviceVid)) {
			
				// find the Product ID line just before Vendor ID
				int posProductId = cmdResult.lastIndexOf(PRODUCT_ID_PREFIX, posVendorId);
				// A Product ID 75 or more characters before the Vendor ID is treated as another
				// device's, so this Vendor ID is skipped.
				if ((posProductId < 0) || (posVendorId - posProductId >= 75)) {
					index = posVendorId + VENDOR_ID_START;
					posVendorId = cmdResult.indexOf(VENDOR_ID_PREFIX, index);
					continue;
				}
			// Parse Product ID value
				posProductId += PRODUCT_ID_START;
				String devicePid = cmdResult.substring(posProductId, posProductId+4).toUpperCase();
			
			// Parse model. It is surrounded by a blank line at start and end.
				// Find the end of the model. It is located before the "\n\n" just before posVendorId.
				int posEndModel = cmdResult.lastIndexOf("\n\n", posVendorId) - 1;

				// Find the start of the model . It is located after the 2nd "\n\n" before posVendorId
				// (1st "\n\n" is the end of the blank line just before model)
				int posStartModel = cmdResult.lastIndexOf("\n\n", posEndModel) + 2;
				
				// Parse model using indexes above				
				String deviceModel = cmdResult.substring(posStartModel, posEndModel).trim();
				
			// Location ID is like "Location ID: 0x14320000 / 10"
			// Leading and trailing zeros are removed
				int posLocationId = cmdResult.indexOf(LOCATION_ID_PREFIX, posVendorId) + LOCATION_ID_START;
				
				// Find how many leading zeros to get index of the first char that is not '0'
				int shift = 0;
				// Assumes eight hex digits after "0x". Up to three leading and five trailing zeros
				// are stripped, so the first three digits are always kept. E.g. "0x14320000" gives
				// "1432", "0x00120000" gives "12".
				while ((cmdResult.charAt(posLocationId + shift) == '0') && (shift < 3)) {
					shift++;
				}
				int startLocationId = posLocationId + shift;
				
				// Find how many trailing zeros to get index of the last char that is not '0'
				// and add one to have the index of the end of the string
				shift = 7;
				while ((cmdResult.charAt(posLocationId + shift) == '0') && (shift > 2)) {
					shift--;
				}
				int endLocationId = posLocationId + shift + 1;
				
				String locationId = cmdResult.substring(startLocationId, endLocationId).toUpperCase();

			// create the data object
				DeviceData deviceData = new DeviceData();
				
				deviceData.setDeviceLabel(locationId);
				deviceData.setVid(deviceVid);
				deviceData.setPid(devicePid);
				deviceData.setModel(deviceModel);
								
				devicesDataList.add(deviceData);
			}	// if (VID matching device)
			
			// go to next USB for next turn
			index = posVendorId + VENDOR_ID_START;
			posVendorId = cmdResult.indexOf(VENDOR_ID_PREFIX, index);			
		}	// while (next vendor id)
	
	} // method
	

	/**
	 * The order is required: parsing needs the command output, and matching needs the parsed
	 * labels. Throws RuntimeException when system_profiler cannot run or exits non-zero.
	 */
	private List<DeviceData> buildPluggedDevicesList() {

		List<DeviceData> devicesDataList = new ArrayList<DeviceData>();		
		StringBuilder cmdResult = new StringBuilder();
		
		retrieveUsbDeviceInformation(cmdResult);
		parseUsbDeviceInformation(devicesDataList, cmdResult);
		List<DeviceData> pluggedDevices = listDevicesAndMatch(devicesDataList);		
		
		return pluggedDevices;
	}

	
	@Override
	public String getPluggedDevices() {
		
		List<DeviceData> pluggedDevicesList = buildPluggedDevicesList();
		StringBuilder pluggedDevices = new StringBuilder();
		
		for (DeviceData deviceData : pluggedDevicesList) {
			pluggedDevices.append(deviceData.toString());
		}
						
		return pluggedDevices.toString();
	}

	
	@Override
	public DeviceData[] getPluggedDevicesData() {
		List<DeviceData> pluggedDevicesList = buildPluggedDevicesList();		
		DeviceData[] pluggedDevicesArray = new DeviceData[pluggedDevicesList.size()];			
		pluggedDevicesArray = pluggedDevicesList.toArray(pluggedDevicesArray);
		return pluggedDevicesArray;		
	}

	@Override
	public int getLibVersion() {
		return EXPECTED_LIBRARY_VERSION;
	}
}
