package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;

/**
 * Interface representing a component descriptor
 *
 */
public interface IDescriptor extends IPackageElement {

	/**
	 * @return the descriptor binary
	 */
	byte[] getDescriptorBinary();
}
