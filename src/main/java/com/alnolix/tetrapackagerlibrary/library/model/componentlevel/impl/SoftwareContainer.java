/*
 * Models a .pkg container as a node of the package tree. It keeps the container's own entry and
 * stream, plus four child slots; each slot pairs an entry with the element object built from it.
 * Each bind method stores the entry and constructs the child from the given stream in one step:
 * Software, FileHashes for the software, SoftwareInformation, or FileHashes for that information.
 * The set methods replace only the element and leave the recorded entry as it was. Until a slot is
 * bound or set, its getters return null.
 */
package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

import java.io.InputStream;

/**
 * Represents the container VOS3 package file (.pkg) 
 */
public class SoftwareContainer implements IPackageElement {

	/**
	 * Extension of the container file, written without a leading dot.
	 */
	public static final String FILE_EXTENSION = "pkg";
	
	private final PackageElementEntry softwareContainerFile;
	/**
	 * Stream of the container's content, stored as given; no method here reads or closes it.
	 */
	private final InputStream inStream;
	
	/**
	 * Each child slot is a pair: the entry is filled only by the matching bind method, the element
	 * by bind or by its setter, so after a setter call the entry may still be null or describe a
	 * different file.
	 */
	private PackageElementEntry softwareFile;
	private Software software;
	
	private PackageElementEntry softwareHashesFile;
	private FileHashes softwareHashes;
	
	private PackageElementEntry softwareInformationFile;
	private SoftwareInformation softwareInformation;
	
	private PackageElementEntry softwareInformationHashesFile;
	private FileHashes softwareInformationHashes;
	
	
	public SoftwareContainer(final PackageElementEntry softwareContainerFile, final InputStream inStream) {
		this.softwareContainerFile = softwareContainerFile;
		this.inStream = inStream;
	}
	
	/**
	 * Use this constructor in a raw VOS3 package scenario
	 * 
	 * @param inStream The input stream of the container file
	 */
	public SoftwareContainer(final InputStream inStream) {
		this.inStream = inStream;
		// With no entry, getMeaningfulName returns null for a container built this way.
		this.softwareContainerFile = null;
	}
	
	@Override
	public void accept(IVisitor visitor) throws TetraPackagerException {
    	// Java picks the visit overload for SoftwareContainer, so the visitor handles this
    	// container specifically.
    	visitor.visit(this);
	}
	
	public PackageElementEntry getSoftwareContainerFile() {
		return softwareContainerFile;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public PackageElementEntry getSoftwareFile() {
		return softwareFile;
	}
	
	/**
	 * Replaces any earlier binding; the new Software is built from the stream passed here, not
	 * from the container's own stream.
	 */
	public void bindSoftwareFile(PackageElementEntry softwareFile, InputStream inStream) {
		this.softwareFile = softwareFile;
		this.software = new Software(softwareFile, inStream);
	}

	public Software getSoftware() {
		return software;
	}

	/**
	 * Leaves softwareFile untouched, so the entry may no longer match the element returned by
	 * getSoftware.
	 */
	public void setSoftware(Software software) {
		this.software = software;
	}

	public PackageElementEntry getSoftwareHashesFile() {
		return softwareHashesFile;
	}

	/**
	 * Hashes for the software file; the information file's hashes use the separate slot filled by
	 * bindSoftwareInformationHashesFile.
	 */
	public void bindSoftwareHashesFile(PackageElementEntry softwareHashesFile, InputStream inStream) {
		this.softwareHashesFile = softwareHashesFile;
		this.softwareHashes = new FileHashes(softwareHashesFile, inStream);
	}

	public FileHashes getSoftwareHashes() {
		return softwareHashes;
	}

	public void setSoftwareHashes(FileHashes softwareHashes) {
		this.softwareHashes = softwareHashes;
	}

	public PackageElementEntry getSoftwareInformationFile() {
		return softwareInformationFile;
	}

	public void bindSoftwareInformationFile(PackageElementEntry softwareInformationFile, InputStream inStream) {
		this.softwareInformationFile = softwareInformationFile;
		this.softwareInformation = new SoftwareInformation(softwareInformationFile, inStream);
	}

	public SoftwareInformation getSoftwareInformation() {
		return softwareInformation;
	}
	
	public void setSoftwareInformation(SoftwareInformation softwareInformation) {
		this.softwareInformation = softwareInformation;
	}

	public PackageElementEntry getSoftwareInformationHashesFile() {
		return softwareInformationHashesFile;
	}

	public void bindSoftwareInformationHashesFile(PackageElementEntry softwareInformationHashesFile, InputStream inStream) {
		this.softwareInformationHashesFile = softwareInformationHashesFile;
		this.softwareInformationHashes = new FileHashes(softwareInformationHashesFile, inStream);
	}

	public FileHashes getSoftwareInformationHashes() {
		return softwareInformationHashes;
	}

	public void setSoftwareInformationHashes(FileHashes softwareInformationHashes) {
		this.softwareInformationHashes = softwareInformationHashes;
	}

	@Override
	public String getMeaningfulName() {
		// Null when the raw constructor was used, since it supplies no entry.
		return softwareContainerFile != null ? softwareContainerFile.getFilename() : null;
	}
	
}
