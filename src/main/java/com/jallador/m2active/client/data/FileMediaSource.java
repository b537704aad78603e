/*
 * Wraps a file that must be an existing regular file at construction; a directory or missing path
 * throws FileNotFoundException with the path as message.
 */
package com.jallador.m2active.client.data;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A media file on the device.
 */
public class FileMediaSource {
	private final File file;

	public FileMediaSource(File file) throws FileNotFoundException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
