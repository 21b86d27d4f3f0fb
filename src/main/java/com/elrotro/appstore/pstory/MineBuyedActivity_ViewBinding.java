/*
 * Binds MineBuyedActivity's back button. It finds the button in the decor view, stores it as
 * mbtnBack and sends debounced clicks to backClick. unbind clears the field and detaches the
 * listener; calling it a second time throws IllegalStateException.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MineBuyedActivity_ViewBinding implements Unbinder {
  private MineBuyedActivity target;

  private View viewBtnMineBuyedBack;

  public MineBuyedActivity_ViewBinding(MineBuyedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and castView throw if the id is absent or the view is not an ImageButton.
   */
  public MineBuyedActivity_ViewBinding(final MineBuyedActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_mine_buyed_back, "field 'mbtnBack' and method 'backClick'");
    target.mbtnBack = Utils.castView(view, R.id.btn_mine_buyed_back, "field 'mbtnBack'", ImageButton.class);
    viewBtnMineBuyedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick();
      }
    });
  }

  @Override
  public void unbind() {
    MineBuyedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mbtnBack = null;

    // Detaching the listener stops the button from keeping the activity reachable.
    viewBtnMineBuyedBack.setOnClickListener(null);
    viewBtnMineBuyedBack = null;
  }
}
