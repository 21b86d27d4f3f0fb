/*
 * Opens the main page through an implicit link on the elrotro scheme and keeps the login session
 * as seven fixed SecurePrefs keys. saveUserSession writes them and clearUserSession removes the
 * same seven; the token key is the one MainActivity reads to decide whether a back press needs
 * confirming.
 */
package com.elrotro.appstore.mhr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrotro.appstore.mhr.util.SecurePrefs;

public class MhrUtils {

    public static void openMainPage(Context context) {
        // The target is whatever activity handles this URI, with the host built from the package
        // name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("elrotro://%s.mhr/mhr/main", context.getPackageName())));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void saveUserSession(String uid, String token, String phone,
                                       long birthday, int sex, String alias, String headThumb) {
        SecurePrefs.putString(AppConfig.application, "SP_KEY_UID", uid);
        SecurePrefs.putString(AppConfig.application, "SP_KEY_TOKEN", token);
        SecurePrefs.putString(AppConfig.application, "SP_KEY_PHONE", phone);
        SecurePrefs.putString(AppConfig.application, "SP_KEY_ALIAS", alias);
        SecurePrefs.putString(AppConfig.application, "SP_KEY_HEAD_THUMB", headThumb);
        SecurePrefs.putLong(AppConfig.application, "SP_KEY_BIRTHDAY", birthday);
        SecurePrefs.putInt(AppConfig.application, "SP_KEY_SEX", sex);
    }

    /**
     * After this the stored token is empty, so a single back press on the main screen finishes it.
     */
    public static void clearUserSession() {
        SecurePrefs.remove(AppConfig.application, "SP_KEY_UID");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_TOKEN");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_PHONE");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_BIRTHDAY");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_SEX");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_ALIAS");
        SecurePrefs.remove(AppConfig.application, "SP_KEY_HEAD_THUMB");
    }
}
