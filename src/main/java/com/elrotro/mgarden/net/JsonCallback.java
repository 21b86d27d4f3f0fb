package com.elrotro.mgarden.net;

import com.elrotro.mgarden.bean.BResponceBean;

import java.io.IOException;

/** Callback of {@link ApiClient#postAsync}: the parsed bean on success, the error otherwise (on the main thread). */
public abstract class JsonCallback<T extends BResponceBean> extends ResponseCallback<T> {

    public JsonCallback(Class<T> beanClass) {
        super(beanClass);
    }

    @Override
    public void onError(IOException e) {
        onNetworkError(e);
    }

    public void onNetworkError(IOException e) {
    }
}
