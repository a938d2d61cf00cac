/*
 * Represents one platform component file read from a package. The constructor reads the whole
 * input stream into a byte array, and callers can later replace that binary and attach schemes and
 * a descriptor through the setters. Visitors reach the component through accept. The nested enum
 * links a numeric type code to a component kind and its file extension.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IPlatformComponentDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.ITeliumDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Platform component class representing a component (parameter, application or library)
 *
 */
public class PlatformComponent implements ITeliumComponent, ITeliumDescriptor {

    /**
     * Each constant pairs a numeric type code with a file extension that includes the leading dot,
     * such as ".T3A".
     */
    public enum PlatformComponentType {
        PARAMETER(0x00, ".T3P"), APPLICATION(0x01,
                ".T3A"), LIBRARY(0x02, ".T3L");

        private int value;
        private String extension;

        PlatformComponentType(final int value, final String extension) {
            this.value = value;
            this.extension = extension;
        }

        /**
         * Scans the constants in declaration order and stops at the first one whose code matches,
         * so 0x01 returns APPLICATION. A code with no constant, such as 0x03, leaves typeFound
         * unset and returns null.
         */
        public static PlatformComponentType getTypeByValue(final int value) {
            PlatformComponentType[] values = PlatformComponentType.values();
            PlatformComponentType typeFound = null;
            for (int i = 0; i < values.length && typeFound == null; i++) {
                PlatformComponentType type = values[i];
                if (type.getValue() == value) {
                    typeFound = type;
                }
            }
            return typeFound;
        }

        public int getValue() {
            return this.value;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    /**
     * These entries have no leading dot, unlike getExtension, which returns ".T3P" for PARAMETER,
     * so any comparison between the two forms must handle the dot. Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> FILE_EXTENSIONS = Arrays.asList("T3A", "T3L",
            "T3P");

    private final PackageElementEntry platformComponentFile;
    private byte[] binary;
    private Scheme[] schemes;
    private IPlatformComponentDescriptor platformComponentDescriptor;

    /**
     * Constructor of the Platform component class.
     *
     * @param platformComponentFile platform component file entry in the package
     * @param inStream              inputStream with its content
     */
    public PlatformComponent(final PackageElementEntry platformComponentFile,
                             final InputStream inStream) {
        this.platformComponentFile = platformComponentFile;
        // Reads the stream's content here, so the stream is used up before the constructor
        // returns.
        binary = TetraPackagerUtils.getBytesFromInputStream(inStream);
    }

    @Override
    public void accept(final IVisitor visitor) throws TetraPackagerException {
        // Passes this object to the visitor so that it runs its overload for PlatformComponent.
        visitor.visit(this);
    }

    /**
     * Getter for the component entry in the package.
     *
     * @return platform component file entry
     */
    public PackageElementEntry getPlatformComponentFile() {
        return platformComponentFile;
    }

    @Override
    public byte[] getBinary() {
        // Returns the field itself, so any change a caller makes to the array changes this
        // component's binary.
        return binary;
    }

    /**
     * Setter for the Platform component binary without SE descriptor.
     *
     * @param binary binary content.
     */
    public void setBinary(byte[] binary) {
        this.binary = binary;
    }

    public Scheme[] getSchemes() {
        return schemes;
    }

    public void setSchemes(final Scheme[] schemes) {
        this.schemes = schemes;
    }

    @Override
    public IDescriptor getDescriptor() {
        return platformComponentDescriptor;
    }

    @Override
    public void setDescriptor(final IDescriptor descriptor) {
        // The cast throws ClassCastException for any descriptor that is not an
        // IPlatformComponentDescriptor, while null is stored as is.
        platformComponentDescriptor = (IPlatformComponentDescriptor) descriptor;
    }

    @Override
    public String getMeaningfulName() {
        // Uses the entry's filename as the name and returns null when the component has no file
        // entry.
        if (platformComponentFile != null) {
            return platformComponentFile.getFilename();
        }
        return null;
    }
}
