/*
 * Uploads a local file to the server and publishes the reply through a LiveData that the UI
 * observes. A path that is missing or is not a regular file gets a locally built response and no
 * request is sent. A reply whose result is 1 gets the local path attached, so observers can tell
 * which file was uploaded.
 */
package com.elrotro.appstore.mhr.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.elrotro.appstore.mhr.net.ApiClient;
import com.elrotro.appstore.mhr.net.ResponseObserver;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.viewmodel.SafeLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FileUploadViewModel extends ViewModel {

    /**
     * Written by both the local error branch and the network callback.
     */
    private SafeLiveData<BaseResponseBean> result = new SafeLiveData<>();

    public MutableLiveData<BaseResponseBean> getResult() {
        return result;
    }

    public void uploadFile(String path) {
        File file = new File(path);
        // A missing path and an existing directory both stop here, and the description tells which
        // of the two checks failed.
        if (!file.exists() || !file.isFile()) {
            BaseResponseBean response = new BaseResponseBean();
            // Set locally, without any request being made.
            response.result = -1000;
            response.systemTime = System.currentTimeMillis();
            response.description = !file.exists() ? "文件不存在！" : "文件是目录！";
            result.setValue(response);
            return;
        }
        // observeOn delivers onSuccess on the main thread, so result.setValue runs there.
        ApiClient
                .getInstance()
                .service
                .fileUpload(
                        RequestBody.create(
                                MediaType.parse("multipart/form-data"),
                                new File(path)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponseBean>() {
                    @Override
                    protected void onSuccess(BaseResponseBean response) {
                        // Only a result of 1 gets the path; any other reply is published
                        // unchanged.
                        if (1 == response.result) {
                            response.path = path;
                        }
                        result.setValue(response);
                    }
                });
    }

}
