package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

import com.alnolix.tetrapackagerlibrary.library.model.IPackageElement;

/**
 * Interface representing all Telium components
 *
 */
public interface ITeliumComponent extends IPackageElement {

	/**
	 * @return the binary without descriptor
	 */
	byte[] getBinary();
}
