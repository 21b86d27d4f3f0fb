/*
 * Runs the avatar-change flow for a host activity. When the permission request with code 273 is
 * granted, it opens the system camera, which writes to a fixed file in external storage. That
 * photo, or an image URI returned with request code 273, goes to UCrop for a square crop of at
 * most 500x500 pixels into the cache directory. The cropped file is uploaded with the stored uid
 * and token, and the returned avatar URL is saved in preferences. The host activity must forward
 * its permission and activity results here.
 */
package com.elrotro.mgarden.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.AvatarBean;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.base.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AvatarPickHelper {

    Activity activity;
    /**
     * Created on the first crop result and reused for later uploads.
     */
    LoadingDialog loadingDialog;

    public AvatarPickHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity reference is used by the dialog and by the crop and camera launches, so only
     * call this once no more results will be forwarded.
     */
    public void detach() {
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(activity);
                    loadingDialog.showMessage("保存头像···");

                    Map<String, String> param = new HashMap<>();
                    param.put("uid", SettingsUtils.getString2(MGardenApplication.instance, "SP_UID_KEY"));
                    param.put("token", SettingsUtils.getString2(MGardenApplication.instance, "SP_TOKEN_KEY"));
                    ApiClient.uploadFile("https://www.avatar-upload.example/myt_file/portraitAction_updateMarketPortrait.do", new File(URI.create(resultUri.toString())), param, new JsonCallback(AvatarBean.class) {

                        @Override
                        public void onSuccess(BResponceBean result) {
                            if (loadingDialog != null)
                                loadingDialog.hide();
                            AvatarBean avatarBean = (AvatarBean) result;
                            // A result of 1 means the upload succeeded; any other value shows the
                            // server's description instead.
                            if (avatarBean.getResult() == 1) {
                                ToastUtils.showToast("头像保存成功 o((≧▽≦o)");
                                //save to sp
                                SettingsUtils.putString(MGardenApplication.instance, "SP_AVATAR_URI_KEY", avatarBean.getHeadPortraitUrl());
                            } else {
                                ToastUtils.showToast(result.getDescription());
                            }
                        }

                        @Override
                        public void onError(IOException ex) {
                            if (loadingDialog != null)
                                loadingDialog.hide();
                            // Network failures also hide the dialog before showing the exception
                            // message.
                            ToastUtils.showToast(ex.getMessage());
                        }
                    });

                    break;

                case 272://拍照图片选择
                    // The crop input is the same external-storage file the camera wrote to; the
                    // output name includes an id generated from the current time, so each crop
                    // writes a new cache file.
                    UCrop.of(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png")),
                            Uri.fromFile(new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + UniqueIdUtils.generate(System.currentTimeMillis() + "") + ".jpg"))).withAspectRatio(1f, 1f).withMaxResultSize(500, 500).start(activity);
                    break;

                case 273:
                    // The image URI comes from the result intent's data rather than a known file.
                    UCrop.of(data.getData(),
                            Uri.fromFile(new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + UniqueIdUtils.generate(System.currentTimeMillis() + "") + ".jpg"))).withAspectRatio(1f, 1f).withMaxResultSize(500, 500).start(activity);
                    break;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 273: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    // 指定开启系统相机的Action
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // 根据文件地址创建文件
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
                    // 把文件地址转换成Uri格式
                    Uri uri = Uri.fromFile(file);
                    // 设置系统相机拍摄照片完成后图片文件的存放地址
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 272 sends the camera result back to the branch above that
                    // starts the crop.
                    activity.startActivityForResult(intent, 272);
                }
                break;
            }
        }
    }
}
