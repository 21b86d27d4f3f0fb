/*
 * Debug helpers that write text files under a fixed directory on external storage, hex-format
 * bytes, format timestamps and check the platform version. Before writing, init and writeToFile
 * both create the base directory through ensureDirectory.
 */
package com.calnefen.drawinglib.util;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class DebugFileUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Prepares the debug output directory.
     */
    public static void init() {
        // Failures are swallowed here; writeToFile creates the directory again anyway.
        try {
            ensureDirectory(new File(DEBUG_DIR));
        } catch (Exception ignored) {
        }
    }

    /**
     * Two characters per byte, high nibble first, from the lookup table: 0x3C gives "3C".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; ++j) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = HEX_DIGITS[v >> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 15];
        }

        return new String(hexChars);
    }

    public static String writeToFile(String info, String dirName, String fileName) {
        String savePath;

        // DEBUG_DIR already ends with a separator, so dirName is appended directly.
        savePath = DEBUG_DIR + dirName +File.separator + fileName;

        ensureDirectory(new File(DEBUG_DIR));

        File file = new File(savePath);
        BufferedWriter bw = null;
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                File dir = new File(file.getParent());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                file.createNewFile();
            }

            // The stream is opened without append, so an existing file is overwritten.
            fos = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(info);
        } catch (IOException e) {
            // I/O errors are only printed, and the path is returned even when nothing was written.
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return file.getAbsolutePath();
    }

    /**
     * A null argument gives false; an existing path counts as success only if it is a directory.
     */
    public static boolean ensureDirectory(File dirFile) {
        boolean success = false;
        if (dirFile != null) {
            if (dirFile.exists()) {
                return dirFile.isDirectory();
            }

            success = dirFile.mkdirs();
        }

        return success;
    }

    private static final String DEBUG_DIR =
            Environment.getExternalStorageDirectory() + File.separator + "Calnefen" + File.separator + "debug" + File.separator;

    public static String formatTime(long timestamp) {
        // Two-digit year, in the default time zone; java.sql.Date extends java.util.Date, so
        // format accepts it.
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        return formatter.format(new Date(0L + timestamp));
    }

    public static boolean isLollipopOrLater() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
