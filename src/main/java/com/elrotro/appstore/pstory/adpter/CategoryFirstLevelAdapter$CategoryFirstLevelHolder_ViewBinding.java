/*
 * Fills the first-level category holder's name TextView from its item layout when ButterKnife
 * binds the holder, and clears that field again on unbind.
 */
package com.elrotro.appstore.pstory.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrotro.appstore.pstory.R;

public class CategoryFirstLevelAdapter$CategoryFirstLevelHolder_ViewBinding implements Unbinder {
  private CategoryFirstLevelAdapter.CategoryFirstLevelHolder holder;

  @UiThread
  public CategoryFirstLevelAdapter$CategoryFirstLevelHolder_ViewBinding(
      CategoryFirstLevelAdapter.CategoryFirstLevelHolder holder, View source) {
    this.holder = holder;

    // Requires a TextView with this id in the item layout, and binding fails if it is missing.
    holder.mFirstLevelName = Utils.findRequiredViewAsType(source, R.id.txt_category_first_level_name, "field 'mFirstLevelName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFirstLevelAdapter.CategoryFirstLevelHolder holder = this.holder;
    // Nulling the holder reference first means a second unbind throws rather than repeating the
    // cleanup.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mFirstLevelName = null;
  }
}
