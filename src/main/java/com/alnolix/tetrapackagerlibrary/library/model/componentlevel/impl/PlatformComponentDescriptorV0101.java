/*
 * Parses a fixed-layout platform component descriptor, held as a byte array, into typed fields,
 * all inside the constructor. A ContentReader walks the array once: fields are read in a fixed
 * order with explicit skips between them, so the position of every read depends on the widths
 * consumed before it. Numeric fields are decoded from hex text, and single-character flags are
 * compared with ContentReader.BOOLEAN_TRUE. The component type goes through parseComponentType,
 * which rejects bad input with UnexpectedFormatException. The raw array is kept for
 * getDescriptorBinary, and accept hands the parsed object to visitors.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IPlatformComponentDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

/**
 * Platform packages PLATFORM-COMPONENT-DESCRIPTOR V01.01
 */
public class PlatformComponentDescriptorV0101 implements IPlatformComponentDescriptor {

	/**
	 * This is the same array passed to the constructor, not a copy, so later changes made by the
	 * caller show through getDescriptorBinary.
	 */
	private final byte[] descriptorBinary;
	
	//"VARID"
	private String varId;
	//"CARDSERIALNUMBER"
	private String cardSerialNumber;
	//"SCHEMESCOUNT"
	private int schemesCount;
	//"COMPONENTTYPE"
	private PlatformComponent.PlatformComponentType componentType;
	//"COMPONENTNAME"
	private String componentName;
	//"APPLICATIONTYPE"
	private String applicationType;
	//"APPLICATIONFAMILY"
	private String applicationFamily;
	//"ZIPPEDFLAG"
	private boolean zippedFlag;
	//"CRCFLAG"
	private boolean crcFlag;
	//"CRC"
	private String crc;
	//"UNZIPPEDCODESIZE"
	private Integer unzippedCodeSize;
	//"ZIPPEDCODESIZE"
	private Integer zippedCodeSize;
	//"DATASIZE"
	private Integer dataSize;
	//"CODEADDRESS"
	private Integer codeAddress;
	//"DATAADDRESS"
	private Integer dataAddress;
	//"CIPHEREDCODEFLAG"
	private boolean cipheredCodeFlag;
	//"CIPHEREDALGO"
	private Integer cipheredAlgo;
	//"CIPHEREDKEYINDEX"
	private Integer cipheredKeyIndex;
	//"COMMENT"
	private String comment;
	//"APPLICATIONHASH"
	private String applicationHash;
	
	/**
	 * Constructor for V01.01
	 * 
	 * @param descriptorBinary the byte array (must be full Platform Component Descriptor file content) 
	 */
	public PlatformComponentDescriptorV0101(byte[] descriptorBinary) {
		this.descriptorBinary = descriptorBinary;
		
		// The read order and the widths below define the layout; changing any width or skip shifts
		// every later field. The widths and skips before the comment field add up to 128, and the
		// hash starts after the comment's 32.
		ContentReader reader = new ContentReader(descriptorBinary);
		//#Version 0101
		reader.shiftPosition(4);
		setVarId(reader.readString(4));
		setCardSerialNumber(reader.readString(8));
		String schemesCount = reader.readString(2);
		// The two-character count is hex, so "0A" gives 10 and "FF" gives 255. A non-hex value
		// throws NumberFormatException out of the constructor.
		setSchemesCount(Integer.parseInt(schemesCount, 16));
		//#blank space
		reader.shiftPosition(4);
		// A malformed type character aborts construction here with UnexpectedFormatException,
		// before any later field is read.
		setComponentType(reader.readString(1));
		setComponentName(reader.readString(15));
		setApplicationType(reader.readString(4));
		setApplicationFamily(reader.readString(16));
		
		String zippedFlag = reader.readString(1);
		// Any value other than ContentReader.BOOLEAN_TRUE, including an unexpected character,
		// becomes false rather than an error; the same holds for the CRC and ciphered flags.
		setZippedFlag(ContentReader.BOOLEAN_TRUE.equals(zippedFlag));
		String crcFlag = reader.readString(1);
		setCrcFlag(ContentReader.BOOLEAN_TRUE.equals(crcFlag));
		setCrc(reader.readString(4));
		
		String unzippedCodeSize = reader.readString(8);
		// parseUnsignedInt accepts all eight hex digits up to FFFFFFFF, but values above 7FFFFFFF
		// wrap into negative ints, e.g. FFFFFFFF is stored as -1. Treat these size and address
		// fields as unsigned when comparing or adding them.
		setUnzippedCodeSize(Integer.parseUnsignedInt(unzippedCodeSize, 16));
		String zippedCodeSize = reader.readString(8);
		setZippedCodeSize(Integer.parseUnsignedInt(zippedCodeSize, 16));
		String dataSize = reader.readString(8);
		setDataSize(Integer.parseUnsignedInt(dataSize, 16));
		String codeAddress = reader.readString(8);
		setCodeAddress(Integer.parseUnsignedInt(codeAddress, 16));
		String dataAddress = reader.readString(8);
		setDataAddress(Integer.parseUnsignedInt(dataAddress, 16));
		
		//#Unused Memory for software increase
		reader.shiftPosition(8);
		//#blank space
		reader.shiftPosition(1);
		
		String cipheredCodeFlag = reader.readString(1);
		setCipheredCodeFlag(ContentReader.BOOLEAN_TRUE.equals(cipheredCodeFlag));
		String cipheredAlgo = reader.readString(2);
		// The algorithm and key index are two hex digits each, giving a range of 0 to 255.
		setCipheredAlgo(Integer.parseInt(cipheredAlgo, 16));
		String cipheredKeyIndex = reader.readString(2);
		setCipheredKeyIndex(Integer.parseInt(cipheredKeyIndex, 16));
		//#Spare Memory
		reader.shiftPosition(10);
		
		setComment(reader.readString(32));
		// The hash is read with readHexa, unlike every other text field here, which is read with
		// readString.
		setApplicationHash(reader.readHexa(64));
		
	}
	
	@Override
	public void accept(IVisitor visitor) throws TetraPackagerException {
		// Double dispatch: the visitor's overload for this descriptor type handles it, and any
		// TetraPackagerException it throws propagates to the caller.
		visitor.visit(this);
	}

	@Override
	public byte[] getDescriptorBinary() {
		return descriptorBinary;
	}

	public String getVarId() {
		return varId;
	}

	public void setVarId(String varId) {
		this.varId = varId;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}

	public int getSchemesCount() {
		return schemesCount;
	}

	public void setSchemesCount(int schemesCount) {
		this.schemesCount = schemesCount;
	}
	
	/**
	 * Decodes the single decimal digit, so "3" becomes 3, then looks the type up through
	 * getTypeByValue. The finally block throws whenever isValidFormat is still false. That covers
	 * null, any length other than one, and also a throw from parseInt or from the lookup, because
	 * an exception thrown in finally replaces the pending one. UnexpectedFormatException must be
	 * unchecked, since no throws clause is declared.
	 */
	private PlatformComponent.PlatformComponentType parseComponentType(String componentType) {
		PlatformComponent.PlatformComponentType type = null;
		boolean isValidFormat = false;
		
		try {
			if (componentType != null && componentType.length() == 1) {
				type = PlatformComponent.PlatformComponentType.getTypeByValue(Integer.parseInt(componentType));
				isValidFormat = true;
			}
		} finally {
			if (!isValidFormat) {
				throw new UnexpectedFormatException("Incorrect component name");
			}
		}
		
		return type;
	}

	public PlatformComponent.PlatformComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = parseComponentType(componentType);
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getApplicationFamily() {
		return applicationFamily;
	}

	public void setApplicationFamily(String applicationFamily) {
		this.applicationFamily = applicationFamily;
	}

	public boolean isZippedFlag() {
		return zippedFlag;
	}

	public void setZippedFlag(boolean zippedFlag) {
		this.zippedFlag = zippedFlag;
	}

	public boolean isCrcFlag() {
		return crcFlag;
	}

	public void setCrcFlag(boolean crcFlag) {
		this.crcFlag = crcFlag;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public Integer getUnzippedCodeSize() {
		return unzippedCodeSize;
	}

	public void setUnzippedCodeSize(Integer unzippedCodeSize) {
		this.unzippedCodeSize = unzippedCodeSize;
	}

	public Integer getZippedCodeSize() {
		return zippedCodeSize;
	}

	public void setZippedCodeSize(Integer zippedCodeSize) {
		this.zippedCodeSize = zippedCodeSize;
	}

	public Integer getDataSize() {
		return dataSize;
	}

	public void setDataSize(Integer dataSize) {
		this.dataSize = dataSize;
	}

	public Integer getCodeAddress() {
		return codeAddress;
	}

	public void setCodeAddress(Integer codeAddress) {
		this.codeAddress = codeAddress;
	}

	public Integer getDataAddress() {
		return dataAddress;
	}

	public void setDataAddress(Integer dataAddress) {
		this.dataAddress = dataAddress;
	}

	public boolean isCipheredCodeFlag() {
		return cipheredCodeFlag;
	}

	public void setCipheredCodeFlag(boolean cipheredCodeFlag) {
		this.cipheredCodeFlag = cipheredCodeFlag;
	}

	public Integer getCipheredAlgo() {
		return cipheredAlgo;
	}

	public void setCipheredAlgo(Integer cipheredAlgo) {
		this.cipheredAlgo = cipheredAlgo;
	}

	public Integer getCipheredKeyIndex() {
		return cipheredKeyIndex;
	}

	public void setCipheredKeyIndex(Integer cipheredKeyIndex) {
		this.cipheredKeyIndex = cipheredKeyIndex;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getApplicationHash() {
		return applicationHash;
	}

	public void setApplicationHash(String applicationHash) {
		this.applicationHash = applicationHash;
	}
	
	@Override
	public String getMeaningfulName() {
		// No trim is applied to the name here, unlike the names read in Scheme.
		return componentName;
	}
	
}
