package com.evmerel.account.base;

import android.graphics.Bitmap;

/** Answer of an {@link HttpConnect}: reason 300 = done, 202 = network error, others = server error code. */
public interface HttpResponed {
    void respond(HttpConnect conect, Object objValue, int reason, Bitmap bmp);

    void respond(HttpConnect conect, Object objValue, int reason, String data);
}
