package com.alnolix.tetrapackagerlibrary.library.model;

import java.io.File;

/**
 * Entry of a file read from a package: a TAR entry or a component file.
 */
public class PackageElementEntry {

    private final String filename;
    private boolean directoryFlag;
    private long lastModified;
    private long size;
    private String groupName;
    private String userName;

    /**
     * @param filename the entry name as given (a TAR entry keeps its folder)
     */
    public PackageElementEntry(final String filename) {
        this.filename = filename;
    }

    /**
     * @param file the component file, whose name is the entry name
     */
    public PackageElementEntry(final File file) {
        this(file.getName());
    }

    public String getFilename() {
        return filename;
    }

    public void setDirectoryFlag(final boolean directoryFlag) {
        this.directoryFlag = directoryFlag;
    }

    public void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }
}
