package com.alnolix.terminalenumerator.library;

import java.util.Arrays;
import java.util.List;

public interface ITerminalEnumerator {

	public static final List<String> INGENICO_VIDS = Arrays.asList("0B00", "079B");

	/**
	 * Get information about the plugged devices. The result is expressed as a String
	 * which has the following format: DeviceName \t Label \t VID/PID \t Model
	 * Lines are separated by \n
	 * 
	 * @return A String containing informations about plugged devices
	 */
	public String getPluggedDevices();

	/**
	 * Get information about the plugged devices. The result is expressed as DeviceData class.
	 * 
	 * @return DeviceData[] An array containing information about plugged devices
	 */
	public DeviceData[] getPluggedDevicesData();

	/**
	 * Get lib version
	 * 
	 * @return Lib version as integer
	 */
	public int getLibVersion();
}
