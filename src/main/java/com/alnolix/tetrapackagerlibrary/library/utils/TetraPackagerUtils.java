package com.alnolix.tetrapackagerlibrary.library.utils;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.OtherComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Utility class.
 */
public final class TetraPackagerUtils {

    private static final String UNIX_DIR_SEPARATOR = "/";
    private static final String WINDOWS_DIR_SEPARATOR = "\\";
    /**
     * Extension file separator.
     */
    public static final String EXTENSION_SEPARATOR = ".";

    /**
     * Creates a file to a specified location.
     */
    public static File createFile(final String pathname) {
        String pathOnly = null;
        String filenameOnly = null;
        // Extract file path
        if (pathname.contains(UNIX_DIR_SEPARATOR)) {
            pathOnly = pathname.substring(0, pathname.lastIndexOf(UNIX_DIR_SEPARATOR));
        } else if (pathname.contains(WINDOWS_DIR_SEPARATOR)) {
            pathOnly = pathname.substring(0, pathname.lastIndexOf(WINDOWS_DIR_SEPARATOR));
        }

        // Separate filename from file path
        if (pathOnly != null) {
            File pathFile = new File(pathOnly);
            // The result of mkdirs is not checked; if the directory cannot be made, createNewFile
            // then fails with an IOException.
            pathFile.mkdirs();
            // The +1 skips the separator, e.g. "out/a/b.bin" gives directory "out/a" and name
            // "b.bin".
            filenameOnly = pathname.substring(pathOnly.length() + 1);
        } else {
            filenameOnly = pathname;
        }

        // Create file
        File file = new File(pathOnly, filenameOnly);
        try {
            // An existing file is deleted first, so the caller always gets a new empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Unable to create the file ").append(file.getAbsolutePath());
            throw new TetraPackagerException(errorMessage.toString(), e);
        }
        return file;
    }

    /**
     * Appends the directory separator character to the given {@code pathname} if it does not already end with one. For
     * example, when given "relative/pathname" the {@code pathname} would be changed to "relative/pathname/". If the
     * given {@code pathname} is an empty string this function will return the directory separator character.
     * 
     * @param pathname Relative or absolute pathname string
     * @return Passed in {@code pathname} string with directory separator appended or {@code null} if the {@code
     *         pathname} argument was {@code null}.
     */
    public static String appendDirSeparatorIfNeeded(final String pathname) {
        if (pathname == null) {
            return null;
        }

        StringBuilder pathnameWithDirSep = new StringBuilder(pathname);
        String dirSeparator = File.separator;
        // Only File.separator is tested, so on Windows a path ending in "/" still gets "\"
        // appended.
        if (!pathname.endsWith(dirSeparator)) {
            pathnameWithDirSep.append(dirSeparator);
        }

        return pathnameWithDirSep.toString();
    }

    /**
     * Gets the file extension.
     */
    public static String getExtension(final String filePath) {
        // With no '.', lastIndexOf returns -1 and the whole string is returned.
        final int posLastExtSeparator = filePath.lastIndexOf(EXTENSION_SEPARATOR);
        return filePath.substring(posLastExtSeparator + 1);
    }

    /**
     * Gets the package element object.
     */
    public static IPackageElement buildComponent(final PackageElementEntry componentFile, final InputStream inStream) {
        IPackageElement component = null;
        String filename = componentFile.getFilename();
        String fileExtension = getExtension(filename);
        // Checks run in order and the first match wins. A mockup file is matched by its filename
        // suffix, and anything unmatched becomes an OtherComponent.
        if (PlatformComponent.FILE_EXTENSIONS.contains(fileExtension)) {
            component = new PlatformComponent(componentFile, inStream);
        } else if (TrustedComponent.FILE_EXTENSIONS.contains(fileExtension)) {
            component = new TrustedComponent(componentFile, inStream);
        } else if (TrustedSubComponent.FILE_EXTENSIONS.contains(fileExtension) || filename.endsWith(TrustedSubComponent.FILE_EXTENSION_MOCKUP)) {
            component = new TrustedSubComponent(componentFile, inStream);
        } else {
            component = new OtherComponent(componentFile, inStream);
        }
        return component;
    }

    /**
     * Gets the <code>byte[]</code> corresponding to an inputStream.
     */
    public static byte[] getBytesFromInputStream(final InputStream is) {
        final int BUFFER_SIZE = 4096;
        final int CAPACITY_STEP = 16384;
        int i = 0;
        int capacity = CAPACITY_STEP;
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] bytes = null;
        try {
            byte[] binary = new byte[capacity];
            byte[] binaryTmp;
            // The stream is read to its end and is not closed here. An empty stream yields an
            // empty array.
            for (int ch = 0; (ch = is.read(buffer)) != ContentReader.EOF;) {
                // One step is always enough because a read returns at most 4096 bytes, fewer than
                // 16384. For example, i=14000 and ch=4096 grows the capacity to 32768.
                if (i + ch >= capacity) {
                    capacity += CAPACITY_STEP;
                    binaryTmp = new byte[capacity];
                    System.arraycopy(binary, 0, binaryTmp, 0, binary.length);
                    binary = binaryTmp;
                }
                System.arraycopy(buffer, 0, binary, i, ch);
                i += ch;
            }
            // Trims the buffer to the i bytes actually read.
            bytes = Arrays.copyOf(binary, i);
        } catch (IOException e) {
            throw new TetraPackagerException(e);
        }
        return bytes;
    }

}
