/*
 * Divides by 1024 squared, so 1572864 bytes gives "1.50MB". The decimal mark follows the default
 * locale.
 */
package com.elrotro.mgarden.utils;

public class SizeFormatter {
	public static String formatMegabytes(long bytes) {
		return String.format("%.2fMB", bytes / (1024f * 1024f));
	}
}
