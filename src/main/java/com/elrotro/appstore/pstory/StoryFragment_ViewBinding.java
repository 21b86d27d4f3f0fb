/*
 * Connects StoryFragment to its inflated layout: finds each required view by id, assigns it to the
 * fragment's fields, and attaches click listeners that call the fragment's handler methods. The
 * clickable views are kept in fields so that unbind can remove their listeners and drop every view
 * reference. unbind can run only once per binding, because it nulls target and a second call
 * throws.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoryFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already cleared.
   */
  private StoryFragment target;

  /**
   * Each of the four clickable views is kept here only so unbind can detach its listener.
   */
  private View netDisconnectView;

  private View getFailedView;

  private View pagePreView;

  private View pageNextView;

  public StoryFragment_ViewBinding(final StoryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, including the quoted description, if
    // the id is missing or the view is the wrong type.
    target.mRcvStory = Utils.findRequiredViewAsType(source, R.id.rcv_story, "field 'mRcvStory'", RecyclerView.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.txt_page_current_index, "field 'mPageIndicator'", TextView.class);
    target.mTxtPageSize = Utils.findRequiredViewAsType(source, R.id.txt_page_total, "field 'mTxtPageSize'", TextView.class);
    // The same view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.img_net_disconnect, "field 'mImgNetDisconnect' and method 'netRefresh'");
    target.mImgNetDisconnect = Utils.castView(view, R.id.img_net_disconnect, "field 'mImgNetDisconnect'", ImageView.class);
    netDisconnectView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous click has finished
    // posting.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.netRefresh();
      }
    });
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
    view = Utils.findRequiredView(source, R.id.img_page_pre, "method 'pagePreClicked'");
    pagePreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The clicked view is cast to ImageView to match the handler's parameter type.
        target.pagePreClicked(Utils.castParam(view, "doClick", 0, "pagePreClicked", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.img_page_next, "method 'pageNextClicked'");
    pageNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.pageNextClicked(Utils.castParam(view, "doClick", 0, "pageNextClicked", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    StoryFragment target = this.target;
    // A second call reaches this check because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvStory = null;
    target.mPageIndicator = null;
    target.mTxtPageSize = null;
    target.mImgNetDisconnect = null;
    target.mImgLoading = null;
    target.mImgGetFailed = null;

    // Removing the listeners stops the views from keeping the fragment reachable through its
    // handler methods.
    netDisconnectView.setOnClickListener(null);
    netDisconnectView = null;
    getFailedView.setOnClickListener(null);
    getFailedView = null;
    pagePreView.setOnClickListener(null);
    pagePreView = null;
    pageNextView.setOnClickListener(null);
    pageNextView = null;
  }
}
