package com.alnolix.tetrapackagerlibrary.library.exception;

/**
 * Extends RuntimeException, so throws clauses naming it are optional, and its subclasses can be
 * caught through this one type.
 */
public class TetraPackagerException extends RuntimeException {
    private static final long serialVersionUID = 162197516275574837L;

    public TetraPackagerException(String errorMessage) {
        super(errorMessage);
    }

    public TetraPackagerException(Exception exception) {
        super(exception);
    }

    public TetraPackagerException(String errorMessage, Exception exception) {
        super(errorMessage, exception);
    }
}
