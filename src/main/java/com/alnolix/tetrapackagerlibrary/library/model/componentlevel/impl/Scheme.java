/*
 * Parses a scheme image from bytes, branching on the suffix of the 16-wide name field at its
 * start. For .S3S names, matched regardless of case, the constructor reads a fixed header:
 * component identity, version, sizes and addresses, friendly name and hash. For .SGN names, and
 * for any other name, only the name is read. In every case the constructor then computes
 * signatureStartPosition as the reader position plus the code size that the zipped flag selects.
 * The four certificate fields are not filled by parsing and stay null until their setters are
 * called.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.Version;
import com.alnolix.tetrapackagerlibrary.library.model.certificate.CertificateInformation;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

/**
 * The object representation of a Scheme which can be either {@value #SCHEME_TETRA_S3S} or {@value #SCHEME_T1_SGN}
 */
public class Scheme implements IPackageElement {

	/**
	 * These constants are compared with the upper-cased name, so they must stay upper case.
	 */
	private static final String SCHEME_TETRA_S3S = ".S3S";
	private static final String SCHEME_T1_SGN = ".SGN";
	
	private byte[] schemeBinary;
	private int schemeSize;
	private String schemeName;
	private int componentType;
	private String componentId;
	private Version version;
	private boolean zippedFlag;
	private int unzippedCodeSize;
	private int zippedCodeSize;
	private int dataSize;
	private int codeAddress;
	private int dataAddress;
	private String friendlyName;
	private byte[] schemeHash;
	/**
	 * The offset where signature data is taken to begin: the end of the parsed header plus the
	 * stored code length. It is protected and has no setter, so only this class and its subclasses
	 * can change it.
	 */
	protected int signatureStartPosition;
	
	private CertificateInformation certificateFirstEe;
	private CertificateInformation certificateFirstSubCa;
	private CertificateInformation certificateSecondEe;
	private CertificateInformation certificateSecondSubCa;
	
	@Override
	public void accept(IVisitor visitor) throws TetraPackagerException {
		visitor.visit(this);
	}
	
	public Scheme(byte[] schemeBinary) {
		setSchemeBinary(schemeBinary);
		// This is the total length of the given array, not the length of the code.
		setSchemeSize(schemeBinary.length);
		
		ContentReader reader = new ContentReader(schemeBinary);
		
		// The stored name is trimmed but keeps its case. Only the local copy is upper-cased for
		// the suffix check, so "app.s3s" still takes the S3S branch.
		String schemeName = reader.readString(16).trim();
		setSchemeName(schemeName);
		schemeName = schemeName.toUpperCase();
		
		// The widths read and skipped in this branch total 192 after the name. For other names
		// none of these fields are read, so they stay 0, false or null.
		if (schemeName.endsWith(SCHEME_TETRA_S3S)) {
			//skipping "Control_Word"
			reader.shiftPosition(16);
			//skipping "Indice"
			reader.shiftPosition(4);
			
			//"Constitutif"
			int componentType = Integer.parseInt(reader.readString(1));
			// componentType comes from a single decimal digit; a non-digit throws
			// NumberFormatException and aborts construction.
			setComponentType(componentType);
			
			//"ID_Composant"
			setComponentId(reader.readString(5));
			
			//"Version"
			Version version = new Version(reader.readString(6));
			setVersion(version);
			
			//"Zipped Flag"
			String zippedFlag = reader.readString(1);
			setZippedFlag(ContentReader.BOOLEAN_TRUE.equals(zippedFlag));
			
			//skipping "Zip_Type" and "Spare"
			reader.shiftPosition(7);
			
			//"CodeSize_uncompress"
			String unzippedCodeSize = reader.readString(8);
			// Each field is eight hex digits. Values over 7FFFFFFF wrap to negative ints, which
			// would also pull signatureStartPosition below the end of the header.
			setUnzippedCodeSize(Integer.parseUnsignedInt(unzippedCodeSize, 16));
			//"CodeSize_Compress"
			String zippedCodeSize = reader.readString(8);
			setZippedCodeSize(Integer.parseUnsignedInt(zippedCodeSize, 16));
			//"DataSize"
			String dataSize = reader.readString(8);
			setDataSize(Integer.parseUnsignedInt(dataSize, 16));
			//"CodeAddress"
			String codeAddress = reader.readString(8);
			setCodeAddress(Integer.parseUnsignedInt(codeAddress, 16));
			//"DataAddress"
			String dataAddress = reader.readString(8);
			setDataAddress(Integer.parseUnsignedInt(dataAddress, 16));
			
			//"Friendly Name"
			setFriendlyName(reader.readString(32).trim());
			
			//"Hash"
			setSchemeHash(reader.readBytes(64));			
			
		} else if (schemeName.endsWith(SCHEME_T1_SGN)) {
			//nothing more is read for this scheme type
		}
		
		// Example: with the reader at position p after the header, the zipped flag set and a
		// zipped size of 00001000, the start is p + 4096. For a .SGN or unrecognised name nothing
		// else was read, the flag is false and the unzipped size is 0, so the start is the
		// position just after the name.
		signatureStartPosition = reader.getPosition();
		if (zippedFlag) {
			signatureStartPosition += zippedCodeSize;
		} else {
			signatureStartPosition += unzippedCodeSize;
		}
		
	}

	public byte[] getSchemeBinary() {
		return schemeBinary;
	}

	public void setSchemeBinary(byte[] schemeBinary) {
		this.schemeBinary = schemeBinary;
	}

	public int getSchemeSize() {
		return schemeSize;
	}

	public void setSchemeSize(int schemeSize) {
		this.schemeSize = schemeSize;
	}

	public String getSchemeName() {
		return schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public int getComponentType() {
		return componentType;
	}

	public void setComponentType(int componentType) {
		this.componentType = componentType;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public boolean isZippedFlag() {
		return zippedFlag;
	}

	public void setZippedFlag(boolean zippedFlag) {
		this.zippedFlag = zippedFlag;
	}

	public int getUnzippedCodeSize() {
		return unzippedCodeSize;
	}

	public void setUnzippedCodeSize(int unzippedCodeSize) {
		this.unzippedCodeSize = unzippedCodeSize;
	}

	public int getZippedCodeSize() {
		return zippedCodeSize;
	}

	public void setZippedCodeSize(int zippedCodeSize) {
		this.zippedCodeSize = zippedCodeSize;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getCodeAddress() {
		return codeAddress;
	}

	public void setCodeAddress(int codeAddress) {
		this.codeAddress = codeAddress;
	}

	public int getDataAddress() {
		return dataAddress;
	}

	public void setDataAddress(int dataAddress) {
		this.dataAddress = dataAddress;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public byte[] getSchemeHash() {
		return schemeHash;
	}

	public void setSchemeHash(byte[] schemeHash) {
		this.schemeHash = schemeHash;
	}
	
	public int getSignatureStartPosition() {
		return signatureStartPosition;
	}

	public CertificateInformation getCertificateFirstEe() {
		return certificateFirstEe;
	}

	public void setCertificateFirstEe(CertificateInformation certificateFirstEe) {
		this.certificateFirstEe = certificateFirstEe;
	}

	public CertificateInformation getCertificateFirstSubCa() {
		return certificateFirstSubCa;
	}

	public void setCertificateFirstSubCa(CertificateInformation certificateFirstSubCa) {
		this.certificateFirstSubCa = certificateFirstSubCa;
	}

	public CertificateInformation getCertificateSecondEe() {
		return certificateSecondEe;
	}

	public void setCertificateSecondEe(CertificateInformation certificateSecondEe) {
		this.certificateSecondEe = certificateSecondEe;
	}

	public CertificateInformation getCertificateSecondSubCa() {
		return certificateSecondSubCa;
	}

	public void setCertificateSecondSubCa(CertificateInformation certificateSecondSubCa) {
		this.certificateSecondSubCa = certificateSecondSubCa;
	}
	
	@Override
	public String getMeaningfulName() {
		// Falls back to schemeName when the friendly name is null, as it is for every non-S3S
		// scheme, or when it was trimmed to empty.
		return (friendlyName != null && !friendlyName.isEmpty()) ? friendlyName : schemeName;
	}
}
