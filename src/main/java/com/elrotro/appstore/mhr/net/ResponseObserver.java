package com.elrotro.appstore.mhr.net;

import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.orhanobut.logger.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of one server answer: hands the answer to {@link #onSuccess}. A failed request
 * (no network, HTTP error, bad answer) is handed on as an answer of the same class with
 * result -1 and the reason in its description, so the screens stop waiting and say why.
 */
public abstract class ResponseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t != null) {
            onSuccess(t);
        }
    }

    protected abstract void onSuccess(T response);

    protected void onFailure(Throwable e) {
        Logger.e(e, String.valueOf(e.getMessage()));
        T failed = failedResponse(e);
        if (failed != null) {
            onSuccess(failed);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }

    @SuppressWarnings("unchecked")
    private T failedResponse(Throwable e) {
        try {
            Type type = getClass().getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                return null;
            }
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            Class<?> clazz = arg instanceof Class ? (Class<?>) arg
                    : arg instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) arg).getRawType() : null;
            if (clazz == null || !BaseResponseBean.class.isAssignableFrom(clazz)) {
                return null;
            }
            BaseResponseBean bean = (BaseResponseBean) clazz.newInstance();
            bean.result = e instanceof HttpException ? -((HttpException) e).code() : -1;
            bean.description = e instanceof HttpException ? "服务器错误(" + ((HttpException) e).code() + ")" : "网络连接失败";
            bean.systemTime = System.currentTimeMillis();
            return (T) bean;
        } catch (Exception ex) {
            Logger.e(ex, String.valueOf(ex.getMessage()));
            return null;
        }
    }
}
