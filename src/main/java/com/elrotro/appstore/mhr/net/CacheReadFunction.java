/*
 * Supplies an Rx pipeline with a cached server answer for a key. apply turns the key into a cache
 * key and looks in the in-memory BytesCache first. On a miss it falls back to the gzip file of
 * that name in the external cache directory, then stores what it read in memory so the next read
 * skips the disk. The bytes are parsed with Gson into the class taken from the subclass's generic
 * arguments. Any read or parse failure is logged and, like a miss, yields a new empty instance.
 */
package com.elrotro.appstore.mhr.net;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.util.CacheKeyUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.functions.Function;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

/**
 * Reads the answer that {@link CacheSaveFunction} saved under a key (memory first, then the gzip file).
 * Subclass it anonymously so the answer's class is known: {@code new CacheReadFunction<String, X>() {}}.
 * When nothing is cached, the answer is an empty X (result 0).
 */
public abstract class CacheReadFunction<K, T extends BaseResponseBean> implements Function<K, T> {

    @Override
    public T apply(K key) throws Exception {
        Class<T> clazz = responseClass();
        String cacheKey = CacheKeyUtils.buildKey(String.valueOf(key));
        try {
            byte[] bytes = BytesCache.getInstance().get(cacheKey);
            if (bytes == null) {
                File file = new File(AppConfig.application.getExternalCacheDir(), cacheKey);
                if (file.isFile()) {
                    try (BufferedSource source = Okio.buffer(new GzipSource(Okio.source(file)))) {
                        bytes = source.readByteArray();
                    }
                    BytesCache.getInstance().put(cacheKey, bytes);
                }
            }
            if (bytes != null) {
                // Bytes are decoded with the platform default charset. Gson returns null for empty
                // content, which also falls through to the empty instance.
                T t = new Gson().fromJson(new String(bytes), clazz);
                if (t != null) {
                    return t;
                }
            }
        } catch (Exception e) {
            Logger.e(e, String.valueOf(e.getMessage()));
        }
        // This line is outside the try, so a response class without an accessible no-argument
        // constructor makes apply throw instead of returning.
        return clazz.newInstance();
    }

    @SuppressWarnings("unchecked")
    private Class<T> responseClass() {
        // Works only for a subclass that names its type arguments, as the anonymous form does;
        // index 1 is T. A generic argument such as List<X> yields its raw class, and anything else
        // falls back to BaseResponseBean.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (t instanceof Class) {
                return (Class<T>) t;
            }
            if (t instanceof ParameterizedType) {
                return (Class<T>) ((ParameterizedType) t).getRawType();
            }
        }
        return (Class<T>) BaseResponseBean.class;
    }
}
