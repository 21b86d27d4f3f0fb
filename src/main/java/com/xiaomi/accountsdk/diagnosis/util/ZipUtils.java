/*
 * Writes the given files into a new ZIP archive at desFile, one entry per existing regular file,
 * named by its bare file name without directories. Missing paths and directories are skipped
 * without error.
 */
package com.xiaomi.accountsdk.diagnosis.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * ZIP压缩文件
     */
    public static void zipFiles(File[] files, File desFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(desFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        for (File file : files) {
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                ZipEntry entry = new ZipEntry(file.getName());
                zos.putNextEntry(entry);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = fis.read(buffer)) >= 0) {
                    zos.write(buffer, 0, len);
                }
                fis.close();
            }
        }
        // Closing zos writes the archive's central directory; without this step the ZIP cannot be
        // read.
        zos.close();
        fos.close();
    }
}
