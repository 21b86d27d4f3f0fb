package com.evmerel.account.base;

/** Outcome of a {@link BaseRequest}. */
public interface IRequestListener {
    void onRequestSuccess();

    void onRequestFailed();
}
