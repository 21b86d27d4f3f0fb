/*
 * An abstract OkHttp Callback that parses each HTTP response into a Gson bean of the class given
 * to the constructor and hands the bean, or any failure, to subclass hooks on the main thread.
 * onResponse reads the body, writes it to a cache file when a cache name is set, and parses it.
 * Non-2xx codes and parsing errors are sent back through onFailure, so every error reaches
 * deliverResult as an IOException. deliverResult posts to a shared main-looper Handler, which
 * calls onError plus a toast for errors and onSuccess otherwise.
 */
package com.elrotro.mgarden.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.exception.ResponseException;
import com.elrotro.mgarden.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

/** 网络请求回调 */
public abstract class ResponseCallback<T extends BResponceBean> implements Callback {
    private Class<T> beanClass;
    private String cacheFileName = "";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResponseCallback(Class<T> beanClass) {
        this.beanClass = beanClass;
    }


    @Override
    public void onFailure(Call call, final IOException e) {
        Logger.e(e, "Exception msg: %s", e.getMessage());
        deliverResult(e);
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (response.isSuccessful()) {
            try {
                // The body can be read only once, so this one string is reused for the log, the
                // cache and the parse.
                String str = response.body().string();
                Logger.i(str);
                saveCache(str);
                T data = new Gson().fromJson(str, beanClass);
                // A result of -1 posts a logout to the main thread, but the bean is still
                // delivered to onSuccess afterwards.
                if (data.getResult() == -1) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MGardenApplication.instance.logout();
                        }
                    }, 0);
                }
                deliverResult(data);
            } catch (final Exception e) {
                // Wrapping in IOException sends parse errors down the error path. For example, an
                // empty body makes Gson return null, and the NullPointerException thrown by
                // getResult ends here.
                onFailure(call, new IOException(e));
            }
        } else {
            // ResponseException must be an IOException for this call to compile, which lets
            // deliverResult give it its own toast showing code and message.
            onFailure(call, new ResponseException(response.code() + ":" + response.message()));
        }
    }

    private void saveCache(String str) {
        // The cache file lives in the app cache directory and is overwritten on each successful
        // response; a write failure is only printed and does not stop delivery.
        if (!TextUtils.isEmpty(cacheFileName)) {
            try {
                Files.write(str.getBytes(), new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + cacheFileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void deliverResult(final Object result) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onError runs before the toast. UnknownHostException is tested before the general
                // ResponseException branch, so an unreachable host gets the network-settings
                // message.
                if (result instanceof IOException) {
                    onError((IOException) result);
                    if (result instanceof UnknownHostException) {
                        ToastUtils.showToast("网络不可用，请检查网络设置");
                    } else if (result instanceof ResponseException) {
                        ToastUtils.showToast("网络异常[" + ((ResponseException) result).getMessage() + "]");
                    } else {
                        ToastUtils.showToast("网络异常");
                    }
                } else {
                    //noinspection unchecked
                    onSuccess((T) result);
                }
            }
        }, 0);
    }

    public abstract void onSuccess(T result);

    public void onError(IOException e) {
    }
}
