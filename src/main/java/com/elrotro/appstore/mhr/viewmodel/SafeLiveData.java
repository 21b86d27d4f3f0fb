/*
 * Wraps MutableLiveData so that a failing setValue does not crash the caller, for example one made
 * off the main thread, which the base class rejects.
 */
package com.elrotro.appstore.mhr.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.util.ToastUtils;
import com.orhanobut.logger.Logger;

public class SafeLiveData<T> extends MutableLiveData<T> {
    public SafeLiveData(T value) {
        super(value);
    }

    public SafeLiveData() {
        super();
    }

    // Logs and shows the failure instead of letting it propagate
    @Override
    public void setValue(T value) {
        try {
            super.setValue(value);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            ToastUtils.showToast(e.getMessage());
        }
    }
}
