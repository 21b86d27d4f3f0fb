/*
 * Runs a profile settings screen with rows for the avatar, nickname, child's sex, age stage,
 * phone, address and a share entry, all filled from SharedPrefs when the screen is created.
 * Tapping a row opens a dialog that is built on first use and then reused. A changed value goes to
 * ApiClient on an IO thread. Only a response whose result is 1 updates the row text, the row tag
 * and the SharedPrefs entry, back on the main thread. The avatar flow runs through TakePhoto: the
 * picker sets photoFile, the library reports back via onActivityResult to takeSuccess, and
 * takeSuccess uploads the file and then stores the returned URL on the profile.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.AgeDialog;
import com.elrotro.appstore.pb.view.BottomMenuDialog;
import com.elrotro.appstore.pb.view.NicknameDialog;
import com.elrotro.appstore.pb.view.SexSelectDialog;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click handler for every settings row, as the TakePhoto result listener for
 * takeSuccess, takeFail and takeCancel, and as the InvokeListener that gates TakePhoto calls
 * behind runtime permission checks.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {


    private BottomMenuDialog photoPicker;
    private AgeDialog agePicker;
    private View headPortraitLayout;
    private View nicknameLayout;
    private View sexLayout;
    private View ageLayout;
    private View phoneLayout;
    /**
     * Target path for the captured or cropped avatar. It is chosen before TakePhoto starts and
     * read back in takeSuccess, so it has to survive the activity being recreated.
     */
    private File photoFile;
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that is waiting on a permission dialog. onRequestPermissionsResult
     * resumes it once the user answers.
     */
    private InvokeParam invokeParam;
    private SimpleDraweeView headPortrait;
    private NicknameDialog nicknameDialog;
    private AppCompatTextView nicknameText;
    private AppCompatTextView ageText;
    private SexSelectDialog sexPicker;
    private AppCompatTextView sexText;
    private View addressLayout;
    private View recommendLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TakePhoto restores its own saved state first. photoFile is then rebuilt from the path
        // that onSaveInstanceState stored under the same "photoFile" key, so a crop that finishes
        // after the activity is recreated still uploads the right file.
        getTakePhoto().onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        headPortraitLayout = findViewById(R.id.headPortraitLayout);
        // Every row reuses one item layout with name, message, icon and SimpleDraweeView children.
        // Each block below sets the label, hides the icon and keeps a reference to the message
        // view that shows the current value.
        TextView headPortraitText = headPortraitLayout.findViewById(R.id.name);
        headPortraitText.setText("头像");
        headPortraitLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        headPortrait = (SimpleDraweeView) headPortraitLayout.findViewById(R.id.SimpleDraweeView);
        headPortrait.setVisibility(View.VISIBLE);

        headPortraitLayout.setOnClickListener(this);
        nicknameLayout = findViewById(R.id.nicknameLayout);
        TextView nicknameText = nicknameLayout.findViewById(R.id.name);
        nicknameText.setText("昵称");
        this.nicknameText = (AppCompatTextView) nicknameLayout.findViewById(R.id.message);
        nicknameLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        sexLayout = findViewById(R.id.sexLayout);
        TextView sexText = sexLayout.findViewById(R.id.name);
        sexText.setText("性别");
        sexLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        this.sexText = (AppCompatTextView) sexLayout.findViewById(R.id.message);
        ageLayout = findViewById(R.id.ageLayout);
        TextView ageNameText = ageLayout.findViewById(R.id.name);
        ageNameText.setText("宝宝年龄阶段");
        this.ageText = (AppCompatTextView) ageLayout.findViewById(R.id.message);
        ageLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        phoneLayout = findViewById(R.id.phoneLayout);
        ((TextView) phoneLayout.findViewById(R.id.name)).setText("手机号");
        ((TextView) phoneLayout.findViewById(R.id.message)).setCompoundDrawables(null, null, null, null);
        ((TextView) phoneLayout.findViewById(R.id.message)).setText(SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_PHONE"));
        phoneLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        addressLayout = findViewById(R.id.addressLayout);
        TextView addressText = addressLayout.findViewById(R.id.name);
        addressText.setText("地址管理");
        addressLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        recommendLayout = findViewById(R.id.recommendLayout);
        TextView recommendTextView = recommendLayout.findViewById(R.id.name);
        recommendTextView.setText("推荐给朋友");
        recommendLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);


        this.nicknameText.setText(SharedPrefs.getString(AppContext.instance, "SP_KEY_USER_NICKNAME", ""));
        // Age is stored as a level code from 1 to 5, with 1 as the default. For example, a stored
        // 3 shows the "5岁" label.
        int age = SharedPrefs.getInt(AppContext.instance, "SP_KEY_AGE_LEVEL", 1);
        // 未知的年龄阶段按 0-3岁 显示
        ageText.setText(2 == age ? "4岁" : 3 == age ? "5岁" : 4 == age ? "6岁" : 5 == age ? "6岁以上" : "0-3岁");
        // The current code is kept as the view tag. The age dialog preselects from it and skips
        // the request when the same code is picked again. Both onCreate paths set the tag, so the
        // later (int) unboxing always finds a value.
        ageLayout.setTag(age);

        // Sex code 1 selects the first label. Any other stored value, such as 2, falls through to
        // the second label.
        int sex = SharedPrefs.getInt(AppContext.instance, "SP_KEY_SEX", 1);
        sexText.setText(1 == sex ? "男孩" : "女孩");
        sexLayout.setTag(sex);

        findViewById(R.id.logoutButton).setOnClickListener(this);

        // The stored avatar URL is handed straight to Fresco. On first run this key may hold
        // nothing, and the view then shows its default.
        headPortrait.setImageURI(SharedPrefs.getString(AppContext.instance, "SP_KEY_HEAD_PORTRAITS"));

        addressLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.headPortraitLayout) {
            // The bottom menu is built once and then reused. Its listener closes over this
            // activity, so both buttons reach the same photoFile and TakePhoto instance.
            if (null == photoPicker) {
                photoPicker = new BottomMenuDialog(this);
                photoPicker.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.button1) {
                            // Each pick gets a fresh UUID-named .jpg in the app-specific external
                            // files directory, so a new crop never overwrites an earlier one. The
                            // crop options force a 1:1 aspect and a 300 by 300 output.
                            photoFile = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg");
                            getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(photoFile), new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300).create());
                        } else if (id == R.id.button2) {
                            photoFile = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg");
                            getTakePhoto().onPickFromGalleryWithCrop(Uri.fromFile(photoFile), new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300).create());
                        }
                    }
                });
            }
            photoPicker.show();
        } else if (id == R.id.nicknameLayout) {
            if (null == nicknameDialog) {
                nicknameDialog = new NicknameDialog(this);
                nicknameDialog.setListener(new NicknameDialog.NicknameListener() {
                    @Override
                    public void onNicknameConfirmed(final String nickname) {
                        // The request is skipped for an empty entry, or when the entry matches the
                        // trimmed text already shown. The comparison trims only the shown text,
                        // not the new nickname.
                        if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nicknameText.getText().toString().trim(), nickname)) {
                            //handle nickname
                            showLoading("修改昵称...");
                            ApiClient.apiService.updateUserInfo2Nikename(nickname)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                                        @Override
                                        public void onResult(BaseResponseBean response) {
                                            dismissLoading();
                                            // The screen and the cache change only when result is
                                            // 1. Any other result just removes the loading
                                            // indicator and keeps the old nickname.
                                            if (1 == response.getResult()) {
                                                ToastUtils.showToast(response.getDescription());
                                                nicknameText.setText(nickname);
                                                SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_NICKNAME", nickname);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            nicknameDialog.show();
        } else if (id == R.id.sexLayout) {
            if (null == sexPicker) {
                sexPicker = new SexSelectDialog(this);
                sexPicker.setOnSexSelectListener(new SexSelectDialog.SexSelectListener() {
                    @Override
                    public void onSexSelected(final int sex) {
                        // The code from the dialog is compared with the tag set in onCreate or
                        // after the last successful update, so picking the current sex sends no
                        // request.
                        if (sex != (int) sexLayout.getTag()) {
                            showLoading("修改宝宝性别...");
                            ApiClient.apiService.updateUserInfo2Sex(sex)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                                        @Override
                                        public void onResult(BaseResponseBean response) {
                                            dismissLoading();
                                            if (1 == response.getResult()) {
                                                ToastUtils.showToast(response.getDescription());
                                                SharedPrefs.putInt(AppContext.instance, "SP_KEY_SEX", sex);
                                                // The tag is updated together with the prefs and the
                                                // label, so the next dialog opening and the next
                                                // comparison see the new value.
                                                sexLayout.setTag(sex);
                                                sexText.setText(1 == sex ? "男孩" : "女孩");
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            // The dialog opens with the current code preselected, taken from the tag.
            sexPicker.selectAndShow((int) sexLayout.getTag());
        } else if (id == R.id.ageLayout) {
            if (null == agePicker) {
                agePicker = new AgeDialog(this);
                agePicker.setListener(new AgeDialog.AgeSelectedListener() {
                    @Override
                    public void onAgeSelected(final int age) {
                        // The same skip-if-unchanged check as for sex, here against the age tag.
                        if (age != (int) ageLayout.getTag()) {
                            showLoading("修改宝宝年龄...");
                            ApiClient.apiService.updateUserInfo2Age(age)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                                        @Override
                                        public void onResult(BaseResponseBean response) {
                                            dismissLoading();
                                            if (1 == response.getResult()) {
                                                ToastUtils.showToast(response.getDescription());
                                                // This mapping matches onCreate for codes 1 to 4.
                                                // Here any code other than 1 to 4, 5 included, shows
                                                // the "6岁以上" label.
                                                ageText.setText(1 == age ? "0-3岁" : 2 == age ? "4岁" : 3 == age ? "5岁" : 4 == age ? "6岁" : "6岁以上");
                                                SharedPrefs.putInt(AppContext.instance, "SP_KEY_AGE_LEVEL", age);
                                                ageLayout.setTag(age);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            agePicker.showForAge((int) ageLayout.getTag());
        } else if (id == R.id.logoutButton) {
            showLoading("登出...");
            // Logout only shows the loading indicator and then removes it after 1500 ms. ageText
            // simply serves as a view to post the delayed Runnable on, and no logout request or
            // prefs change happens here.
            ageText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, 1500);
        } else if (id == R.id.addressLayout) {
            // AppInfoUtils adds the app's common query parameters to the address page URL before
            // the web view opens it.
            String url = AppInfoUtils.buildUrlWithCommonParams("https://www.picturebook.example:443/myhtml/shopMall/html/address.html");
            H5WebViewActivity.launchWithRefresh(this, url, false);
        } else if (id == R.id.recommendLayout) {
            // The share sheet is built only in onSuccess of requestShare. This allows shareUrl to
            // be filled before it is appended as the shareCode query value.
            requestShare("", 3, 0, new ShareCallback() {
                @Override
                public void onSuccess() {
                    Platform.ShareParams params = new Platform.ShareParams();
                    params.setShareType(4);
                    params.setTitle("每天5分钟，赶走宝宝坏情绪");
                    params.setText("小芽故事屋，用心还原孩子的世界");
                    // The launcher icon is looked up by name as a mipmap resource at runtime, then
                    // decoded to a Bitmap that serves as the share image.
                    params.setImageData(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ic_launcher", "mipmap", getPackageName())));
                    params.setUrl("https://www.picturebook.example:443/myhtml/propaganda/html/mbk.html?shareCode=" + shareUrl);
                    showShareDialog(params);
                }
            });
        }
    }

    /**
     * Creates the TakePhoto instance on first use. TakePhotoImpl is wrapped by
     * TakePhotoInvocationHandler with this activity as the InvokeListener, so calls made through
     * the returned object pass through invoke for a permission check before they run. onCreate
     * calls this first so the instance exists before any state is restored.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        // Saving the path of photoFile lets onCreate rebuild it if the system destroys the
        // activity while the camera or cropper is open.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to TakePhoto before super. TakePhoto then decides whether it belongs to
        // the capture or crop flow and calls takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        showLoading("保存头像...");
        // The upload sends photoFile itself as the request body rather than anything in result.
        // This relies on the crop having written its output to the URI built from photoFile.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile);
        ApiClient.apiService.fileUpload(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                    @Override
                    public void onResult(final BaseResponseBean uploadResponse) {
                        // This is a two-step chain. A result of 1 from the upload yields the file
                        // URL, which a second request then sets on the profile. In both the
                        // failure branch and the inner callback the loading indicator is removed
                        // before anything else.
                        if (1 == uploadResponse.getResult()) {
                            ApiClient.apiService.updateUserInfo2HeadPortrait(uploadResponse.getUrl())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseSubscriber<BaseResponseBean>(BaseResponseBean.class) {
                                        @Override
                                        public void onResult(BaseResponseBean response) {
                                            dismissLoading();
                                            if (1 == response.getResult()) {
                                                ToastUtils.showToast(response.getDescription());
                                                // The cached avatar URL changes only after the
                                                // server accepts it, so the next onCreate loads the
                                                // same image that is shown here.
                                                SharedPrefs.putString(AppContext.instance, "SP_KEY_HEAD_PORTRAITS", uploadResponse.getUrl());
                                                headPortrait.setImageURI(uploadResponse.getUrl());
                                            }
                                        }
                                    });
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void takeCancel() {
        ToastUtils.showToast("取消操作");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The permission state is checked for the TakePhoto method being invoked. On WAIT the call
        // is kept so it can be replayed after the user answers the system dialog. Other states are
        // returned without storing anything.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant result is turned into a TPermissionType and handed over with the stored
        // invokeParam. PermissionManager either resumes the pending TakePhoto call or reports the
        // denial to this listener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }


}
