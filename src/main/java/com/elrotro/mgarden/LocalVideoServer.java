/*
 * Streams .mp4 files from the app's own file folders over HTTP on the loopback address, so a
 * player can fetch them by path. startServer lazily creates one shared server on port 9888, only
 * on Android Q or newer, and clears it if startup throws. serve treats the request URI as a file
 * path, reads a start offset from any Range header, and answers with a partial or whole-file
 * response; anything else gets a 404 page.
 */
package com.elrotro.mgarden;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class LocalVideoServer extends NanoHTTPD {

    private static LocalVideoServer instance;

    private LocalVideoServer(int port) {
        super("127.0.0.1", port);
    }

    public synchronized static void startServer() {
        try {
            // The null check makes repeat calls do nothing once a server is running.
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT && instance == null) {
                instance = new LocalVideoServer(9888);
                // NanoHTTPD's start takes a 5000 ms socket read timeout and a flag to run its
                // listener as a daemon thread.
                instance.start(5 * 1000, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the instance lets a later call try again.
            instance = null;
        }
    }

    // serves local .mp4 files kept in the app's own folders, honouring the start of a byte range
    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            if (!TextUtils.isEmpty(session.getUri()) && session.getUri().endsWith(".mp4") && isInAppFolder(session.getUri())) {
                String  rangeHeader = session.getHeaders().get("range");
                long startFrom = 0L;
                try {
                    if (!TextUtils.isEmpty(rangeHeader)) {
                        // For "bytes=1000-", splitting on "=" gives "1000-", then on "-" gives
                        // "1000"; a malformed header leaves 0.
                        startFrom = Long.parseLong(rangeHeader.split("=")[1].split("-")[0]);
                    }
                } catch (Exception e) {
                }
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(session.getUri()));
                long fileLength = new File(session.getUri()).length();
                if (0L < startFrom) {
                    inputStream.skip(startFrom);
                    final Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp4", inputStream, fileLength - startFrom);
                    response.addHeader("Accept-Ranges", "bytes");
                    // With start 1000 and a 5000-byte file this gives "bytes 1000-4999/5000", and
                    // 4000 bytes are sent.
                    response.addHeader("Content-Range", "bytes " + startFrom + "-" + (fileLength - 1) + "/" + fileLength);
                    response.addHeader("Content-Length", "" + (fileLength - startFrom));
                    return response;
                } else {
                    final Response response = newFixedLengthResponse(Response.Status.OK, "video/mp4", inputStream, inputStream.available());
                    response.addHeader("Accept-Ranges", "bytes");
                    return response;
                }
            }
        } catch (Exception e) {
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html><body>");
        builder.append("Sorry, Can't Found the page!");
        builder.append("</body></html>\n");
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", builder.toString());
    }

    private static boolean isInAppFolder(String path) throws IOException {
        String file = new File(path).getCanonicalPath();
        // getExternalFilesDir can return null, hence the check below.
        for (File dir : new File[]{MGardenApplication.instance.getExternalFilesDir(""), MGardenApplication.instance.getFilesDir()}) {
            // Canonical paths resolve ".." and symlinks; the trailing separator stops a sibling
            // folder whose name merely shares the prefix from matching.
            if (dir != null && file.startsWith(dir.getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }
}
