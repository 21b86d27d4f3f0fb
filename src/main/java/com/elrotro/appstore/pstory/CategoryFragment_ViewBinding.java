/*
 * Binds a CategoryFragment to its layout. It finds the pager, three status images and two page
 * buttons by id, stores them in the fragment's fields, and attaches debounced click listeners that
 * call netRefresh, refresh, pageNextClick and pagePreviousClick. unbind nulls those fields,
 * removes the four listeners and may run only once.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CategoryFragment_ViewBinding implements Unbinder {
    /**
     * The four clicked views are kept separately because unbind clears the fragment's fields
     * before it removes their listeners.
     */
    private CategoryFragment target;
    private View netDisconnectView;
    private View getFailedView;
    private View pageNextView;
    private View pagePreviousView;

    public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
        this.target = target;

        View view;
        target.mVpCategoryList = Utils.findRequiredViewAsType(source, R.id.vp_fragment_category_list, "field 'mVpCategoryList'", ViewPager.class);
        // A view that is both a field and a click target is looked up once with findRequiredView
        // and then cast to the field type, so the field and the listener share the same instance.
        view = Utils.findRequiredView(source, R.id.img_net_disconnect, "field 'mImgNetDisconnect' and method 'netRefresh'");
        target.mImgNetDisconnect = Utils.castView(view, R.id.img_net_disconnect, "field 'mImgNetDisconnect'", ImageView.class);
        netDisconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.netRefresh();
            }
        });
        // The loading image is only a field, so it gets no listener.
        target.mImgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'mImgLoading'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.img_get_failed, "field 'mImgGetFailed' and method 'refresh'");
        target.mImgGetFailed = Utils.castView(view, R.id.img_get_failed, "field 'mImgGetFailed'", ImageView.class);
        getFailedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refresh();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fragment_page_next, "field 'mbtnPageNext' and method 'pageNextClick'");
        target.mbtnPageNext = Utils.castView(view, R.id.btn_fragment_page_next, "field 'mbtnPageNext'", ImageButton.class);
        pageNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam converts the clicked view to ImageButton for the handler's parameter
                // and throws a descriptive exception if the type does not match.
                target.pageNextClick(Utils.castParam(v, "doClick", 0, "pageNextClick", 0, ImageButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fragment_page_previous, "field 'mbtnPagePre' and method 'pagePreviousClick'");
        target.mbtnPagePre = Utils.castView(view, R.id.btn_fragment_page_previous, "field 'mbtnPagePre'", ImageButton.class);
        pagePreviousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pagePreviousClick(Utils.castParam(v, "doClick", 0, "pagePreviousClick", 0, ImageButton.class));
            }
        });
    }

    @Override
    public void unbind() {
        CategoryFragment target = this.target;
        // target is read into a local and cleared before the fields are nulled, so a second call
        // throws at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVpCategoryList = null;
        target.mImgNetDisconnect = null;
        target.mImgLoading = null;
        target.mImgGetFailed = null;
        target.mbtnPageNext = null;
        target.mbtnPagePre = null;

        // Removing the listeners drops the references to the fragment that these views hold.
        netDisconnectView.setOnClickListener(null);
        netDisconnectView = null;
        getFailedView.setOnClickListener(null);
        getFailedView = null;
        pageNextView.setOnClickListener(null);
        pageNextView = null;
        pagePreviousView.setOnClickListener(null);
        pagePreviousView = null;
    }
}
