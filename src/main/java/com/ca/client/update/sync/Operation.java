/*
 * The two kinds of deferred file operation: delete and rename.
 */
package com.ca.client.update.sync;

public enum Operation
{
    DELETE, RENAME
}
