/*
 * Checks the agreement prompts and the pages they open. The first test shows the launch agreement
 * dialog and follows the privacy link in its text to the page activity. It declines once, accepts
 * the second asking and then the new AgreementDialog2, and expects the callback to run and the
 * agreed flag to be stored. The second test opens the user agreement from the login dialog, builds
 * the started activity, checks its WebView URL, and calls the page's JavaScript back bridge to
 * close it.
 */
package com.elrotro.mgarden.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.ui.AgreeProtocolActivity;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.config.AppConstants;
import com.elrotro.mgarden.utils.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogsTest {

    @After
    public void close() {
        Ui.close();
    }

    @Test
    public void agreementLinksItsPagesAndIsAgreedAfterTheSecondAsking() {
        GameHost host = Ui.start();
        boolean[] agreed = {false};
        // With no agreement stored yet, launcherUserAgreementDialog is expected to return true.
        assertTrue(Ui.bridge().launcherUserAgreementDialog(host.game, () -> agreed[0] = true, false));
        AgreementDialog2 first = Ui.dialog();

        TextView text = first.findViewById(R.id.DialogText);
        Spanned spanned = (Spanned) text.getText();
        // The links are ClickableSpans inside the dialog text; the one whose text contains the
        // privacy policy title is clicked, and the loop stops there.
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().contains("隐私政策")) {
                link.onClick(text);
                break;
            }
        }
        // Robolectric records the started intent instead of launching it, so the intent is read
        // back from the activity's shadow.
        Intent page = shadowOf(host.game).getNextStartedActivity();
        assertEquals(CourseCenterActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is checked, so anything after the platForm parameter may vary.
        assertTrue(page.getStringExtra("url").startsWith(AppConstants.PRIVACY_URL + "?platForm=android"));

        first.findViewById(R.id.CancelButton).performClick(); // not agreed: asked once more
        // Declining brings up an AgreementDialog; its OK leads back to an AgreementDialog2.
        AgreementDialog again = Ui.dialog();
        again.findViewById(R.id.OkButton).performClick();
        AgreementDialog2 last = Ui.dialog();
        // A new AgreementDialog2 instance, not the first one shown again.
        assertTrue(last != first);
        last.findViewById(R.id.OkButton).performClick();
        // Ui.idle lets queued work finish before the callback and the stored flag are checked.
        Ui.idle();
        assertTrue(agreed[0]);
        assertTrue(SharedPrefs.getBooleanWithDefault(MGardenApplication.instance, "USER_AGREEMENT_STATUS", false));
    }

    @Test
    public void loginDialogOpensTheUserAgreementPage() {
        GameHost host = Ui.start();
        SharedPrefs.saveBoolean(MGardenApplication.instance, "USER_AGREEMENT_STATUS", true);
        Ui.bridge().showLoginDialog(host.game, "", 0);
        OneKeyLoginDialog login = Ui.dialog();
        // The agreement text in the login dialog is clicked as a whole view, not through a span.
        login.findViewById(R.id.txt_agree_protocol).performClick();

        Intent next = shadowOf(host.game).getNextStartedActivity();
        // The captured intent is used to build the page activity and take it through setup.
        AgreeProtocolActivity page = Robolectric.buildActivity(AgreeProtocolActivity.class, next).setup().get();
        // mWebView is a private field read by reflection; its shadow keeps the last URL loaded
        // into it.
        WebView web = ReflectionHelpers.getField(page, "mWebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/CourseCenter/html/userAgreement.html?platForm=android"));
        ((H5WebView.JsBridge) shadowOf(web).getJavascriptInterface("nativeAndroid")).back();
        Ui.idle();
        // Calling back through the JavaScript interface registered as nativeAndroid must finish
        // the activity.
        assertTrue(page.isFinishing());
    }
}
