/*
 * Unchecked TetraPackagerException subtype, built from either a message or a wrapped exception.
 */
package com.alnolix.tetrapackagerlibrary.library.exception;

public class NotAvailableException extends TetraPackagerException {

    private static final long serialVersionUID = -8072343907259689599L;

    public NotAvailableException(String errorMessage) {
        super(errorMessage);
    }

    public NotAvailableException(Exception exception) {
        super(exception);
    }

}
