/*
 * Provides stream helpers that copy through a 4096-byte buffer, plus the platform line separator
 * and directory separator, both fixed when the class loads. toByteArray drains a stream into
 * memory through copy, which delegates to copyLarge and narrows the byte count to an int.
 */
package org.a.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.output.StringBuilderWriter;

public class a_2 {

	public static final String LINE_SEPARATOR;
	public static final char DIR_SEPARATOR = File.separatorChar;

	static {
		// Prints one empty line into an in-memory writer, so the constant holds exactly what
		// PrintWriter emits as a line break on this platform, for example "\n" on Unix.
		final StringBuilderWriter out = new StringBuilderWriter(4);
		final PrintWriter writer = new PrintWriter(out);
		writer.println();
		LINE_SEPARATOR = out.toString();
		writer.close();
	}

	public static int copy(final InputStream input,
			final OutputStream output) throws IOException {
		final long count = copyLarge(input, output);
		// The bytes are still fully copied when the count does not fit an int; a 3 GB copy, for
		// example, returns -1 instead of a wrapped negative count.
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	public static byte[] toByteArray(final InputStream input)
			throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	public static long copyLarge(final InputStream input,
			final OutputStream output) throws IOException {
		final byte[] buffer = new byte[4096];
		long count = 0L;
		int n = 0;
		// read returns -1 only at end of stream, and a read of zero bytes just loops again.
		// Neither stream is closed here, so the caller still owns both.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
