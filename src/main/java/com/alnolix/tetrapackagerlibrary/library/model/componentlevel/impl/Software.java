package com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

import java.io.InputStream;
import java.util.List;

/**
 * Represents the software file (pkg.tar) of VOS3 packages container (pkg)
 */
public class Software implements IPackageElement {

	public static final String FILE_NAME = "pkg.tar";
	
	private final PackageElementEntry softwareFile;
	private final InputStream inStream;
	private List<IPackageElement> teliumComponents;
	
	public Software(PackageElementEntry softwareFile, InputStream inStream) {
		this.softwareFile = softwareFile;
		this.inStream = inStream;
	}
	
	/**
	 * Constructs a new Software instance, this constructor is expected to be reserved for root-level packaging in single package file (not in container)
	 * 
	 * @param inStream The input stream of a single package file
	 */
	public Software(InputStream inStream) {
		this.inStream = inStream;
		this.softwareFile = null;
	}
	
	@Override
	public void accept(IVisitor visitor) throws TetraPackagerException {
		visitor.visit(this);
	}

	public PackageElementEntry getSoftwareFile() {
		return softwareFile;
	}

	public InputStream getInStream() {
		return inStream;
	}
	
	public List<IPackageElement> getTeliumComponents() {
		return teliumComponents;
	}

	public void setTeliumComponents(List<IPackageElement> teliumComponents) {
		this.teliumComponents = teliumComponents;
	}

	@Override
	public String getMeaningfulName() {
		return softwareFile != null ? softwareFile.getFilename() : null;
	}
	
}
