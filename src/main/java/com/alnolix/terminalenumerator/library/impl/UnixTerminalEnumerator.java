/*
 * Finds entries under /dev whose names start with ttyACM, runs udevadm info -n on each, and fills
 * one DeviceData per entry from the lines of that command's output. Only devices whose parsed
 * vendor id is in INGENICO_VIDS are kept. Both public queries rebuild the list from scratch, so
 * each call starts one process per ttyACM entry. getPluggedDevices renders each kept device as its
 * toString row, and getPluggedDevicesData returns them as an array.
 */
package com.alnolix.terminalenumerator.library.impl;

import com.alnolix.terminalenumerator.library.DeviceData;
import com.alnolix.terminalenumerator.library.ITerminalEnumerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UnixTerminalEnumerator implements ITerminalEnumerator {

	// Lib version
	public static final int 		EXPECTED_LIBRARY_VERSION 	= 3;

	private static final String		DEVICE_PATH				    = "/dev/";
	private static final String		TTY_ACM_PREFIX				= "ttyACM";
	private static final String		CMD_UDEVADM_PREFIX			= "udevadm info -n ";

	private static final String		FIELD_DEVICE_NAME			= "E: DEVNAME=";
	private static final String		FIELD_DEVICE_LABEL			= "N: ";
	private static final String		FIELD_VID					= "E: ID_VENDOR_ID=";
	private static final String		FIELD_PID					= "E: ID_MODEL_ID=";
	private static final String     FIELD_MODEL                 = "E: ID_MODEL=";

	/**
	 * The record being filled for the current device; buildPluggedDevicesList replaces it for
	 * every entry, so it is state shared by all calls on one instance.
	 */
	private DeviceData deviceData;
	
	private void parseDeviceResult(DeviceData deviceData, String line) {
		// Each line is tested against the prefixes in this order and feeds at most one field.
		if (line.startsWith(FIELD_DEVICE_LABEL)) {            			
			deviceData.setDeviceLabel(line.substring(FIELD_DEVICE_LABEL.length()));            			
		} else if ((deviceData.getDeviceLabel() == null) && line.startsWith(FIELD_DEVICE_NAME)) {
			int deviceNameLabelStart = line.lastIndexOf('/') + 1;
			// With no slash, lastIndexOf gives -1 and the start would be 0, so it is clamped to
			// the end of the prefix: E: DEVNAME=/dev/ttyACM0 and E: DEVNAME=ttyACM0 both give
			// ttyACM0.
			deviceNameLabelStart = deviceNameLabelStart < FIELD_DEVICE_NAME.length() ? FIELD_DEVICE_NAME.length() : deviceNameLabelStart;
			deviceData.setDeviceLabel(line.substring(deviceNameLabelStart));
		} else if (line.startsWith(FIELD_VID)) {            			
			// Upper-casing lets the later vendor-id lookup match the upper-case list entries, for
			// example 079b becomes 079B.
			deviceData.setVid(line.substring(FIELD_VID.length()).toUpperCase());            			
		} else if (line.startsWith(FIELD_PID)) {			                  
			deviceData.setPid(line.substring(FIELD_PID.length()).toUpperCase());            			
		} else if (line.startsWith(FIELD_MODEL)) {			                  
			deviceData.setModel(line.substring(FIELD_MODEL.length()));            			
		}		
	}
	
	
	private List<DeviceData> buildPluggedDevicesList() {
		List<DeviceData> fetchedDevicesDataList = new ArrayList<DeviceData>();
		
		File file = new File(DEVICE_PATH);
		FilenameFilter filenameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith(TTY_ACM_PREFIX));
			}
		};
		// Only bare names are returned; each becomes /dev/ followed by the name below.
		String[] devicesAcm = file.list(filenameFilter);
		
        Runtime runtime = Runtime.getRuntime();
		StringBuilder udevadmCmdStr;
		StringBuilder deviceName;
		
        for (String deviceAcm : devicesAcm) {
        	udevadmCmdStr = new StringBuilder();
        	deviceName = new StringBuilder(DEVICE_PATH).append(deviceAcm);
			udevadmCmdStr.append(CMD_UDEVADM_PREFIX).append(deviceName);
			String line = null;					
			
			// A fresh record per entry keeps fields from one device's output out of the next.
			deviceData = new DeviceData();
			deviceData.setDeviceName(deviceName.toString());

			Process process = null;
			try {
				process = runtime.exec(udevadmCmdStr.toString());
				BufferedReader br = new BufferedReader(new InputStreamReader((process.getInputStream())));
				// Standard output is drained before waitFor so that the child cannot stall on a
				// full pipe.
				while ((line = br.readLine()) != null) {
					parseDeviceResult(deviceData, line);
				}
				
				process.waitFor();
				// A non-zero exit throws only when standard error has a line; with empty standard
				// error, the fields parsed so far are still used.
				if (process.exitValue() != 0) {
					br = new BufferedReader(new InputStreamReader((process.getErrorStream())));
					line = br.readLine();					
					if (line != null) {
						throw new RuntimeException(line);
					}		
				}								
				
				String deviceVid = deviceData.getVid();
				// A device whose output had no vendor-id line keeps a null vid and is dropped.
				if ((deviceVid != null) && (INGENICO_VIDS.contains(deviceVid.toUpperCase()))) {
					fetchedDevicesDataList.add(deviceData);
				}

            } catch (IOException | InterruptedException e) {
            	// Any read or wait failure aborts the whole scan, and devices gathered for earlier
            	// entries are discarded.
            	throw new RuntimeException("Unable to get information from " + deviceAcm, e);
            } finally {
            	if (process != null) {
            		// The process is destroyed on every path, including after a throw.
            		process.destroy();
            	}
            }
		}		
		
		return fetchedDevicesDataList;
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
		// toArray fills the presized array in list order, which is /dev listing order.
		pluggedDevicesArray = pluggedDevicesList.toArray(pluggedDevicesArray);
		return pluggedDevicesArray;		
	}

	
	@Override
	public int getLibVersion() {
		return EXPECTED_LIBRARY_VERSION;
	}
	
}
