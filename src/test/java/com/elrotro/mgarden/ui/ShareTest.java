package com.elrotro.mgarden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.Ui;
import com.elrotro.mgarden.WhitespaceActivity;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void close() {
        Ui.close();
    }

    @Test
    public void gameShareOpensShareDialogAndShareSdkAnswersUnavailable() {
        GameHost host = Ui.start();
        ShareResult what = new ShareResult();
        // Share type 1 with a title and link is the request handed to the bridge's share.
        what.setShareType(1);
        what.setTitle("我的作品");
        what.setShareUrl("https://www.app.example/share.html");
        Ui.bridge().share(host.game, what);

        ShareDialog dialog = Ui.dialog();
        dialog.findViewById(R.id.wechat).performClick();
        Ui.idle();
        // The toast is the app's failure prefix followed by the share library's own message.
        assertEquals("分享失败：sharing to Wechat is not available", Ui.toast());
    }

    @Test
    public void sharePageAsksForShareThroughItsAddress() {
        Ui.start();
        Intent intent = new Intent().putExtra("url", "https://www.app.example/act/share.html");
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        WebView web = ReflectionHelpers.getField(page, "webView");
        assertEquals("https://www.app.example/act/share.html", shadowOf(web).getLastLoadedUrl());
        // The client claims the link by returning true, and its title, content and URL-encoded
        // shareUrl open the share dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://com.elrotro.pay?title=t&content=c&shareUrl=https%3A%2F%2Fwww.app.example%2Fs"));

        ShareDialog dialog = Ui.dialog();
        dialog.findViewById(R.id.wechatmoments).performClick();
        Ui.idle();
        // Only the start of the message is fixed, so only the prefix is checked.
        assertTrue(Ui.toast().startsWith("WechatMoments分享失敗！"));
    }

    @Test
    public void whitespaceShareScreenClosesWithItsDialog() {
        Ui.start();
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", "学习报告");
        params.put("url", "https://www.app.example/report.html");
        // The parameters travel as a serializable HashMap under shareParamsM.
        Intent intent = new Intent().putExtra("shareParamsM", params);
        WhitespaceActivity screen = Robolectric.buildActivity(WhitespaceActivity.class, intent).setup().get();

        ShareDialog dialog = Ui.dialog();
        dialog.findViewById(R.id.wechat).performClick();
        Ui.idle();
        assertEquals("分享失败：sharing to Wechat is not available", Ui.toast());
        // After the failed share closes the dialog, the screen finishes too.
        assertTrue(screen.isFinishing());
    }
}
