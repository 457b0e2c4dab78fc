/*
 * Checked wrapper that reuses the wrapped exception's message and keeps that exception as its
 * cause.
 */
package com.ca.client.update.sync;

class FileLoadException extends Exception
{ 
    private static final long serialVersionUID = -8074797935383930346L;

    public FileLoadException(Throwable exception)
    {
        super(exception.getMessage(), exception);
    }


}
