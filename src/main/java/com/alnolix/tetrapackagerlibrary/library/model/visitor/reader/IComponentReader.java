package com.alnolix.tetrapackagerlibrary.library.model.visitor.reader;

import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

/**
 * Component reader allows you to visit any component of a package
 * throughout the visitor technique.
 */
public interface IComponentReader extends IVisitor {
}
