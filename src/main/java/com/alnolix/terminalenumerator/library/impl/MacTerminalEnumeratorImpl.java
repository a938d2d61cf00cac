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
 * Lists the /dev/tty.usbmodem* serial ports and pairs each with the USB data that system_profiler
 * reports for the same location ID.
 */
public class MacTerminalEnumeratorImpl implements ITerminalEnumerator {

    private static final String NOT_AVAILABLE = "NA";

    public static final int EXPECTED_LIBRARY_VERSION = 4;

    private static final String DEVICE_PATH = "/dev/";

    private static final String TTY_USBMODEM_PREFIX = "tty.usbmodem";
    /**
     * Index just past "tty.usbmodem", used to cut the prefix off a device file name.
     */
    private static final int TTY_USBMODEM_START = TTY_USBMODEM_PREFIX.length();

    /**
     * The leading spaces are part of the match, so the Vendor ID line must carry at least this
     * indentation to be found.
     */
    private static final String VENDOR_ID_PREFIX = "          Vendor ID: 0x";
    private static final int VENDOR_ID_START = VENDOR_ID_PREFIX.length();

    /**
     * Searched backwards from a Vendor ID hit, so the leading space keeps it tied to the same
     * indented block.
     */
    private static final String PRODUCT_ID_PREFIX = " Product ID: 0x";
    private static final int PRODUCT_ID_START = PRODUCT_ID_PREFIX.length();

    private static final String LOCATION_ID_PREFIX = "Location ID: 0x";
    private static final int LOCATION_ID_START = LOCATION_ID_PREFIX.length();

    private static final String CMD_SYSTEMPROFILER_USB = "system_profiler SPUSBDataType";

    /*
     * Sync the list of devices with data (tty.usbmodemXXXXY) and data (Vendor / Prod /
     * Location IDs) getting the serial port information and pairing both lists i.e.:
     *
     * Device list (tty.usbmodemXXXXY):
     * -tty.usbmodemXXXXY
     *
     * usb data list (VidPid/location:
     * -VidPid/location
     * Product ID
     * Vendor ID
     * Model
     *
     * Result List
     * -tty.usbmodemXXXXY
     * -VidPid
     * ProductID
     * VendorId
     * Model
     */
    private List<DeviceData> listDevicesAndMatch(List<DeviceData> devicesDataList) {
        // Retrieve the physical location of the connected tty.usbmodemXXXXY
        File fDevPath = new File(DEVICE_PATH);

        FilenameFilter fileFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(TTY_USBMODEM_PREFIX);
            }
        };

        // File.list returns null when /dev cannot be listed; the check below then yields an empty
        // result.
        String[] devicesUsbmodem = fDevPath.list(fileFilter);

        List<DeviceData> fetchedDevicesDataList = new ArrayList<DeviceData>();

        if (devicesUsbmodem != null) {
            // For each tty.usbmodemXXXXY, find its product / vendor IDs / model
            for (int iUsbDev = 0; iUsbDev < devicesUsbmodem.length; iUsbDev++) {
                boolean deviceFound = false;

                String deviceUsbLoc = devicesUsbmodem[iUsbDev];
                StringBuilder deviceLocation = new StringBuilder(DEVICE_PATH);
                deviceLocation.append(deviceUsbLoc);

                // Get the usbmodemXXXX index: usbmodemXXXXY minus Y
                // tty.usbmodemXXXXY
                //
                // field for combining
                // getting the location string of the connected usb device (minus last digit)
                String usbModemLocation = deviceUsbLoc.substring(TTY_USBMODEM_START, deviceUsbLoc.length() - 1).toUpperCase();

                // find if exist the same location ID in USB list to match device with ID data
                Iterator<DeviceData> iterator = devicesDataList.iterator();

                // Stops at the first entry with an equal label, so a later entry with the same
                // location is never used.
                while (!deviceFound && iterator.hasNext()) {
                    DeviceData deviceData = iterator.next();

                    // Labels come from parseUsbDeviceInformation, e.g. tty.usbmodem1421 gives
                    // "142", as does Location ID 0x14200000.
                    deviceFound = usbModemLocation.equals(deviceData.getDeviceLabel());

                    /* if found means we have a device plugged with ID data
                     * -tty.usbmodemXXXXY
                     * -VidPid
                     * -ProductID
                     * -VendorId
                     * -Model
                     */

                    if (deviceFound) {
                        deviceData.setDeviceName(deviceLocation.toString());
                        // Matched devices go to the front, in reverse of /dev order, ahead of the
                        // unmatched ones appended below.
                        fetchedDevicesDataList.add(0, deviceData);
                    }
                }

                /*
                 * If not already matched we have a device without IDs
                 * -tty.usbmodemXXXXY
                 * VidPid
                 * ProductID
                 * VendorId
                 * Model
                 */
                if (!deviceFound) {
                    DeviceData deviceData = new DeviceData();

                    // name = deviceName (/dev/tty.usbmodemXXXXY)
                    // label = usbModemXXXXY (without the "tty.usbmodem" prefix)
                    // VID/PID/Model = NA... because we don't know what this is
                    deviceData.setDeviceName(deviceLocation.toString());

                    // Unmatched devices keep the full suffix, last digit included, e.g.
                    // tty.usbmodem1421 gives label "1421".
                    deviceUsbLoc = deviceUsbLoc.substring(TTY_USBMODEM_START, deviceUsbLoc.length());
                    deviceData.setDeviceLabel(deviceUsbLoc.toUpperCase());
                    deviceData.setVid(NOT_AVAILABLE);
                    deviceData.setPid(NOT_AVAILABLE);
                    deviceData.setModel(NOT_AVAILABLE);

                    fetchedDevicesDataList.add(deviceData);
                }
            }
        }

        return fetchedDevicesDataList;
    }

    /**
     * Appends the whole system_profiler output to cmdResult; any failure, or a non-zero exit, is
     * rethrown as RuntimeException.
     */
    private void retrieveUsbDeviceInformation(StringBuilder cmdResult) {
        Process proc = null;
        try {
            // returns a huge tree containing information about all the USBs connected devices
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec(CMD_SYSTEMPROFILER_USB);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line = null;
            // Read the output from the command
            while ((line = stdInput.readLine()) != null) {
                // Lines are rejoined with '\n' so the parser can find blank lines as "\n\n".
                cmdResult.append(line).append('\n');
            }

            // wait for process exit
            proc.waitFor();

            // any error message?
            if (proc.exitValue() != 0) {
                stdInput = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
                line = stdInput.readLine();
                // The message is the first stderr line, which is null if stderr is empty.
                throw new RuntimeException(line);
            }

        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Unable to get information from USB devices");
        } finally {
            if (proc != null) {
                // Runs on every path, so the child is never left running after a throw.
                proc.destroy();
            }
        }
    }

    /*
     * Browse the command output retrieving, for every device with an Ingenico vendor ID,
     * its vendor ID, product ID, model and location ID, and add it to the list
     */

    private void parseUsbDeviceInformation(List<DeviceData> devicesDataList, StringBuilder cmdResult) {
        // Moved past each hit so the indexOf in the loop header always advances and the loop ends.
        int startVendorId = 0; // retrieve the last position of the IngenicoVendor ID device

        // loop on the vendor IDs
        for (int posVendorId = cmdResult.indexOf(VENDOR_ID_PREFIX, startVendorId); posVendorId >= 0; posVendorId = cmdResult
                .indexOf(VENDOR_ID_PREFIX, startVendorId)) {

            startVendorId = posVendorId + VENDOR_ID_START;
            // Takes exactly the 4 hex digits after "0x", upper-cased to compare with
            // INGENICO_VIDS.
            String deviceVid = cmdResult.substring(startVendorId, startVendorId + 4).toUpperCase();

            if (INGENICO_VIDS.contains(deviceVid)) {
                // found !
                int startProductId = cmdResult.lastIndexOf(PRODUCT_ID_PREFIX, posVendorId);

                // A Product ID counts only if it starts within 75 characters before the Vendor ID
                // line, i.e. in the same device block.
                if ((startProductId >= 0) && (posVendorId - startProductId < 75)) {
                    // Retrieving DeviveProductID
                    startProductId += PRODUCT_ID_START;
                    String devicePid = cmdResult.substring(startProductId, startProductId + 4).toUpperCase();

                    // modele name
                    int endModel = cmdResult.lastIndexOf("\n\n", posVendorId) - 1;

                    // The model is the text between the two blank lines preceding the Vendor ID,
                    // i.e. the device's heading, trimmed.
                    int startModel = cmdResult.lastIndexOf("\n\n", endModel) + 2;
                    String deviceModel = cmdResult.substring(startModel, endModel).trim();

                    // Counts leading zeros of the location ID to skip, at most 3.
                    int deviceLocationOffset = 0;
                    // Location id (serialize)
                    int posDeviceLocation = cmdResult.indexOf(LOCATION_ID_PREFIX, posVendorId) + LOCATION_ID_START;
                    // get rid of leading 0.
                    for (; (cmdResult.charAt(posDeviceLocation + deviceLocationOffset) == '0') && deviceLocationOffset < 3; deviceLocationOffset++) {
                        // Intentionally empty body.
                    }
                    int startDeviceLocation = posDeviceLocation + deviceLocationOffset;

                    // get rid of trailing 0 of the 8 character location id
                    int indexDeviceLocation = 7;
                    // Trailing zeros are dropped down to index 2, so at least the first 3 digits
                    // are kept: 14200000 gives "142".
                    while (cmdResult.charAt(posDeviceLocation + indexDeviceLocation) == '0' && (indexDeviceLocation > 2)) {
                        indexDeviceLocation--;
                    }
                    int endDeviceLocation = posDeviceLocation + indexDeviceLocation + 1;

                    String locationId = cmdResult.substring(startDeviceLocation, endDeviceLocation).toUpperCase();

                    DeviceData deviceData = new DeviceData();
                    deviceData.setDeviceLabel(locationId);
                    deviceData.setVid(deviceVid);
                    deviceData.setPid(devicePid);
                    deviceData.setModel(deviceModel);

                    // Entries keep the order in which they appear in the system_profiler output.
                    devicesDataList.add(deviceData);
                }
            }
        }
    }

    /**
     * Order matters: the USB data list must be complete before /dev entries are matched against
     * it.
     */
    private List<DeviceData> buildPluggedDevicesList() {
        List<DeviceData> devicesDataList = new ArrayList<>();

        StringBuilder cmdResult = new StringBuilder();

        // returns a huge tree containing information about all the USBs connected devices
        retrieveUsbDeviceInformation(cmdResult);

        // construct an intermediate List of device retrieving informations about the Vendor Id and Product Id
        parseUsbDeviceInformation(devicesDataList, cmdResult);

        // construct the list pluggedDevices that pairs device (from system hierarchy) on ID data (list devicesDataList)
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
