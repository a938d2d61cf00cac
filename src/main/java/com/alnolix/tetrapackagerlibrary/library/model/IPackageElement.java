package com.alnolix.tetrapackagerlibrary.library.model;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.visitor.IVisitor;

/**
 * Model node that a visitor can traverse; accept lets a visitor, such as a reader, process it.
 */
public interface IPackageElement {
    String getMeaningfulName();
    void accept(IVisitor visitor) throws TetraPackagerException;
}
