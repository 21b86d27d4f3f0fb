/*
 * Extracts a zip archive into a target folder and deletes directory trees. unzip optionally clears
 * the target first, writes each entry while reporting throttled progress to a ProgressCallback,
 * and on any failure removes the whole target folder through deleteRecursively before reporting an
 * error. On success the callback receives onProgress(1.0f) and then onFinished.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Null is ignored, and a failed close only prints its stack trace, so cleanup in finally
     * blocks never throws.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * On success the callback gets onProgress(1.0f) and then onFinished; on failure it gets only
     * onError. A null callback is allowed.
     */
    public static void unzip(File file, File targetFolder, boolean deletePerious, ProgressCallback callback) {
        if (deletePerious) deleteFile(targetFolder);
        if (targetFolder.exists() || targetFolder.mkdirs()) {
            String targetFolderPath = targetFolder.getAbsolutePath() + File.separator;
            ZipFile zf = null;
            try {
                zf = new ZipFile(file);
                // The trailing separator keeps the prefix test exact, so a sibling such as "out2"
                // does not pass as inside "out".
                String canonicalFolderPath = targetFolder.getCanonicalPath() + File.separator;
                Enumeration enumeration = zf.entries();
                ZipEntry ze = null;
                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                // Entry count used as the progress denominator; with zero entries the loop never
                // runs, so no division by zero occurs.
                int total = zf.size();
                int current = 0;
                long lastUpdateAt = 0;
                byte read[] = new byte[2048];
                while (enumeration.hasMoreElements()) {
                    current++;
                    ze = (ZipEntry) enumeration.nextElement();
                    File targetFile = new File(targetFolderPath + ze.getName());
                    String canonicalTargetPath = targetFile.getCanonicalPath();
                    // An entry like "../x" resolves outside the folder and throws; the catch below
                    // then deletes the target folder. The second test admits an entry that
                    // resolves to the folder itself, such as "./".
                    if (!canonicalTargetPath.startsWith(canonicalFolderPath)
                            && !(canonicalTargetPath + File.separator).equals(canonicalFolderPath)) {
                        throw new IOException("entry outside target folder: " + ze.getName());
                    }
                    if (ze.isDirectory()) {
                        if (!targetFile.exists() && !targetFile.mkdirs()) {
                            throw new IOException("create dir error");
                        }
                    } else {
                        if (!targetFile.exists()) {
                            File parent = targetFile.getParentFile();
                            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                                throw new IOException("create dir error");
                            }
                            // The return value is ignored; the FileOutputStream opened below would
                            // create the file anyway.
                            targetFile.createNewFile();
                        }
                        try {
                            // An existing file is truncated and overwritten.
                            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                            bis = new BufferedInputStream(zf.getInputStream(ze));
                            int count = 0;
                            while (-1 != (count = bis.read(read))) {
                                bos.write(read, 0, count);
                            }
                            bos.flush();
                        } finally {
                            closeQuietly(bos);
                            closeQuietly(bis);
                        }
                        // Progress is reported only after file entries, at most once per 18 ms;
                        // for example the 3rd of 10 entries reports 0.3.
                        if (callback != null && System.currentTimeMillis() - lastUpdateAt > 18) {
                            callback.onProgress(1.0f * current / total);
                            lastUpdateAt = System.currentTimeMillis();
                        }
                    }
                }
                if (callback != null) {
                    callback.onProgress(1.0f);
                    callback.onFinished();
                }
            } catch (Exception ex) {
                // Any failure, including an entry rejected above, removes everything extracted so
                // far and, with deletePerious, what was there before.
                deleteFile(targetFolder);
                Gdx.app.log("解压失败", file.getAbsolutePath() + ": " + ex.toString());
                if (callback != null) {
                    callback.onError("解压失败");
                }
            } finally {
                // instanceof is false for null, so this also covers a ZipFile constructor that
                // threw.
                if (zf instanceof Closeable) {
                    closeQuietly(zf);
                }
            }
        } else {
            if (callback != null) {
                callback.onError("创建目录失败");
            }
        }
    }

    /**
     * Walks the tree breadth-first: files are deleted as they are found and directories are
     * queued. The queue is then deleted in reverse, so children go before parents. Returns true
     * for null or when the path no longer exists, and false on any exception.
     */
    public static boolean deleteRecursively(File dir) {
        try {
            boolean ret = false;
            if (dir != null) {
                LinkedList<File> fileList = new LinkedList<File>();
                if (dir.exists()) {
                    if (dir.isFile()) {
                        dir.delete();
                    } else if (dir.isDirectory()) {
                        fileList.add(dir);
                        for (int i = 0; i < fileList.size(); i++) {
                            File file = fileList.get(i);
                            File files[] = file.listFiles();
                            // listFiles returns null when the directory cannot be read; its own
                            // delete in the reverse pass will then fail while it is non-empty.
                            if (files == null) continue;
                            for (File f : files) {
                                if (f.isFile()) {
                                    f.delete();
                                } else if (f.isDirectory()) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                }
                if (fileList.size() > 0) {
                    for (int i = fileList.size() - 1; i >= 0; --i) {
                        File f = fileList.get(i);
                        f.delete();
                    }
                }
                fileList.clear();
                ret = !dir.exists();
            } else {
                ret = true;
            }
            return ret;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Discards the result of deleteRecursively, so callers cannot tell whether deletion succeeded.
     */
    public static void deleteFile(File file) {
        deleteRecursively(file);
    }

    /**
     * Only onFinished must be implemented; onProgress and onError default to doing nothing.
     */
    public abstract static class ProgressCallback {
        public abstract void onFinished();

        public void onProgress(float progress) {
        }

        public void onError(String str) {

        }
    }
}
