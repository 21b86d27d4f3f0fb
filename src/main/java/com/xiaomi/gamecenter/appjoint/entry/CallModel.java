package com.xiaomi.gamecenter.appjoint.entry;

import com.xiaomi.gamecenter.appjoint.pay.PayStatusCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Pay callbacks waiting for the cashier screen, by the id the screen gets in its intent. */
public class CallModel {
    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, PayStatusCallback> sCallbacks = new ConcurrentHashMap<>();

    public static long put(PayStatusCallback callback) {
        long id = sNextId.getAndIncrement();
        if (callback != null) {
            sCallbacks.put(id, callback);
        }
        return id;
    }

    public static PayStatusCallback get(long id) {
        return sCallbacks.get(id);
    }

    public static void remove(long id) {
        sCallbacks.remove(id);
    }
}
