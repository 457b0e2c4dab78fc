/*
 * Checked exception that carries an integer error code along with the usual message and cause; the
 * code is set in the constructor and read back through getErrorCode.
 */
package com.ca.client.update.sync;

public class ErrorCodeException
    extends Exception
{
    private static final long serialVersionUID = 2114689066228144532L;
    private final int errorCode;

    public ErrorCodeException(final int errorCode)
    {
        this.errorCode = errorCode;
    }

    public ErrorCodeException(final String message, final Throwable cause, final int errorCode)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(final String message, final int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(final Throwable cause, final int errorCode)
    {
        // A null cause gives an empty message rather than a null one; otherwise the cause's
        // message is reused.
        super(cause == null ? "" : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
