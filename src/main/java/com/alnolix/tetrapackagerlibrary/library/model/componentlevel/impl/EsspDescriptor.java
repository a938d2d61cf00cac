package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IEsspDescriptor;

import java.util.List;

/**
 * Abstract superclass which implements the ESSP descriptor.
 *
 */
public abstract class EsspDescriptor implements IEsspDescriptor {

    /* Tag Length Value elements have a fixed length. */
    public static final byte TLV_TAG_LENGTH = 4;
    /**
     * Lengths are read as a 4-byte little-endian int, so each tag plus length header takes 8
     * bytes. That is both the lookahead needed before reading an element and the distance rewound
     * on an unknown tag.
     */
    public static final byte TLV_LEN_LENGTH = 4;
    /**
     * Subclasses rewind this many bytes before binding, so the caller must already have consumed
     * the version bytes when binding starts.
     */
    public static final byte VERSION_LENGTH = 4;

    /*  Tag definition (4 ASCII characters)  */
    protected static final byte[] TAG_ESP2 = {0x45, 0x53, 0x50, 0x32};
    /**
     * Tags are matched whole with Arrays.equals against the bytes read, so every tag must stay
     * exactly TLV_TAG_LENGTH bytes long.
     */
    protected static final byte[] TAG_ESP3 = {0x45, 0x53, 0x50, 0x33};
    protected static final byte[] TAG_ESP4 = {0x45, 0x53, 0x50, 0x34};
    protected static final byte[] TAG_ESP5 = {0x45, 0x53, 0x50, 0x35};
    protected static final byte[] TAG_ESP6 = {0x45, 0x53, 0x50, 0x36};

    /**
     * Null until a subclass binds or sets it; otherwise the raw VERSION_LENGTH-character string at
     * the start of the descriptor.
     */
    protected String version;
    /**
     * Country, owner and estate label are derived from this by subclass setName and stay null when
     * the expected separators are absent.
     */
    protected String name;
    protected String country;
    protected String owner;
    protected String estateLabel;
    protected String estateOwnerID;
    protected String ingenicoCorporateID;
    /**
     * Stays null until the first APID is added; there is no empty-list default, so readers must
     * handle null.
     */
    protected List<String> applicationProviderIDs;
    protected String comment;

    /**
     * Returns null before the descriptor has been bound or the version set.
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Setter of the ESSP version.
     *
     * @param version version of the ESSP to set.
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Getter for the name.
     *
     * @return name (raw).
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name.
     *
     * @param name of the ESSP to set.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Getter for the country.
     *
     * @return country of the entity.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Setter for the country.
     *
     * @param country of the entity to set.
     */
    public void setCountry(final String country) {
        this.country = country;
    }

    /**
     * Getter for the owner.
     *
     * @return owner of the entity.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Setter for the owner.
     *
     * @param owner of the entity to set.
     */
    public void setOwner(final String owner) {
        this.owner = owner;
    }

    /**
     * Getter for the estate label.
     *
     * @return estate label of the entity.
     */
    public String getEstateLabel() {
        return estateLabel;
    }

    /**
     * Setter for the estate label.
     *
     * @param estateLabel of the entity to set.
     */
    public void setEstateLabel(final String estateLabel) {
        this.estateLabel = estateLabel;
    }

    /**
     * Getter for the estate owner ID.
     *
     * @return estate owner ID of the entity.
     */
    public String getEstateOwnerID() {
        return estateOwnerID;
    }

    /**
     * Setter for the estate owner ID.
     *
     * @param estateOwnerID of the entity to set.
     */
    public void setEstateOwnerID(final String estateOwnerID) {
        this.estateOwnerID = estateOwnerID;
    }

    /**
     * Getter for the Ingenico corporate ID.
     *
     * @return Ingenico corporate ID.
     */
    public String getIngenicoCorporateID() {
        return ingenicoCorporateID;
    }

    /**
     * Setter for the Ingenico corporate ID.
     *
     * @param ingenicoCorporateID to set.
     */
    public void setIngenicoCorporateID(final String ingenicoCorporateID) {
        this.ingenicoCorporateID = ingenicoCorporateID;
    }

    /**
     * Getter for the Application Provider IDs.
     *
     * @return the applicationProviderIDs list.
     */
    public List<String> getApplicationProviderIDs() {
        // Returns the stored list itself, so changes made by the caller change this descriptor.
        return applicationProviderIDs;
    }

    /**
     * Setter for the Application Provider IDs.
     *
     * @param applicationProviderIDs to set.
     */
    public void setApplicationProviderIDs(final List<String> applicationProviderIDs) {
        // The given list is kept by reference and later APIDs are appended to it, so a fixed-size
        // or unmodifiable list makes addApplicationProviderID throw.
        this.applicationProviderIDs = applicationProviderIDs;
    }

    /**
     * Getter of the comment.
     *
     * @return comment of the essp.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Setter of the comment.
     *
     * @param comment of the essp to set.
     */
    public void setComment(final String comment) {
        this.comment = comment;
    }
}
