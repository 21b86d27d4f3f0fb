/*
 * Attaches click listeners to three buttons inside the view given as source and sends each click
 * to a MineFragment handler, passing the clicked view cast to ImageButton. No fields of the
 * fragment are set, only listeners. There is no one-argument constructor, so the caller must
 * supply the fragment's root view. unbind detaches all three listeners and throws if it is called
 * again.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View viewBtnMineOrders;

  private View viewBtnMineBuyed;

  private View viewBtnMineDownload;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_mine_orders, "method 'onordersBtnClicked'");
    viewBtnMineOrders = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to ImageButton and throws, naming the handler, if it is
        // another type.
        target.onordersBtnClicked(Utils.castParam(v, "doClick", 0, "onordersBtnClicked", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine_buyed, "method 'onbuyedBtnClicked'");
    viewBtnMineBuyed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbuyedBtnClicked(Utils.castParam(v, "doClick", 0, "onbuyedBtnClicked", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine_download, "method 'ondownloadBtnClicked'");
    viewBtnMineDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ondownloadBtnClicked(Utils.castParam(v, "doClick", 0, "ondownloadBtnClicked", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    // The target field itself is checked and cleared, so a second unbind fails here before
    // touching the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBtnMineOrders.setOnClickListener(null);
    viewBtnMineOrders = null;
    viewBtnMineBuyed.setOnClickListener(null);
    viewBtnMineBuyed = null;
    viewBtnMineDownload.setOnClickListener(null);
    viewBtnMineDownload = null;
  }
}
