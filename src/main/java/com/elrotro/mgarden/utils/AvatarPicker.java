/*
 * Lets an activity get a square avatar image from the gallery or the camera, crop it with UCrop
 * and upload it. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult calls here. pickImage or takePhoto starts the flow, a pick or capture
 * result starts a crop, and the crop result starts the upload. Camera photos go to a fixed
 * avatar.png in external storage and crops go to a uniquely named file in the app cache. After a
 * successful upload the returned portrait URL is stored in shared preferences.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

public class AvatarPicker {
    /**
     * Host activity through which every intent and crop is launched; detach sets it to null.
     */
    Activity activity;

    /**
     * Request codes matched in onActivityResult, sharing one switch with UCrop.REQUEST_CROP.
     * REQUEST_PICK is also the code takePhoto uses for its camera permission request.
     */
    static final int REQUEST_PICK = 0x111;
    static final int REQUEST_CAPTURE = 0x110;

    /**
     * Created on the first crop result and reused after that; both upload callbacks hide it.
     */
    LoadingDialog progressDialog;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Drops the activity reference. Every other method reaches the system through activity, so
     * each needs it set.
     */
    public void detach() {
        activity = null;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Handles the camera permission request that takePhoto makes under REQUEST_PICK. When
     * permission is granted it launches the same capture intent takePhoto would have; on denial or
     * an empty result it does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PICK) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png")));
                activity.startActivityForResult(intent, REQUEST_CAPTURE);
            }
        }
    }

    /**
     * On API 23 and up, if the system says a rationale should be shown, only a toast appears and
     * no request is made. Otherwise a missing permission is requested, and the capture continues
     * in onRequestPermissionsResult; if the permission is already held, the camera launches at
     * once. Below API 23 the camera launches without any check.
     */
    public void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ToastUtils.showToast("您已禁止拍照，需要在系统设置重新打开");
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            REQUEST_PICK);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The camera writes the full-size photo to this fixed file, and the
                    // REQUEST_CAPTURE branch reads it back; each new capture overwrites the last
                    // one.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png")));
                    activity.startActivityForResult(intent, REQUEST_CAPTURE);
                }
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png")));
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            File f;
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // The crop output is a file URI built further down, so it is turned back into
                    // a File for the upload.
                    final Uri resultUri = UCrop.getOutput(data);
                    if (progressDialog == null) progressDialog = new LoadingDialog(activity);
                    progressDialog.showMessage("保存头像···");
                    Map<String, String> map = new HashMap<>();
                    // The stored uid and token go out as form fields alongside the cropped file.
                    map.put("uid", SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY"));
                    map.put("token", SharedPrefs.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
                    ApiClient.uploadFile("https://www.appstore.example:443/app_file/portraitAction_updateMarketPortrait.do", new File(URI.create(resultUri.toString())), map, new JsonCallback(AvatarBean.class) {
                        @Override
                        public void onSuccess(BResponceBean resp) {
                            if (progressDialog != null) progressDialog.hide();
                            AvatarBean avatarBean = (AvatarBean) resp;
                            // Only a result of 1 counts as saved; any other value shows the
                            // server's description instead.
                            if (avatarBean.getResult() == 1) {
                                ToastUtils.showToast("头像保存成功 o((≧▽≦o)");
                                SharedPrefs.saveString(MGardenApplication.instance, "SP_AVATAR_URI_KEY", avatarBean.getHeadPortraitUrl());
                            } else {
                                ToastUtils.showToast(resp.getDescription());
                            }
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                            if (progressDialog != null) progressDialog.hide();
                            ToastUtils.showToast(e.getMessage());
                        }
                    });
                    break;
                case REQUEST_CAPTURE:
                    f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
                    // Crops the captured photo into a cache file named avatar plus the MD5 of the
                    // current milliseconds, so each crop gets a fresh name. The crop is held to
                    // 1:1 and capped at 500x500, so a 900x900 selection is scaled down to 500x500.
                    UCrop.of(Uri.fromFile(f), Uri.fromFile(new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + Md5Utils.md5Hex(System.currentTimeMillis() + "") + ".jpg")))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(activity);
                    break;
                case REQUEST_PICK:
                    // The chosen image's URI from the gallery becomes the crop source; the crop
                    // result then comes back under UCrop.REQUEST_CROP.
                    Uri uri = data.getData();
                    f = new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + Md5Utils.md5Hex(System.currentTimeMillis() + "") + ".jpg");
                    UCrop.of(uri, Uri.fromFile(f))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(activity);
                default:
                    break;
            }
        }


    }

}
