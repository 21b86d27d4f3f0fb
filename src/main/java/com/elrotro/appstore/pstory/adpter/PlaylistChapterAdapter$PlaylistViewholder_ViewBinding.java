/*
 * Binds the four views of a playlist chapter row (number, name, time and a free-chapter image)
 * into the PlaylistChapterAdapter holder's fields, and nulls them on unbind. ButterKnife creates
 * this binding for the holder so the adapter can write chapter data straight into those fields.
 */
package com.elrotro.appstore.pstory.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrotro.appstore.pstory.R;

public class PlaylistChapterAdapter$PlaylistViewholder_ViewBinding implements Unbinder {
  private PlaylistChapterAdapter.PlaylistViewholder holder;

  @UiThread
  public PlaylistChapterAdapter$PlaylistViewholder_ViewBinding(
      PlaylistChapterAdapter.PlaylistViewholder holder, View source) {
    this.holder = holder;

    holder.mChapterNumber = Utils.findRequiredViewAsType(source, R.id.txt_playlist_chapter_number, "field 'mChapterNumber'", TextView.class);
    holder.mChapterName = Utils.findRequiredViewAsType(source, R.id.txt_playlist_chapter_name, "field 'mChapterName'", TextView.class);
    holder.mChapterTime = Utils.findRequiredViewAsType(source, R.id.txt_playlist_chapter_time, "field 'mChapterTime'", TextView.class);
    // The free marker is an ImageView, unlike the three TextViews above, and the lookup fails if
    // the view with this id has any other type.
    holder.mChpterFreeLable = Utils.findRequiredViewAsType(source, R.id.img_playlist_chapter_free, "field 'mChpterFreeLable'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistChapterAdapter.PlaylistViewholder holder = this.holder;
    // Clearing the holder reference first makes a second unbind throw, so the fields are released
    // only once.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mChapterNumber = null;
    holder.mChapterName = null;
    holder.mChapterTime = null;
    holder.mChpterFreeLable = null;
  }
}
