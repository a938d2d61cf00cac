package com.alnolix.tetrapackagerlibrary.library.model.componentlevel;

/**
 * Platform component descriptor.
 */
public interface IPlatformComponentDescriptor extends IDescriptor {

}
