package com.ca.client.update;

import java.io.InputStream;

/**
 * One file received from the server: its structure path and a stream positioned at its content.
 * The size is -1 when the archive does not tell it.
 */
public class StreamedFile {

    private final String name;
    private final InputStream data;
    private final long size;

    public StreamedFile(String name, InputStream data, long size) {
        this.name = name;
        this.data = data;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public InputStream getData() {
        return data;
    }
}
