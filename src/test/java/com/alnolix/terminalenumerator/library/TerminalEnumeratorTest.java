/*
 * Tests that the enumerators report plugged devices and parse device rows. Each test writes files
 * into /dev whose content is a "VID PID MODEL" line, and the udevadm and system_profiler scripts
 * in stubs/ read those files. The tests then compare the rows that come back, in both text and
 * array form, and check the order set by DEVICE_COMPARATOR. Files made with plug are deleted after
 * each test.
 */
package com.alnolix.terminalenumerator.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnolix.terminalenumerator.library.impl.MacTerminalEnumeratorImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the enumerators on stand-in devices: regular files in /dev holding "VID PID MODEL", read by the stand-ins
 * for udevadm and system_profiler in stubs/ (first on the tests' PATH). Creating them needs root, as in CI.
 */
public class TerminalEnumeratorTest {

    /**
     * Every file that plug creates, kept so that unplug can delete them after the test, even when
     * an assertion fails partway.
     */
    private final List<File> devices = new ArrayList<>();

    /**
     * The line is written as the file's content, so an empty line makes a device that reports no
     * USB data.
     */
    private void plug(String name, String line) throws Exception {
        File device = new File("/dev", name);
        Files.write(device.toPath(), line.getBytes());
        devices.add(device);
    }

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void unplug() {
        for (File device : devices) {
            device.delete();
        }
    }

    @Test
    public void linuxListsThePluggedIngenicoTerminalsOnly() throws Exception {
        plug("ttyACM71", "0b00 0080 iCT250\n");
        // The test expects this device to be left out, since only two of the three appear in the
        // result.
        plug("ttyACM72", "1234 5678 Modem\n");
        plug("ttyACM73", "079b 0028 iPP350\n");

        DeviceData[] data = TerminalEnumerator.getPluggedDevicesData();
        // Sorting by device name lets the indexed assertions below pass whatever order the
        // enumerator returns.
        Arrays.sort(data, new Comparator<DeviceData>() {
            @Override
            public int compare(DeviceData device1, DeviceData device2) {
                return device1.getDeviceName().compareTo(device2.getDeviceName());
            }
        });
        assertEquals(2, data.length);
        // The row holds the device path, label, VID/PID in upper case, and model, separated by
        // tabs and ending in a newline.
        assertEquals("/dev/ttyACM71\tttyACM71\t0B00/0080\tiCT250\n", data[0].toString());
        assertEquals("/dev/ttyACM73\tttyACM73\t079B/0028\tiPP350\n", data[1].toString());

        // No sort is done here, so this also expects the array to come back in device-name order.
        assertArrayEquals(new String[][] {
                {"/dev/ttyACM71", "ttyACM71", "0B00/0080", "iCT250"},
                {"/dev/ttyACM73", "ttyACM73", "079B/0028", "iPP350"}}, TerminalEnumerator.getPluggedDevicesArray());
    }

    @Test
    public void macPairsTheUsbReportWithTheModemsAndKeepsTheUnpairedOnes() throws Exception {
        plug("tty.usbmodem14321", "0b00 0080 iCT250\n");
        plug("tty.usbmodem14111", "");

        // The paired modem tty.usbmodem14321 is expected with label 1432, one digit shorter than
        // its number. The empty-content modem keeps all of 14111 and gets NA/NA and NA.
        assertEquals("/dev/tty.usbmodem14321\t1432\t0B00/0080\tiCT250\n"
                + "/dev/tty.usbmodem14111\t14111\tNA/NA\tNA\n", new MacTerminalEnumeratorImpl().getPluggedDevices());
    }

    @Test
    public void aDeviceRowIsParsed() {
        DeviceData device = new DeviceData("/dev/ttyACM0\tttyACM0\t0b00/0080\tiCT250");

        assertEquals("/dev/ttyACM0", device.getDeviceName());
        assertEquals("ttyACM0", device.getDeviceLabel());
        assertEquals("0B00", device.getVid());
        assertEquals("0080", device.getPid());
        assertEquals("iCT250", device.getModel());

        // the macOS row of a modem that the USB report does not list
        DeviceData modem = new DeviceData("/dev/tty.usbmodem14111\t14111\tNA/NA\tNA");
        // An NA/NA pair gives a null VID, while the model field keeps the literal NA.
        assertEquals(null, modem.getVid());
        assertEquals("NA", modem.getModel());
    }

    @Test
    public void numberedDevicesComeFirstByNumberThenTheOthersAlphabetically() {
        String[] devices = {"LPT", "COM12", "AUX", "COM3"};
        Arrays.sort(devices, TerminalEnumerator.DEVICE_COMPARATOR);

        // COM3 comes before COM12, so the numbers are compared as numbers. Compared as text,
        // "COM12" would sort first.
        assertArrayEquals(new String[] {"COM3", "COM12", "AUX", "LPT"}, devices);
    }
}
