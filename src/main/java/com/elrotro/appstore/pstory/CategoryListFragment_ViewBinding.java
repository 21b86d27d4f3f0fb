/*
 * Assigns CategoryListFragment's two view fields from views found by id in the inflated layout,
 * and sets them back to null on unbind.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CategoryListFragment_ViewBinding implements Unbinder {
  private CategoryListFragment target;

  public CategoryListFragment_ViewBinding(CategoryListFragment target, View source) {
    this.target = target;

    // Fails if the id is absent or the view has another type, naming the field in the message.
    target.mRcvCategoryFirstLevel = Utils.findRequiredViewAsType(source, R.id.rcv_category_list, "field 'mRcvCategoryFirstLevel'", RecyclerView.class);
    target.mCategoryName = Utils.findRequiredViewAsType(source, R.id.txt_category_name_first_level, "field 'mCategoryName'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoryListFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvCategoryFirstLevel = null;
    target.mCategoryName = null;
  }
}
