/*
 * Edits a baby profile made of nickname, sex, birthday and head portrait. The form is first filled
 * from SecurePrefs, then overridden by any saved instance state. Saving runs as a chain:
 * saveProfile uploads a local head portrait through FileUploadViewModel when no URL is cached, and
 * onUploadResult caches the URL and calls submitInfo. submitInfo validates the fields into
 * formData and sends them to UserInfoViewModel. onSaveResult writes formData back to SecurePrefs,
 * finishes the activity, starts MainActivity and broadcasts ACTION_SAVE_USER_INFO_OK.
 */
package com.elrotro.appstore.mhr.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SaveUserInfoFragment extends BaseFragment {

    /**
     * Bundle keys for the form state kept across recreation.
     */
    private static String headPortraitKey = "DATA_KEY_BABY_HEAD_PORTRAIT";
    private static String nicknameKey = "DATA_KEY_BABY_NICKNAME";
    private static String sexKey = "DATA_KEY_BABY_SEX";
    private static String birthdayKey = "DATA_KEY_BABY_BIRTHDAY";

    private SimpleDraweeView headPortrait;
    private AppCompatEditText nicknameText;
    private AppCompatTextView birthdayText;
    private RadioGroup sexGroup;

    /**
     * Local file path of a head portrait to upload. When it is empty or null, the stored thumbnail
     * is sent again.
     */
    public String headPortraitPath;

    /**
     * Maps a local image path to the URL the server returned for it, so a repeated save does not
     * upload the same file again.
     */
    private final HashMap<String, String> uploadedUrls = new HashMap<>();
    /**
     * Request fields of the latest submitInfo call. They are cleared at its start and read back by
     * onSaveResult once the server accepts them.
     */
    private final HashMap<String, String> formData = new HashMap<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(headPortraitPath)) {
            outState.putString(headPortraitKey, headPortraitPath);
        }
        // Encodes sex as 0 for the boy button and 1 otherwise; onViewCreated reads it back with
        // the same mapping.
        outState.putInt(sexKey, R.id.SexBoyRadioButton == sexGroup.getCheckedRadioButtonId() ? 0 : 1);
        outState.putString(nicknameKey, nicknameText.getText().toString());
        outState.putString(birthdayKey, birthdayText.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_userinfo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headPortrait = view.findViewById(R.id.BabyHeadPortrait);
        nicknameText = view.findViewById(R.id.BabyNicknameText);
        sexGroup = view.findViewById(R.id.BabySexRadioGroup);
        birthdayText = view.findViewById(R.id.BabyBirthdayText);
        view.findViewById(R.id.BabyBirthdayLayout).setOnClickListener(this::onBirthdayClick);
        headPortrait.setOnClickListener(SaveUserInfoFragment::ignoreClick);
        view.findViewById(R.id.FlagBox).setOnClickListener(this::onBoySelected);
        view.findViewById(R.id.FlagGirl).setOnClickListener(this::onGirlSelected);
        // Stored profile values fill the form first. A zero birthday or an empty alias counts as
        // unset and leaves the field blank.
        String avatar = SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_HEAD_THUMB");
        if (!TextUtils.isEmpty(avatar)) {
            headPortrait.setImageURI(avatar);
        }
        // A stored sex of 0, which is also the default when nothing is stored, selects the girl
        // button, matching the 0 that submitInfo sends for girl.
        sexGroup.check(
                0 == SecurePrefs.getIntOrZero(AppConfig.application, "SP_KEY_SEX") ?
                        R.id.SexGirlRadioButton : R.id.SexBoyRadioButton);
        if (0 != SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(SecurePrefs.getLongOrZero(AppConfig.application, "SP_KEY_BIRTHDAY"));
            // Calendar months are zero-based, hence the +1. For example, a stored 5 March 2020
            // shows as 2020年3月5日, which the yyyy年MM月dd日 pattern in submitInfo parses back.
            birthdayText.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        }
        if (!TextUtils.isEmpty(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"))) {
            nicknameText.setText(SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_ALIAS"));
        }
        // Saved state is applied last, so edits made before recreation win over the stored values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(headPortraitKey)) {
                headPortraitPath = savedInstanceState.getString(headPortraitKey);
                headPortrait.setImageURI(Uri.fromFile(new File(headPortraitPath)));
            }
            nicknameText.setText(savedInstanceState.getString(nicknameKey));
            birthdayText.setText(savedInstanceState.getString(birthdayKey));
            sexGroup.check(0 == savedInstanceState.getInt(sexKey, 0) ?
                    R.id.SexBoyRadioButton : R.id.SexGirlRadioButton);
        }
        // Both results are observed against the view lifecycle, so the handlers stop with the view
        // and are attached again when it is recreated.
        getFragmentHelper().get(FileUploadViewModel.class).getResult().observe(getViewLifecycleOwner(), this::onUploadResult);
        getFragmentHelper().get(UserInfoViewModel.class).getResult().observe(getViewLifecycleOwner(), this::onSaveResult);
        view.findViewById(R.id.SaveButton).setOnClickListener(this::onSaveClick);
        // In mode 1 of SaveUserInfoActivity the headings are hidden. The title keeps its space as
        // INVISIBLE, while the subtitle is removed with GONE.
        if (getActivity() != null && getActivity() instanceof SaveUserInfoActivity) {
            if (1 == ((SaveUserInfoActivity) getActivity()).showLoadingIfResumed()) {
                view.findViewById(R.id.SubTitleText).setVisibility(View.GONE);
                view.findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);
            }
        }
    }


    private void onBirthdayClick(View view) {
        showBirthdayPicker(birthdayText.getText().toString());
    }

    private static void ignoreClick(View view) {
        ;
    }

    private void onBoySelected(View view) {
        sexGroup.check(R.id.SexBoyRadioButton);
    }

    private void onGirlSelected(View view) {
        sexGroup.check(R.id.SexGirlRadioButton);
    }

    private void onSaveClick(View view) {
        saveProfile();
    }

    /**
     * A result of 1 means success: the URL is cached under the uploaded path and the save
     * continues in submitInfo, which finds it there. Any other result shows the server's
     * description and ends the chain.
     */
    private void onUploadResult(BaseResponseBean response) {
        refreshHostActivity();
        if (1 == response.result) {
            uploadedUrls.put(response.path, response.url);
            submitInfo();
        } else {
            ToastUtils.showToast(response.description);
        }
    }

    /**
     * formData still holds what submitInfo sent. Its birthday and sex entries are always present,
     * because submitInfo returns before sending when a field is missing, so both parse calls
     * receive numeric strings.
     */
    private void onSaveResult(BaseResponseBean response) {
        refreshHostActivity();
        if (1 == response.result) {
            SecurePrefs.putString(AppConfig.application, "SP_KEY_HEAD_THUMB", formData.get("headThumb"));
            SecurePrefs.putString(AppConfig.application, "SP_KEY_ALIAS", formData.get("alias"));
            SecurePrefs.putLong(AppConfig.application, "SP_KEY_BIRTHDAY", Long.parseLong(formData.get("birthday")));
            SecurePrefs.putInt(AppConfig.application, "SP_KEY_SEX", Integer.parseInt(formData.get("sex")));
            getActivity().finish();
            MainActivity.start(getActivity());
            LocalBroadcastManager
                    .getInstance(AppConfig.application)
                    .sendBroadcast(new Intent(AppConstants.ACTION_SAVE_USER_INFO_OK));
        } else {
            ToastUtils.showToast(response.description);
        }
    }

    /**
     * Decides whether an upload must come first. A cached non-empty URL, a path whose file no
     * longer exists, or no path at all goes straight to submitInfo. Only an existing local file
     * without a cached URL is uploaded, and submitInfo then runs from onUploadResult.
     */
    public void saveProfile() {
        if (!TextUtils.isEmpty(headPortraitPath)) {
            if (uploadedUrls.containsKey(headPortraitPath)
                    && !TextUtils.isEmpty(uploadedUrls.get(headPortraitPath))) {
                submitInfo();
            } else {
                if (new File(headPortraitPath).exists()) {
                    notifyActivity("保存...");
                    getFragmentHelper().get(FileUploadViewModel.class)
                            .uploadFile(headPortraitPath);
                } else {
                    // 本地文件不存在
                    submitInfo();
                }
            }
        } else {
            // 没有新修改的头像
            submitInfo();
        }
    }

    /**
     * An empty nickname, or a birthday that is empty or fails the pattern, shows a toast and
     * returns without sending anything. The birthday is sent as epoch milliseconds of local
     * midnight, so 2020年3月5日 becomes 2020-03-05 00:00 in the default time zone.
     */
    private void submitInfo() {
        formData.clear();
        String alias = nicknameText.getText().toString();
        if (!TextUtils.isEmpty(alias)) {
            formData.put("alias", alias);
        } else {
            ToastUtils.showToast("昵称不能为空！");
            return;
        }
        String birthday = birthdayText.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            try {
                Date date = format.parse(birthday);
                formData.put("birthday", "" + date.getTime());
            } catch (ParseException e) {
                ToastUtils.showToast("生日格式错误！");
                return;
            }
        } else {
            ToastUtils.showToast("生日不能为空！");
            return;
        }
        // Girl is sent as 0, and anything else, including no selection, as 1.
        if (R.id.SexGirlRadioButton == sexGroup.getCheckedRadioButtonId()) {
            formData.put("sex", "0");
        } else {
            formData.put("sex", "1");
        }
        // Without a cached upload URL the stored thumbnail is sent again, so a failed or skipped
        // upload keeps the old head portrait.
        if (!TextUtils.isEmpty(headPortraitPath)) {
            if (uploadedUrls.containsKey(headPortraitPath)
                    && !TextUtils.isEmpty(uploadedUrls.get(headPortraitPath))) {
                formData.put("headThumb", uploadedUrls.get(headPortraitPath));
            } else {
                formData.put("headThumb", SecurePrefs.getString(AppConfig.application, "SP_KEY_HEAD_THUMB", ""));
            }
        } else {
            formData.put("headThumb", SecurePrefs.getString(AppConfig.application, "SP_KEY_HEAD_THUMB", ""));
        }
        notifyActivity("保存...");
        getFragmentHelper().get(UserInfoViewModel.class)
                .saveUserInfo(formData);
    }

    private void showBirthdayPicker(String dateStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("宝宝生日选择");
        DatePicker picker = new DatePicker(getActivity());
        // These defaults are used when dateStr is empty or cannot be parsed. DatePicker months are
        // zero-based, so 7 means August.
        int year = 2015, month = 7, day = 18;
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                Date date = format.parse(dateStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception e) {
            // A parse failure keeps the default date.
            ;
        }
        picker.init(year, month, day, null);
        // Dates after the moment the dialog opens cannot be picked.
        picker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        builder.setView(picker);
        builder.setPositiveButton(getActivity().getString(android.R.string.ok), (dialog, which) -> onDateSet(picker, dialog, which));
        // A null listener just dismisses the dialog and leaves the birthday unchanged.
        builder.setNegativeButton(getActivity().getString(android.R.string.cancel), null);
        builder.show();
    }

    private void onDateSet(DatePicker view, DialogInterface dialog, int which) {
        // Month and day are written without zero padding. For example, year 2020, month index 2
        // and day 5 give 2020年3月5日, which the yyyy年MM月dd日 pattern still parses because its numeric
        // fields are bounded by literal characters.
        birthdayText.setText(view.getYear() + "年" + (view.getMonth() + 1) + "月" + view.getDayOfMonth() + "日");
    }

}
