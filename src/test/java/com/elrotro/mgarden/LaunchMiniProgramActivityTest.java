package com.elrotro.mgarden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import com.elrotro.mgarden.utils.SystemUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The mini program deep link has WeChat (its SDK's provider) launch the named mini program. */
@RunWith(RobolectricTestRunner.class)
public class LaunchMiniProgramActivityTest {
    /**
     * Static so the provider instance, which the test never keeps, can hand its arguments back; it
     * stays null if no launch query arrives, and then Arrays.copyOf in the assertion throws
     * NullPointerException.
     */
    static String[] launched;
    /** WeChat's signing certificate, which the SDK checks before it talks to WeChat. */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** What WeChat's provider receives from the SDK. */
    public static class WeChat extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the launch path is recorded; any other query to this provider leaves launched
            // as it was, and every query gets a null cursor back.
            if (uri.getPath().equals("/launchWXMiniprogram")) launched = args;
            return null;
        }

        /**
         * onCreate returns true so the provider counts as started; the remaining overrides only
         * satisfy ContentProvider's abstract methods and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void deepLinkLaunchesTheMiniProgramThroughWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        // Puts the package into Robolectric's package manager, so a lookup of com.tencent.mm with
        // its signatures finds it as if WeChat were installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");

        // The path parameter is percent-encoded: pages%2Findex%3Fid%3D3 decodes to
        // pages/index?id=3, and the assertion expects the decoded form.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mgarden://miniprogram?userName=gh_a1b2&path=pages%2Findex%3Fid%3D3&miniprogramType=2"));
        // The launch must have happened by the time setup returns, since launched is read right
        // after with no looper idling.
        LaunchMiniProgramActivity activity = Robolectric.buildActivity(LaunchMiniProgramActivity.class, link)
                .setup().get();

        // Expected order is app id, user name, path, type; copyOf keeps the first four and pads a
        // shorter array with nulls, so too few arguments fail the comparison instead of throwing.
        assertArrayEquals(new String[]{SystemUtils2.getWxAppId(MGardenApplication.instance), "gh_a1b2",
                "pages/index?id=3", "2"}, Arrays.copyOf(launched, 4));
        // The activity hands the launch off and closes itself rather than staying on screen.
        assertTrue(activity.isFinishing());
    }
}
