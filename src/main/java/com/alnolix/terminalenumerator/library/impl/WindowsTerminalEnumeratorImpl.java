/*
 * Filters the device text from WindowsTerminalEnumerator down to lines whose vendor ID is in the
 * inherited vendor-ID set. It then turns those lines into sorted DeviceData records.
 */
package com.alnolix.terminalenumerator.library.impl;

import com.alnolix.terminalenumerator.library.DeviceData;
import com.alnolix.terminalenumerator.library.ITerminalEnumerator;
import com.alnolix.terminalenumerator.library.TerminalEnumerator;

import java.util.Arrays;
import java.util.regex.Pattern;

public class WindowsTerminalEnumeratorImpl extends WindowsTerminalEnumerator implements ITerminalEnumerator {

	public static final String ERROR_REQUIRED_LIBRARY_VERSION_DOESNT_MATCH = "The required library version doesn't match";

	private static final String INGENICO_VIDS_PATTERN;
	
	static {
		// With IDs A and B the pattern is "^.*VID_(?!A)(?!B).*\n". It matches a whole line holding
		// VID_ followed by neither ID.
		StringBuilder pattern = new StringBuilder();
		pattern.append("^.*VID_");
		for (String vid : INGENICO_VIDS) {
			pattern.append("(?!").append(vid).append(")");
		}
		pattern.append(".*\\n");
		
		INGENICO_VIDS_PATTERN = pattern.toString();
	}
		
	public WindowsTerminalEnumeratorImpl() {
		int libVersion = getLibVersion();
		
		// Construction fails at once when getLibVersion reports less than
		// EXPECTED_LIBRARY_VERSION.
		if (libVersion < EXPECTED_LIBRARY_VERSION) {
			throw new RuntimeException(ERROR_REQUIRED_LIBRARY_VERSION_DOESNT_MATCH);
		}
	}
	
	@Override
	public String getPluggedDevices() {
		String pluggedDevices = super.getPluggedDevices();
		// MULTILINE lets ^ match at each line start. Matched lines go with their newline, and
		// lines without VID_ stay.
		pluggedDevices = Pattern.compile(INGENICO_VIDS_PATTERN, Pattern.MULTILINE).matcher(pluggedDevices).replaceAll("");
		
		return pluggedDevices;
	}
	
	@Override
	public DeviceData[] getPluggedDevicesData() {
		// Null, not an empty array, is returned for null or empty text.
		DeviceData[] pluggedDevicesData = null;
		
		String pluggedDevicesStr = getPluggedDevices();
		if ((null != pluggedDevicesStr) && !pluggedDevicesStr.isEmpty()) {
			String[] pluggedDevices = pluggedDevicesStr.split("\n");
			if (pluggedDevices.length > 1) {
				Arrays.sort(pluggedDevices, TerminalEnumerator.DEVICE_COMPARATOR);
			}
			pluggedDevicesData = new DeviceData[pluggedDevices.length];
			for (int i = 0; i < pluggedDevices.length; i++) {
				String deviceRow = pluggedDevices[i];
				pluggedDevicesData[i] = new DeviceData(deviceRow);
			}			
		}
		
		return pluggedDevicesData;
	}

}
