package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

/**
 * Interface representing a trusted sub component descriptor
 *
 */
public interface ITrustedSubComponentDescriptor extends IDescriptor {

}
