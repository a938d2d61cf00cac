package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader;

import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

/**
 * SignedPackageDescriptor reader.
 */
public interface ISignedPackageDescriptorReader extends IVisitor {
}
