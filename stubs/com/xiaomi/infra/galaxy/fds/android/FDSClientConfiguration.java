// Stand-in for the Xiaomi Galaxy FDS (file storage) Android client (com.xiaomi.infra.galaxy.fds.android), which no registry serves.
package com.xiaomi.infra.galaxy.fds.android;

import com.xiaomi.infra.galaxy.fds.android.auth.SignatureCredential;

public class FDSClientConfiguration {
    String endpoint;
    boolean https = true;
    boolean cdnForUpload;
    int uploadPartSize = 5 * 1024 * 1024;
    SignatureCredential credential;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void enableHttps(boolean enable) {
        this.https = enable;
    }

    public void enableCdnForUpload(boolean enable) {
        this.cdnForUpload = enable;
    }

    public void setUploadPartSize(int size) {
        this.uploadPartSize = size;
    }

    public void setCredential(SignatureCredential credential) {
        this.credential = credential;
    }
}
