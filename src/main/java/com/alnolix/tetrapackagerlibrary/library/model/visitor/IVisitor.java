/*
 * Declares a visitor over the software package model, with one visit overload for each element
 * type, from the package itself down to components, schemes, file hashes and the versioned
 * descriptors. Every overload returns nothing and may throw TetraPackagerException, so anything an
 * implementation builds has to be kept in its own state. Java picks among these overloads by the
 * argument's declared type at compile time, so the overload that runs depends on how the caller
 * types the element.
 */
package com.alnolix.tetrapackagerlibrary.library.model.visitor;

import com.alnolix.tetrapackagerlibrary.library.exception.TetraPackagerException;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.FileHashes;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.PlatformComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Scheme;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.Software;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareContainer;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.SoftwareInformation;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponent;
import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.impl.TrustedSubComponentDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptor;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SignedPackageDescriptorV0101;
import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SoftwarePackage;

/**
 * Adding an overload here forces every implementing class to supply it, so each new model element
 * type means updating every visitor.
 */
public interface IVisitor {
    /**
     * Visitor of each elements contained in a package (from package level to component level)
     *
     * @param softwarePackage
     * @throws TetraPackagerException
     */
    void visit(SoftwarePackage softwarePackage) throws TetraPackagerException;

    /**
     * The versioned descriptor has its own overload below, so a visitor that must handle both
     * needs both methods, and which one runs follows the argument's declared type.
     */
    void visit(SignedPackageDescriptor signedPackageDescriptor) throws TetraPackagerException;

    void visit(SoftwareContainer softwareContainer) throws TetraPackagerException;

    void visit(Software software) throws TetraPackagerException;

    void visit(FileHashes fileHashes) throws TetraPackagerException;

    void visit(TrustedComponent trustedComponent) throws TetraPackagerException;

    void visit(TrustedSubComponent trustedSubComponent) throws TetraPackagerException;

    void visit(PlatformComponent platformComponent) throws TetraPackagerException;

    void visit(Scheme scheme) throws TetraPackagerException;

    void visit(SoftwareInformation softwareInformation) throws TetraPackagerException;

    void visit(SignedPackageDescriptorV0101 packageDescriptorV0101) throws TetraPackagerException;

    /**
     * These V0101 overloads keep version-specific handling apart from the general component types
     * above.
     */
    void visit(TrustedSubComponentDescriptorV0101 trustedSubComponentDescriptorV0101) throws TetraPackagerException;

    void visit(PlatformComponentDescriptorV0101 platformComponentDescriptorV0101) throws TetraPackagerException;
}
