/*
 * RxJava mapping step that passes each response bean through unchanged. When the bean's result is
 * 1, it also stores the bean's Gson JSON twice under one key: gzip-compressed in a file in the
 * external cache directory, and uncompressed in BytesCache. The key is fixed at construction by
 * passing the caller's string through CacheKeyUtils.buildKey.
 */
package com.elrotro.appstore.mhr.net;

import com.google.gson.Gson;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.util.CacheKeyUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class CacheSaveFunction<T extends BaseResponseBean> implements Function<T, T> {
    private String cacheKey;

    @Override
    public T apply(T t) throws Exception {
        return cacheIfSuccess(t);
    }

    public CacheSaveFunction(String cacheKey) {
        this.cacheKey = CacheKeyUtils.buildKey(cacheKey);
    }

    public T cacheIfSuccess(T t) throws Exception {
        if (t != null && 1 == t.getResult()) {
            writeCache(t);
        }
        return t;
    }

    private void writeCache(T t) {
        BufferedSink bufferedSink = null;
        try {
            byte[] bytes = new Gson().toJson(t).getBytes();
            bufferedSink = Okio.buffer(new GzipSink(Okio.sink(new File(AppConfig.application.getExternalCacheDir(), cacheKey)))).write(bytes);
            bufferedSink.flush();
            // Reached only after the file write and flush succeed. An exception before this point
            // leaves BytesCache unchanged and is logged, not thrown, so the stream still receives
            // t.
            BytesCache.getInstance().put(cacheKey, bytes);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        } finally {
            try {
                if (null != bufferedSink) {
                    bufferedSink.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
