/*
 * Adapts an Rx subscription to a single onResult callback for server answers. Answers from onNext
 * and failures from onError both go through handleResult. handleResult toasts the description of
 * any non-null result other than 1, broadcasts a sign-out on -1, and then calls onResult inside a
 * try so its exceptions stay here.
 */
package com.elrotro.appstore.pb.api;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.google.gson.JsonSyntaxException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

/**
 * Subscriber of the picture-book server answers: turns errors into a bean with result -200,
 * shows the server's message when the result is not 1, announces a sign-out on -1.
 */
public abstract class ResponseSubscriber<T extends BaseResponseBean> extends Subscriber {

    /**
     * Needs an accessible no-argument constructor, because onError instantiates it to report
     * failures.
     */
    private Class<T> beanClass;

    public ResponseSubscriber(Class<T> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        try {
            // If construction throws, the catch below prints the error and onResult is never
            // called for it.
            T baseBean = beanClass.getDeclaredConstructor().newInstance();
            baseBean.setThrowable(e);
            if (e instanceof UnknownHostException) {
                baseBean.setDescription("网络未连接，请检查网络连接！");
            } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                baseBean.setDescription("网络连接异常，请检查网络连接！");
            } else if (e instanceof JsonSyntaxException) {
                baseBean.setDescription("请求失败");
            } else {
                baseBean.setDescription(e == null ? "" : e.getMessage());
            }
            Log.i("ResponseSubscriber", "onError " + baseBean.getDescription());
            baseBean.setSystemTime(System.currentTimeMillis());
            // -200 is not 1, so handleResult shows the chosen description as a toast.
            baseBean.setResult(-200);
            handleResult(baseBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object bean) {
        // Because of erasure, this cast only checks against BaseResponseBean. A wrong subclass
        // fails later inside onResult, where the catch in handleResult prints it.
        handleResult((T) bean);
    }

    public void handleResult(T baseBean) {
        // result 1: success; -1: signed out
        if (baseBean != null && 1 != baseBean.getResult()) {
            if (-1 == baseBean.getResult() && AppContext.context != null) {
                LocalBroadcastManager.getInstance(AppContext.context)
                        .sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));
            }
            ToastUtils.showToast(baseBean.getDescription());
        }
        // Null beans reach this call too, skipping the toast and broadcast, so onResult must
        // accept null.
        try {
            onResult(baseBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onResult(T baseBean);
}
