package com.ca.client.structure.xml;

/**
 * A structure document that cannot be read or written.
 */
public class StructureException extends RuntimeException {

    private static final long serialVersionUID = 2961745104371852208L;

    public StructureException(String message) {
        super(message);
    }

    public StructureException(String message, Throwable cause) {
        super(message, cause);
    }

    public StructureException(Throwable cause) {
        super(cause);
    }
}
