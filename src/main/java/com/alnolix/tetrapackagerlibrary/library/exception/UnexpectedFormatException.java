package com.alnolix.tetrapackagerlibrary.library.exception;

/**
 * Thrown when input does not match the expected layout; Version uses it for a wrong length and for
 * non-numeric digits.
 */
public class UnexpectedFormatException extends TetraPackagerException {
    private static final long serialVersionUID = 4600168961264918871L;

    public UnexpectedFormatException(String errorMessage) {
        super(errorMessage);
    }

    public UnexpectedFormatException(Exception exception) {
        super(exception);
    }

    public UnexpectedFormatException(String errorMessage, Exception exception) {
        super(errorMessage, exception);
    }
}
