/*
 * Holds one device's name, label, vendor and product ids, hardware id and model, and converts
 * between that record and one tab-separated text row. The string constructor reads columns in
 * DeviceColumn order and derives vid and pid from the hardware id through getVidPid, whose pattern
 * depends on the host system. toString writes the row back with vid and pid joined by a slash and
 * ends it with a newline.
 */
package com.alnolix.terminalenumerator.library;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceData {

	/**
	 * Case-insensitive; for a hardware id such as usb#vid_0b00&pid_0080#x, group 1 is 0b00 and
	 * group 2 is 0080.
	 */
	private static final String	PATTERN_VID_PID_WINDOWS		= "^usb.+vid_(\\w{4})\\Wpid_(\\w{4}).*$";
	/**
	 * Matches exactly two four-character word runs split by one non-word character, such as
	 * 0b00/0080 or 0b00:0080.
	 */
	private static final String	PATTERN_VID_PID_UNIX		= "^(\\w{4})\\W(\\w{4})$";

	public static final String		FIELD_SEPARATOR	 			= "\t";
	public static final String		NEW_LINE_SEPARATOR			= "\n";
	public static final String		VID_PID_SEPARATOR			= "/";

	private String					deviceName;
	private String					deviceLabel;
	private String					vid;
	private String					pid;	
	private String					hardwareId;	
	private String					model;

	/**
	 * Column positions in a tab-separated row; the constructor indexes the split fields by these
	 * ordinals, so reordering the constants changes which column fills which field.
	 */
	public enum DeviceColumn {
		DEVICE_NAME,
		DEVICE_LABEL,
		DEVICE_HARDWARE_ID,
		DEVICE_DESCRIPTION;
	}

	public DeviceData() {
	}

	public DeviceData(String deviceStr) {
		this();
		// A row with fewer than four tab-separated fields makes the indexing below throw
		// ArrayIndexOutOfBoundsException.
		String[] fields = deviceStr.split(FIELD_SEPARATOR);

		deviceName = fields[DeviceColumn.DEVICE_NAME.ordinal()];
		deviceLabel = fields[DeviceColumn.DEVICE_LABEL.ordinal()];
		hardwareId = fields[DeviceColumn.DEVICE_HARDWARE_ID.ordinal()];
		
		// hardware identifier consists of VID/PID
		String[] vidPid = getVidPid(hardwareId);
		// When the hardware id matches neither pattern, vid and pid stay null.
		if (vidPid != null) {
			vid = vidPid[0];
			pid = vidPid[1];
		}
		
		model = fields[DeviceColumn.DEVICE_DESCRIPTION.ordinal()];
	}	
		

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceLabel() {
		return deviceLabel;
	}

	public void setDeviceLabel(String deviceLabel) {
		this.deviceLabel = deviceLabel;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getHardwareId() {
		return hardwareId;
	}
	
	public void setHardwareId(String hardwareId) {		
		this.hardwareId = hardwareId;
	}
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
	
	public static String[] getVidPid(String deviceHardwareId) {
		String vid = null;
		String pid = null;
		String patternVidPid;
		
		// OS depending pattern
		if (TerminalEnumerator.isWindows()) {
			patternVidPid = PATTERN_VID_PID_WINDOWS;
		} else {
			patternVidPid = PATTERN_VID_PID_UNIX;
		}
		
		Pattern pattern = Pattern.compile(patternVidPid, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(deviceHardwareId);
		String[] vidPid;
		// matches() requires the whole id to fit the pattern; both groups are upper-cased, so
		// 0b00/0080 gives {"0B00", "0080"}, and a non-matching id gives null.
		if (matcher.matches()) {
			vid = matcher.group(1).toUpperCase();
			pid = matcher.group(2).toUpperCase();
			vidPid = new String[] {vid,  pid};
		} else {
			vidPid = null;
		}
		
		return vidPid;		
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append(deviceName).append(FIELD_SEPARATOR);
		result.append(deviceLabel).append(FIELD_SEPARATOR);
		// Null fields are written as the text null, so a device without ids renders as null/null.
		result.append(vid).append(VID_PID_SEPARATOR).append(pid).append(FIELD_SEPARATOR);		
		result.append(model).append(NEW_LINE_SEPARATOR);

		return result.toString();
	}

}
