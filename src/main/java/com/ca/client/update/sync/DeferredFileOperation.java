package com.ca.client.update.sync;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defers operation with given File. Operation can be <li> {@link Operation#DELETE} Delete operation that has paramater
 * {@link #filePath} <li> {@link Operation#RENAME} Rename operation that has parameter {@link #filePath} and
 * {@link #destinationPath}. Use {@link #rename(String, String)} or {@link #delete(String)} to create.
 */
public class DeferredFileOperation
{
    private final static transient Logger logger = LoggerFactory.getLogger(DeferredFileOperation.class);

    private final Operation operation;
    private final String filePath;
    private final String destinationPath;

    public static DeferredFileOperation delete(final String filePath)
    {
        return new DeferredFileOperation(Operation.DELETE, filePath, null);
    }

    public static DeferredFileOperation rename(final String filePath, final String destinationPath)
    {
        return new DeferredFileOperation(Operation.RENAME, filePath, destinationPath);
    }

    /**
     * Every instance holds a non-null operation and file path, and a rename always has a
     * destination, because the checks run once here.
     */
    private DeferredFileOperation(final Operation operation, final String filePath, final String destinationPath)
    {
        Objects.requireNonNull(operation, "Operation is null");
        Objects.requireNonNull(filePath, "File Path is null");
        if (Operation.RENAME.equals(operation))
            Objects.requireNonNull(destinationPath, "Destination Path is null for rename");

        // Rejects a rename onto itself. A delete has a null destination, so equals is false and
        // this never fires for it.
        if (filePath.equals(destinationPath))
            throw new IllegalArgumentException("Destination Path is equal to File Path");

        logger.debug(String.format("Creating deferred file operation: operation = %s, filePath = %s, destinationPath = %s",
                operation, filePath, destinationPath));

        this.operation = operation;
        this.filePath = filePath;
        this.destinationPath = destinationPath;
    }

    public Operation getOperation()
    {
        return operation;
    }


    public String getFilePath()
    {
        return filePath;
    }

    /**
     * Null for a delete. For a rename it is non-null and differs from the file path.
     */
    public String getDestinationPath()
    {
        return destinationPath;
    }
}
