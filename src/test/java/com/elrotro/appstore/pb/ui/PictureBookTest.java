/*
 * Tests the picture-book screens, the home feed and the H5 web pages, including how links a page
 * hands to its WebView leave as intents. Screens are built from the intents the app itself would
 * send, and list rows are bound and tapped through clickItem. Started intents are checked with
 * resolvedTo against the manifest before the target activity is built from them. setUp signs a
 * user in through SharedPrefs. The static helpers at the end take the application from
 * RuntimeEnvironment, so they can be called without an instance.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.app.Loop;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(app, "SP_KEY_USER_ID", "42");
        SharedPrefs.putString(app, "SP_KEY_USER_TOKEN", "tok42");
    }

    @Test
    public void detailsListBooksAndAFreeOneOpensInThePlayer() {
        // The category travels as the "bean" extra. Its sort number 1 is expected back as type 1
        // in the findCategoryDetail request.
        CategoryBean category = new CategoryBean();
        category.setTitle("绘本故事");
        category.setSortNo(1);
        // as HomeFragment.onFunctionClick -> PictureBookDetailsActivity.start
        Intent intent = new Intent(app, PictureBookDetailsActivity.class);
        intent.putExtra("bean", category);
        PictureBookDetailsActivity details = Robolectric.buildActivity(PictureBookDetailsActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        assertEquals("1", server.requests("/book/findCategoryDetail").get(0).params.get("type"));

        // The last two rows are the free book 501 and the unbought 502. The second to last row
        // opens the player with detailId=501 in its URL.
        clickItem(list, list.getAdapter().getItemCount() - 2);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PictureBookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").contains("detailId=501"));
        // the book not bought (502) is offered in the shop, not opened
        clickItem(list, list.getAdapter().getItemCount() - 1);
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url").contains("skuConfId=3"));

        // The player is built from that same intent, and its web view must end up loading the book
        // page /pb/501.html.
        PictureBookPlayActivity player = Robolectric.buildActivity(PictureBookPlayActivity.class, play).setup().get();
        assertTrue(Loop.until(() -> {
            WebView web = findWebView(player);
            return web != null && shadowOf(web).getLastLoadedUrl() != null
                    && shadowOf(web).getLastLoadedUrl().contains("/pb/501.html");
        }));
    }

    @Test
    public void shareOfTheDetailsCreatesAShareCodeAndReportsTheShare() {
        CategoryBean category = new CategoryBean();
        category.setTitle("绘本故事");
        category.setSortNo(1);
        // Unlike the previous test, a banner type is set here, and the share request's type and
        // categoryType are both expected as 1.
        category.setBannerType(1);
        Intent intent = new Intent(app, PictureBookDetailsActivity.class);
        intent.putExtra("bean", category);
        PictureBookDetailsActivity details = Robolectric.buildActivity(PictureBookDetailsActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        // Idled so the toolbar share button is wired before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        details.findViewById(R.id.toolbarShare).performClick();
        assertTrue(Loop.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.elrotro.appstore.pb.view.ShareDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        // The addShareInfo request is read only after the dialog shows, so it must have been
        // recorded by then.
        StandInServer.Received order = server.requests("/book/addShareInfo").get(0);
        assertEquals("1", order.params.get("type"));
        assertEquals("1", order.params.get("categoryType"));

        // ShareSDK answers after share() returns; the page hears it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // The toast text is the page's failure prefix followed by the share library's own message,
        // which shows the page received the error.
        assertTrue(Loop.until(() -> "分享失败：sharing to Wechat is not available".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void homeMoreOfThisWeeksTopicsOpensTheTopicList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView[] home = new RecyclerView[1];
        // More than five home rows are required before searching for the topic section.
        assertTrue(Loop.until(() -> (home[0] = main.findViewById(R.id.RecyclerView)) != null
                && home[0].getAdapter() != null && home[0].getAdapter().getItemCount() > 5));
        RecyclerView.Adapter adapter = home[0].getAdapter();
        // Each position is bound into a fresh holder, so rows off screen are reached too. The loop
        // taps the more button of the first row titled 本周专题 and stops.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(home[0], adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.titleText);
            if (title != null && "本周专题".contentEquals(title.getText())) {
                holder.itemView.findViewById(R.id.moreButton).performClick();
                break;
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        resolvedTo(next, MoreActivity.class);

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next).setup().get();
        // MoreActivity must show the section title and list exactly one topic.
        assertEquals("本周专题", ((TextView) more.findViewById(R.id.title)).getText().toString());
        RecyclerView list = more.findViewById(R.id.swipe_target);
        assertTrue(Loop.until(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void signedOutAnswerClosesTheHome() {
        // A result of -1 from the home request is expected to make MainActivity start MainActivity
        // again.
        server.answer("/book/findHomePageByPop", "{\"result\":-1,\"description\":\"请重新登录\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(Loop.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        resolvedTo(next[0], MainActivity.class);

        // The MainActivity built from that intent finishes at once, which closes the home.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void shareLinkOfAPageOpensTheShareDialog() {
        Intent link = linkOfAPage("http://127.0.0.1/pb/topic.html",
                "elrotro://com.elrotro.appstore.pb/share?shareType=1&title=%E7%BB%98%E6%9C%AC&shareUrl=http%3A%2F%2F127.0.0.1%2Fs", ShareActivity.class);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, link).setup().get();
        // ShareActivity shows its dialog during setup. A failed share through that target must
        // finish the activity and leave a toast.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wechatmoments).performClick();
        assertTrue(Loop.until(share::isFinishing));
        assertEquals("分享失敗：sharing to WechatMoments is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqServiceLinkOfAPageOpensTheServiceNumber() {
        // The percent-encoded qqsnurl is expected back decoded, as the data of the intent the
        // activity starts.
        Intent link = linkOfAPage("http://127.0.0.1/pb/topic.html",
                "elrotro://com.elrotro.appstore.pb/qq?qqsnurl=mqqapi%3A%2F%2Fcard%2Fshow_pslcard%3Fuin%3D123", PAQQServiceNumber.class);

        PAQQServiceNumber qq = Robolectric.buildActivity(PAQQServiceNumber.class, link).setup().get();
        assertEquals("mqqapi://card/show_pslcard?uin=123", shadowOf(qq).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeGivesThePreferencesOnlyToTheAppsOwnPages() throws Exception {
        WebView web = webViewOfAPage("http://127.0.0.1/pb/topic.html");
        // The bridge is fetched by its JavaScript name and its methods are called by reflection,
        // since its class is not referenced here.
        Object bridge = shadowOf(web).getJavascriptInterface("nativeAndroid");
        java.lang.reflect.Method getValue = bridge.getClass().getMethod("getValue", String.class, String.class);
        java.lang.reflect.Method putValue = bridge.getClass().getMethod("putValue", String.class, String.class, String.class);
        getValue.setAccessible(true);
        putValue.setAccessible(true);

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/pb/topic.html", null);
        assertEquals("tok42", getValue.invoke(bridge, "user", "token"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/page.html", null);
        assertEquals("", getValue.invoke(bridge, "user", "token"));
        assertEquals("false", putValue.invoke(bridge, SharedPrefs.SP_NAME, "SP_KEY_USER_TOKEN", "tok7"));
        assertEquals("tok42", SharedPrefs.getString(app, "SP_KEY_USER_TOKEN"));
    }

    @Test
    public void intentLinkOfAPageOpensItsActivityAndThePageStays() {
        WebView web = webViewOfAPage("http://127.0.0.1/pb/topic.html");
        // A true return tells the WebView not to load the intent: link, so the page stays. The
        // activity start is read from the application's shadow.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://com.elrotro.appstore.ma.action.more"));
        resolvedTo(shadowOf(app).getNextStartedActivity(), MoreActivity.class);
    }

    @Test
    public void landscapePageOpensInLandscape() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // launchLandscape only starts the page, so the orientation is checked on the activity
        // built from its intent.
        H5WebViewActivity.launchLandscape(main, "http://127.0.0.1/pb/topic.html");
        Intent next = shadowOf(main).getNextStartedActivity();
        resolvedTo(next, H5WebViewActivity.class);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, next).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void landscapePlayerOpensInLandscape() throws Exception {
        Intent intent = new Intent(app, PictureBookPlayActivityLandscape.class);
        intent.putExtra("url", "http://127.0.0.1/pb/501.html");
        PictureBookPlayActivityLandscape player = Robolectric.buildActivity(PictureBookPlayActivityLandscape.class, intent).setup().get();
        // the orientation the system gives the activity (Robolectric does not apply it itself)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                app.getPackageManager().getActivityInfo(player.getComponentName(), 0).screenOrientation);
    }

    /** Binds the item at position as the list shows it and taps it. */
    @SuppressWarnings("unchecked")
    static void clickItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created for the item's own view type and bound, so the tap reaches
        // whatever listener bindViewHolder attached, even for rows not on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    static WebView findWebView(android.app.Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search. It returns the view itself if it is a WebView, otherwise the first
     * WebView found in child order, or null when there is none.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent, checked to resolve (through the manifest) to the expected activity, and pointed at it. */
    static Intent resolvedTo(Intent next, Class<?> expected) {
        Application app = RuntimeEnvironment.getApplication();
        // resolveActivity matches the intent against the manifest. If nothing matches, info is
        // null and reading activityInfo throws NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        // Returns the same intent with its component set to the resolved class, so it can be
        // passed to buildActivity.
        return next.setClassName(app, info.activityInfo.name);
    }

    /** Opens an H5 page; its web view. */
    static WebView webViewOfAPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class);
        intent.putExtra("url", url);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
        WebView[] web = new WebView[1];
        // The web view is looked for inside Loop.until, because it may not be in the view tree
        // right after setup.
        assertTrue(Loop.until(() -> (web[0] = findWebView(page)) != null));
        return web[0];
    }

    /** Opens an H5 page and hands its web view a link, as a tap on it does; the intent that leaves, resolved to the expected activity. */
    static Intent linkOfAPage(String url, String link, Class<?> expected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebViewActivity.class);
        intent.putExtra("url", url);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
        WebView[] web = new WebView[1];
        assertTrue(Loop.until(() -> (web[0] = findWebView(page)) != null));
        // The link goes through the page's WebViewClient the way a tap would send it. Its return
        // value is ignored, and the start is read from the page's shadow.
        shadowOf(web[0]).getWebViewClient().shouldOverrideUrlLoading(web[0], link);
        return resolvedTo(shadowOf(page).getNextStartedActivity(), expected);
    }
}
