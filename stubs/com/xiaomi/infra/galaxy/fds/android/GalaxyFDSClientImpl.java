// Stand-in for the Xiaomi Galaxy FDS (file storage) Android client (com.xiaomi.infra.galaxy.fds.android), which no registry serves.
// Uploads with one plain HTTP PUT to <endpoint>/<bucket>/<object>.
package com.xiaomi.infra.galaxy.fds.android;

import com.xiaomi.infra.galaxy.fds.android.exception.GalaxyFDSClientException;
import com.xiaomi.infra.galaxy.fds.android.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalaxyFDSClientImpl implements GalaxyFDSClient {
    private final FDSClientConfiguration config;

    public GalaxyFDSClientImpl(FDSClientConfiguration config) {
        this.config = config;
    }

    @Override
    public PutObjectResult putObject(String bucketName, String objectName, File file) throws GalaxyFDSClientException {
        if (config.endpoint == null || config.endpoint.length() == 0) {
            throw new GalaxyFDSClientException("no endpoint");
        }
        String base = config.endpoint.contains("://") ? config.endpoint : (config.https ? "https://" : "http://") + config.endpoint;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + "/" + bucketName + "/" + objectName).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setFixedLengthStreamingMode(file.length());
            if (config.credential != null) {
                conn.setRequestProperty("X-FDS-Access-Key", config.credential.getAccessKeyId());
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new GalaxyFDSClientException("upload failed: HTTP " + code);
            }
            return new PutObjectResult(bucketName, objectName);
        } catch (IOException e) {
            throw new GalaxyFDSClientException("upload failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
