// Stand-in for the Xiaomi Galaxy FDS (file storage) Android client (com.xiaomi.infra.galaxy.fds.android), which no registry serves.
package com.xiaomi.infra.galaxy.fds.android.auth;

public class SignatureCredential {
    private final String accessKeyId;
    private final String secretAccessKey;

    public SignatureCredential(String accessKeyId, String secretAccessKey) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }
}
