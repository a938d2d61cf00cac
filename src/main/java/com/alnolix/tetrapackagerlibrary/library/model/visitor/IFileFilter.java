package com.alnolix.tetrapackagerlibrary.library.model.visitor;

import com.alnolix.tetrapackagerlibrary.library.exception.UnexpectedFormatException;
import com.alnolix.tetrapackagerlibrary.library.model.PackageElementEntry;

import java.io.InputStream;

/**
 * File filter applied to a package entry and an input stream of the file
 *
 */
public interface IFileFilter {

    /**
     * Filter the file according to its entry and content
     *
     * @param packageElementEntry Entry that concerned the file
     * @param packageSourceFile   InputStream of the file to filter
     * @throws UnexpectedFormatException
     */
    void filterFile(PackageElementEntry packageElementEntry, InputStream packageSourceFile) throws UnexpectedFormatException;
}
