/*
 * Turns text into a GZIP-compressed String and back. compress encodes the text as UTF-8, treating
 * null as empty, gzips it in memory and passes the bytes to AudioEncoder's encoder. decompress
 * runs its input through AudioEncoder's decoder, gunzips the result in 4096-byte chunks and
 * decodes the bytes as UTF-8. main is a timing demo: it prints one compressed sample and one
 * decompressed literal, each followed by the elapsed milliseconds.
 */
package com.elrotro.mgarden.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	public static void main(final String[] args) {

		{
			final long begin = System.currentTimeMillis();

			try {
				final String content = "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。"
						+ "床前明月光，疑是地上霜。举头忘明月，低头思故乡。";
				System.out.println(compress(content));
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// The elapsed time includes printing the result, not only compression.
			System.out.println(System.currentTimeMillis() - begin);
		}
		{
			final long begin = System.currentTimeMillis();

			try {
				System.out
						.println(decompress("H4sIAAAAAAAAAHu6q+tpZ++zGX3P5nQ8be18v6fn+bSJz2asfzpnw5MdXS/nzHnc0PRkx76nS7Y83T8Dogyo5snePqDIs4a5z6a2Ptm5EKjm6ag5o+ZQYA4An1kFv4gCAAA="));
			} catch (final IOException e) {
				e.printStackTrace();
			}

			System.out.println(System.currentTimeMillis() - begin);
		}
	}

	public static String compress(final String src) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gzipout = null;
		try {
			gzipout = new GZIPOutputStream(os);

			// A null input is compressed as an empty string, so the result is a valid but empty
			// GZIP stream rather than null.
			gzipout.write((src == null ? "" : src).getBytes("utf-8"));

			gzipout.flush();
			// Closing writes the GZIP trailer; toByteArray must come after this, or the output
			// would be truncated and fail to decompress.
			gzipout.close();
		} finally {
			if (gzipout != null) {
				try {
					// Closing an already closed GZIPOutputStream does nothing, so this only
					// matters when write or flush threw first.
					gzipout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// Closing a ByteArrayOutputStream has no effect, so toByteArray below still
				// returns the data.
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return AudioEncoder.getEncoder().encode(os.toByteArray());
	}

	public static String decompress(final String src) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(AudioEncoder
				.getDecoder().decode(src));

		final byte[] b = new byte[4096];
		int i;
		final StringBuilder builder = new StringBuilder();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		GZIPInputStream gzipin = null;
		try {
			// The constructor reads the GZIP header at once and throws an IOException if the
			// decoded bytes are not GZIP data.
			gzipin = new GZIPInputStream(is);

			while (true) {
				i = gzipin.read(b);
				if (-1 == i) {
					break;
				}
				out.write(b, 0, i);
			}

		} finally {
			if (gzipin != null) {
				try {
					gzipin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Decoding all the bytes at once, rather than per 4096-byte chunk, keeps multi-byte UTF-8
		// characters that straddle a chunk boundary intact.
		return builder.append(new String(out.toByteArray(), "utf-8")).toString();
	}
}
