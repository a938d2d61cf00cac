/*
 * Models the pkginfo.tar part of a container and holds its three members, .t3desc, .depend and
 * .needed, in memory as byte arrays. Each bind method records the member's entry and reads the
 * given stream at once through TetraPackagerUtils.getBytesFromInputStream, so the content is taken
 * when bind is called. The setters replace only the bytes and keep the entry from any earlier
 * bind. Members that were never bound or set report null content.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;
import com.alnolix.tetrapackagerlibrary.library.utils.TetraPackagerUtils;

import java.io.InputStream;

/**
 * Represents the software information file (pkginfo.tar) of VOS3 packages container (pkg)
 */
public class SoftwareInformation implements IPackageElement {

	public static final String FILE_NAME = "pkginfo.tar";
	public static final String FILE_NAME_DEPEND = ".depend";
	public static final String FILE_NAME_T3DESC = ".t3desc";
	public static final String FILE_NAME_NEEDED = ".needed";
	
	private final PackageElementEntry softwareInformationFile;
	/**
	 * Stream of the tar file itself, stored as given; member content comes from the separate
	 * streams passed to the bind methods.
	 */
	private final InputStream inStream;
	
	private PackageElementEntry t3descFile;
	private byte[] t3descFileContent;
	
	private PackageElementEntry dependFile;
	private byte[] dependFileContent;
	
	private PackageElementEntry neededFile;
	private byte[] neededFileContent;
	
	public SoftwareInformation(final PackageElementEntry softwareInformationFile, final InputStream inStream) {
		this.softwareInformationFile = softwareInformationFile;
		this.inStream = inStream;
	}
	
	@Override
	public void accept(IVisitor visitor) throws TetraPackagerException {
    	// Java picks the visit overload for SoftwareInformation, so the visitor handles this
    	// element specifically.
    	visitor.visit(this);
	}

	public PackageElementEntry getSoftwareInformationFile() {
		return softwareInformationFile;
	}

	public InputStream getInStream() {
		return inStream;
	}
	
	public byte[] getT3descFileContent() {
		return t3descFileContent;
	}

	/**
	 * Stores the array reference as is, so later changes by the caller to that array show through
	 * getT3descFileContent.
	 */
	public void setT3descFileContent(byte[] t3descFileContent) {
		this.t3descFileContent = t3descFileContent;
	}

	public byte[] getDependFileContent() {
		return dependFileContent;
	}

	public void setDependFileContent(byte[] dependFileContent) {
		this.dependFileContent = dependFileContent;
	}

	public byte[] getNeededFileContent() {
		return neededFileContent;
	}

	public void setNeededFileContent(byte[] neededFileContent) {
		this.neededFileContent = neededFileContent;
	}
	
	/**
	 * A second call overwrites both the entry and the content; the stream is consumed here rather
	 * than kept.
	 */
	public void bindDependFile(PackageElementEntry file, InputStream inStream) {
		this.dependFile = file;
		this.dependFileContent = TetraPackagerUtils.getBytesFromInputStream(inStream);
	}
	
	public void bindT3descFile(PackageElementEntry file, InputStream inStream) {
		this.t3descFile = file;
		this.t3descFileContent = TetraPackagerUtils.getBytesFromInputStream(inStream);
	}
	
	public void bindNeededFile(PackageElementEntry file, InputStream inStream) {
		this.neededFile = file;
		this.neededFileContent = TetraPackagerUtils.getBytesFromInputStream(inStream);
	}

	@Override
	public String getMeaningfulName() {
		// Null when the constructor received no entry.
		return softwareInformationFile != null ? softwareInformationFile.getFilename() : null;
	}
	
}
