/*
 * Looks up the four views of a free or bought chapter row by id, namely the name, the play button,
 * the chapter number and the duration, and stores them in the holder's fields. unbind clears all
 * four fields and drops the target reference.
 */
package com.elrotro.appstore.pstory.adpter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrotro.appstore.pstory.R;

public class StoryDetailsAdapter$StoryChapterFreeViewHolder_ViewBinding implements Unbinder {
  private StoryDetailsAdapter.StoryChapterFreeViewHolder target;

  public StoryDetailsAdapter$StoryChapterFreeViewHolder_ViewBinding(StoryDetailsAdapter.StoryChapterFreeViewHolder target,
      View source) {
    this.target = target;

    target.mChapterFreeName = Utils.findRequiredViewAsType(source, R.id.txt_story_chapter_free_name, "field 'mChapterFreeName'", TextView.class);
    target.mPlayControl = Utils.findRequiredViewAsType(source, R.id.btn_story_play_control, "field 'mPlayControl'", ImageButton.class);
    target.mChapterNum = Utils.findRequiredViewAsType(source, R.id.txt_story_chapter_num, "field 'mChapterNum'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.txt_story_duration, "field 'mDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryDetailsAdapter.StoryChapterFreeViewHolder target = this.target;
    // The target is nulled on the first unbind, so calling unbind a second time throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChapterFreeName = null;
    target.mPlayControl = null;
    target.mChapterNum = null;
    target.mDuration = null;
  }
}
