// Stand-in for Xiaomi OneTrack analytics (com.xiaomi.onetrack), which no registry serves.
package com.xiaomi.onetrack;

public class OnMainThreadException extends Exception {
    public OnMainThreadException(String message) {
        super(message);
    }
}
