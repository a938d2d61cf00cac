package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

/**
 * Interface for Telium descriptor
 *
 */
public interface ITeliumDescriptor {

	/**
	 * @return the descriptor
	 */
	IDescriptor getDescriptor();

	/**
	 * @param descriptor set the descriptor
	 */
	void setDescriptor(IDescriptor descriptor);

}
