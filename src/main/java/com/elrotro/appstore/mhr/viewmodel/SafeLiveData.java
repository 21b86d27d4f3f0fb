package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.so;

import com.elrotro.appstore.mhr.util.ToastUtils;
import com.orhanobut.logger.Logger;

public class SafeLiveData<T> extends so<T> {
    public SafeLiveData(T value) {
        super(value);
    }

    public SafeLiveData() {
        super();
    }

    // Logs and shows the failure instead of letting it propagate
    @Override
    public void if__6(T value) {
        try {
            super.if__6(value);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            ToastUtils.showToast(e.getMessage());
        }
    }
}
