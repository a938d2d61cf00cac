package com.alnolix.tetrapackagerlibrary.library.model;

import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;

/**
 * Immutable major/minor/patch triple parsed from exactly six characters, each part read as two
 * decimal digits.
 */
public class Version {

    private final Integer major;
    private final Integer minor;
    private final Integer patch;

    public Version(String version) {
        // Only the length is checked here, so a non-numeric pair is caught by parseInt below;
        // "1a0203" passes this check and then fails there.
        if (version == null || version.length() != 6) {
            throw new UnexpectedFormatException("The version must be in the form MMmmpp");
        }
        try {
            // Fixed slices [0,2), [2,4), [4,6): "010203" gives major 1, minor 2, patch 3.
            String majorStr = version.substring(0, 2);
            this.major = Integer.parseInt(majorStr);
            String minorStr = version.substring(2, 4);
            this.minor = Integer.parseInt(minorStr);
            String patchStr = version.substring(4, 6);
            this.patch = Integer.parseInt(patchStr);
        } catch (NumberFormatException nfe) {
            throw new UnexpectedFormatException("The version must contains decimal values in the form MMmmpp", nfe);
        }
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        StringBuilder fullVersion = new StringBuilder();
        // Each part is zero-padded back to two digits, so major 1, minor 2, patch 3 prints as
        // "010203", matching the form the constructor accepts.
        fullVersion.append(String.format("%02d", major));
        fullVersion.append(String.format("%02d", minor));
        fullVersion.append(String.format("%02d", patch));
        return fullVersion.toString();
    }
}
