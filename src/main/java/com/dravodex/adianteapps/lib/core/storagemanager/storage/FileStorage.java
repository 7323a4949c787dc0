package com.dravodex.adianteapps.lib.core.storagemanager.storage;

import com.dravodex.adianteapps.lib.core.helper.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Files in the app's private files folder.
 */
public class FileStorage {

	public static class FileStorageException extends Exception {
		private static final long serialVersionUID = -2870932409217348873L;

		public FileStorageException(Throwable throwable) {
			super(throwable);
		}
	}

	private static File file(String filename) {
		return new File(Configuration.getContext().getFilesDir(), filename);
	}

	public static String randomFileName(String suffix) {
		return UUID.randomUUID().toString() + suffix;
	}

	/**
	 * Writes the stream into the file; a file that could not be written whole is deleted.
	 */
	public static void put(String filename, InputStream in) throws FileStorageException {
		try {
			OutputStream out = new FileOutputStream(file(filename));
			try {
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file(filename).delete();
			throw new FileStorageException(e);
		}
	}

	/**
	 * Returns null when the file cannot be opened.
	 */
	public static InputStream get(String filename) {
		try {
			return new FileInputStream(file(filename));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static void delete(String filename) {
		file(filename).delete();
	}
}
