package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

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

        clickItem(list, list.getAdapter().getItemCount() - 2);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PictureBookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").contains("detailId=501"));
        // the book not bought (502) is offered in the shop, not opened
        clickItem(list, list.getAdapter().getItemCount() - 1);
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url").contains("skuConfId=3"));

        PictureBookPlayActivity player = Robolectric.buildActivity(PictureBookPlayActivity.class, play).setup().get();
        assertTrue(Loop.until(() -> {
            WebView web = findWebView(player);
            return web != null && shadowOf(web).getLastLoadedUrl() != null
                    && shadowOf(web).getLastLoadedUrl().contains("/pb/501.html");
        }));
    }

    @Test
    public void shareOfTheDetailsCreatesAShareCodeAndOpensTheShareDialog() {
        CategoryBean category = new CategoryBean();
        category.setTitle("绘本故事");
        category.setSortNo(1);
        category.setBannerType(1);
        Intent intent = new Intent(app, PictureBookDetailsActivity.class);
        intent.putExtra("bean", category);
        PictureBookDetailsActivity details = Robolectric.buildActivity(PictureBookDetailsActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.RecyclerView);
        assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        details.findViewById(R.id.toolbarShare).performClick();
        assertTrue(Loop.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.elrotro.appstore.pb.view.ShareDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        StandInServer.Received order = server.requests("/book/addShareInfo").get(0);
        assertEquals("1", order.params.get("type"));
        assertEquals("1", order.params.get("categoryType"));
    }

    @Test
    public void landscapePageOpensInLandscape() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        H5WebViewActivity.launchLandscape(main, "http://127.0.0.1/pb/topic.html");
        Intent next = shadowOf(main).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(H5WebViewActivity.class.getName(), info.activityInfo.name);
        next.setClassName(app, info.activityInfo.name);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, next).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    /** Binds the item at position as the list shows it and taps it. */
    @SuppressWarnings("unchecked")
    static void clickItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    static WebView findWebView(android.app.Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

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
}
