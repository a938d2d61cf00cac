package com.alnolix.tetrapackagerlibrary.library.model.packagelevel;

import com.alnolix.tetrapackagerlibrary.library.model.componentlevel.IDescriptor;

/**
 *
 * Package descriptor element (pkginfo binary descriptor)
 *
 * Composed of:<br/>
 * - Package country code: Package country code (3 digits)<br/>
 * - Package range: Package application range (2 digits)<br/>
 * - Package domain: Package application domain or process application identifier (5 digits)<br/>
 * - Package version: Package version on 6 digits<br/>
 * - Package family: Package identifier<br/>
 * - Package type: Package type identifier<br/>
 * - PKG CRC: Package CRC (4 chars)<br/>
 * - Package hash: Package hash.<br/>
 *
 */
@SuppressWarnings("PMD.CommentRequired")
public interface IPackageDescriptor extends IDescriptor {
}
