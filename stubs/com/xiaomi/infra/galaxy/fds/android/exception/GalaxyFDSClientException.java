// Stand-in for the Xiaomi Galaxy FDS (file storage) Android client (com.xiaomi.infra.galaxy.fds.android), which no registry serves.
package com.xiaomi.infra.galaxy.fds.android.exception;

public class GalaxyFDSClientException extends Exception {
    public GalaxyFDSClientException(String message) {
        super(message);
    }

    public GalaxyFDSClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
