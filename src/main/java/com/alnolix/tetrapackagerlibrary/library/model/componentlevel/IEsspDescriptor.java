package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

import com.alnolix.tetrapackagerlibrary.library.utils.ContentReader;

/**
 * Interface representing an ESSP descriptor
 *
 */
public interface IEsspDescriptor {
	/**
	 * The descriptor needs to bind itself.
	 *
	 * @param contentReader Reader to use
	 */
	void bindEsspDescriptor(ContentReader contentReader);

	/**
	 * Getter for the ESSP version.
	 *
	 * @return ESSP version.
	 */
	String getVersion();
}
