package com.ca.client.settings;

public class ByteUnits {

	/**
	 * 1024 * 1024 = 1,048,576 bytes. The size held here is a count of megabytes.
	 */
	public static final int MEGABYTE = 1024 * 1024;
	public static final int KILOBYTE = 1024;

	private final int size;

	/**
	 *
	 * @param size size in megabytes
	 */
	public ByteUnits(int size){
		this.size = size;
	}

	/**
	 *
	 * @return size in megabytes
	 */
	public int getSize() {
		return size;
	}
}
