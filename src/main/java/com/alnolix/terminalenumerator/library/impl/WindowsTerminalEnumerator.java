package com.alnolix.terminalenumerator.library.impl;

import com.alnolix.terminalenumerator.library.DeviceData;
import com.alnolix.terminalenumerator.library.ITerminalEnumerator;
import com.alnolix.terminalenumerator.library.TerminalEnumerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.CodeSource;
import java.util.Arrays;
import java.util.jar.JarFile;

import sun.security.action.GetPropertyAction;

public class WindowsTerminalEnumerator implements ITerminalEnumerator {
   // Expected version of the library loaded (checked in constructor)
   public static final int EXPECTED_LIBRARY_VERSION = 3;
   /**
   * Error thrown at instantiation time when the version reported by
   * the native library is lower than the expected one.
   */
   public static final String ERROR_REQUIRED_LIBRARY_VERSION_DOESNT_MATCH = "The required library version doesn't match";
   private static final String JAVA_LIBRARY_PATH = "java.library.path";
   /**
   * Library filename
   */
   private static final String ENUM_DEVICES_LIBNAME = "EnumDevices";
   /**
   * Library extension filename
   */
   private static final String ENUM_DEVICES_LIBEXTENSION = ".dll";
   private static final String UNABLE_TO_LOAD_THE_LIBRARY_ERRMSG = "Unable to load the library " + ENUM_DEVICES_LIBNAME;
   /**
    * The JVM data model ("32" or "64") picks the DLL whose bitness matches the running JVM.
    */
   public static final String JVM_ARCH = java.lang.System.getProperty("sun.arch.data.model");
   /**
   * Add the passed path to the class loader's user library paths
   *
   * @param	pathToAdd
   *            Path to add
   * @exception Exception
   *            if the paths field cannot be accessed
   */
   public static void addLibraryPath(String pathToAdd) throws Exception {
      // Reads the private "usr_paths" field of ClassLoader by reflection and throws if the running
      // JVM has no such field.
      final Field usrPathsField = ClassLoader.class.getDeclaredField("usr_paths");
      usrPathsField.setAccessible(true);
      // get array of paths
      final String[] paths = (String[])usrPathsField.get(null);
      // check if the path to add is already present
      for (String path : paths) {
         // A path already present leaves the array untouched, so repeated calls add it only once.
         if (path.equals(pathToAdd)) {
            return;
         }
      }
      // add the new path
      final String[] newPaths = Arrays.copyOf(paths, paths.length + 1);
      newPaths[newPaths.length-1] = pathToAdd;
      usrPathsField.set(null, newPaths);
   }
   private static boolean isSameAsPackagedLibrary(String dllFilename, File dllFile) throws IOException, URISyntaxException {
      CodeSource codeSource = WindowsTerminalEnumerator.class.getProtectionDomain().getCodeSource();
      // The code source must be a JAR file. When classes run from a directory, this throws and
      // loading fails.
      JarFile jarArchive = new JarFile(new File(codeSource.getLocation().toURI()));
      try {
         InputStream inputStream = jarArchive.getInputStream(
            jarArchive.getJarEntry("com/alnolix/terminalenumerator/library/" + dllFilename));
         try {
            ByteArrayOutputStream packaged = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int length;
            while ((length = inputStream.read(bytes)) != -1) {
               packaged.write(bytes, 0, length);
            }
            // Both the packaged entry and the existing file are read fully into memory for the
            // comparison.
            return Arrays.equals(packaged.toByteArray(), Files.readAllBytes(dllFile.toPath()));
         } finally {
            inputStream.close();
         }
      } finally {
         jarArchive.close();
      }
   }
   private static void extractLibrary(StringBuilder dllFilename, File outDllFile)
      throws URISyntaxException, IOException, FileNotFoundException, Exception
   {
      // build the resource path of the .dll inside the JAR
      dllFilename.insert(0, "com/alnolix/terminalenumerator/library/");
      // we use this path to get the running JAR
      CodeSource codeSource = WindowsTerminalEnumerator.class.getProtectionDomain().getCodeSource();
      // get the running JAR file
      File jarFile = new File(codeSource.getLocation().toURI());
      // open the JAR archive to get the library file
      JarFile jarArchive = new JarFile(jarFile);
      // get instance of the library
      InputStream inputStream = jarArchive.getInputStream(jarArchive.getJarEntry(dllFilename.toString()));
      // copy the library file into the destination file
      FileOutputStream fos = null;
      try {
         fos = new FileOutputStream(outDllFile);
         byte[] bytes = new byte[1024];
         int length;
         while ((length = inputStream.read(bytes)) != -1) {
            fos.write(bytes, 0, length);
         }
      } catch (Exception e) {
         // The stream is closed before the partial file is deleted, because Windows cannot delete
         // a file that is still open.
         if (fos != null) {
            fos.close();
         }
         Files.deleteIfExists(outDllFile.toPath());
         throw e;
      } finally {
         if (fos != null) {
            fos.close();
         }
         inputStream.close();
         jarArchive.close();
      }
   }
   // Extract the dll from the jar into a ".telium" folder and load it
   static {
      try {
         // Destination folder
         File outputDir = new File(AccessController.doPrivileged(new GetPropertyAction("user.home")));
         // Falls back to the temp directory when the home directory is not writable.
         if (!outputDir.canWrite()) {
            outputDir = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
         }
         File outputSubDir = new File(outputDir, ".telium");
         if (!outputSubDir.exists()) {
            outputSubDir.mkdir();
         }
         // create destination and extracted filename
         StringBuilder dllName = new StringBuilder();
         dllName.append(ENUM_DEVICES_LIBNAME).append(JVM_ARCH);
         // The extracted name carries the expected version, e.g. "EnumDevices64-3.dll", while the
         // JAR entry is "EnumDevices64.dll". Copies made for different library versions therefore
         // never share a file.
         StringBuilder outDllFilename = new StringBuilder(dllName)
            .append('-').append(EXPECTED_LIBRARY_VERSION).append(ENUM_DEVICES_LIBEXTENSION);
         StringBuilder srcDllFilename = new StringBuilder(dllName).append(ENUM_DEVICES_LIBEXTENSION);
         // Destination dll
         final File outDllFile = new File(outputSubDir, outDllFilename.toString());
         // check if the dll already exists
         boolean isJustExtracted = false;
         // An existing file is reused only if it matches the packaged library byte for byte.
         // Otherwise it is deleted and extracted again, so a changed library inside the same JAR
         // replaces a stale copy.
         if (outDllFile.exists() && !isSameAsPackagedLibrary(srcDllFilename.toString(), outDllFile)) {
            Files.deleteIfExists(outDllFile.toPath());
         }
         if (!outDllFile.exists()) {
            extractLibrary(srcDllFilename, outDllFile);
            isJustExtracted = true;
         }
         // try to load the dll
         try {
            System.load(outDllFile.getAbsolutePath());
         // in case of problem around extraction of the dll we regenerate it
         } catch (final UnsatisfiedLinkError e) {
            // delete file in case of problem
            Files.deleteIfExists(outDllFile.toPath());
            // dll just extracted... we exit
            if (isJustExtracted) {
               throw e;
            }
            // retry to extract the dll
            extractLibrary(srcDllFilename, outDllFile);
            System.load(outDllFile.getAbsolutePath());
         }
      } catch (final Throwable throwable) {
         throwable.printStackTrace();
         throw new RuntimeException(UNABLE_TO_LOAD_THE_LIBRARY_ERRMSG, throwable);
      }
   }
   public WindowsTerminalEnumerator() {
      final int libVersion = getLibVersion();
      // Only an older native library is rejected; a newer version is accepted.
      if (libVersion < EXPECTED_LIBRARY_VERSION) throw new RuntimeException(ERROR_REQUIRED_LIBRARY_VERSION_DOESNT_MATCH);
   }
   @Override
   public native String getPluggedDevices();
   @Override
   public DeviceData[] getPluggedDevicesData() {
      // Stays null, not an empty array, when the native call returns null or an empty string.
      DeviceData[] pluggedDevicesData = null;
      final String pluggedDevicesStr = getPluggedDevices();
      if (null != pluggedDevicesStr && !pluggedDevicesStr.isEmpty()) {
         // One device per line. A trailing newline adds no empty row because split drops trailing
         // empty strings.
         String[] pluggedDevices = pluggedDevicesStr.split("\n");
         // sort the device rows with the shared device comparator
         if (pluggedDevices.length > 1) Arrays.sort(pluggedDevices, TerminalEnumerator.DEVICE_COMPARATOR);
         pluggedDevicesData = new DeviceData[pluggedDevices.length];
         for (int i = 0; i < pluggedDevices.length; ++i) {
            String deviceRow = pluggedDevices[i];
            pluggedDevicesData[i] = new DeviceData(deviceRow);
         }
      }
      return pluggedDevicesData;
   }
   @Override
   public native int getLibVersion();
}
