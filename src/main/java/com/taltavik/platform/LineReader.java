package com.taltavik.platform;

import java.io.IOException;

public abstract class LineReader {
	/** Returns the next line with its "\n", or null at the end. */
	public abstract String readLine() throws IOException;

	/**
	 * Frees the reader's source; it may throw IOException.
	 */
	public abstract void close() throws IOException;
}
