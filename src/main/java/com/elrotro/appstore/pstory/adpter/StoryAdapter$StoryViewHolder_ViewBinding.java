/*
 * Looks up the two views of a story list row by id and stores them in the holder's fields, and
 * clears them again on unbind.
 */
package com.elrotro.appstore.pstory.adpter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pstory.R;

public class StoryAdapter$StoryViewHolder_ViewBinding implements Unbinder {
  private StoryAdapter.StoryViewHolder target;

  public StoryAdapter$StoryViewHolder_ViewBinding(StoryAdapter.StoryViewHolder target,
      View source) {
    this.target = target;

    target.mStoryCover = Utils.findRequiredViewAsType(source, R.id.img_item_story_cover, "field 'mStoryCover'", SimpleDraweeView.class);
    target.mStoryName = Utils.findRequiredViewAsType(source, R.id.txt_item_story_name, "field 'mStoryName'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryAdapter.StoryViewHolder target = this.target;
    // The first unbind nulls the target reference, so a second unbind throws here instead of
    // clearing the holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoryCover = null;
    target.mStoryName = null;
  }
}
