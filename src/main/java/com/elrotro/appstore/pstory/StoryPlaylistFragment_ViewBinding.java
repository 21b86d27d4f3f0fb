/*
 * Binds the fragment's RecyclerView field to the view in the inflated playlist layout and sets it
 * back to null on unbind.
 */
package com.elrotro.appstore.pstory;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StoryPlaylistFragment_ViewBinding implements Unbinder {
  private StoryPlaylistFragment fragment;

  @UiThread
  public StoryPlaylistFragment_ViewBinding(StoryPlaylistFragment fragment, View source) {
    this.fragment = fragment;

    // Fails at bind time if the layout has no view with this id or if that view is not a
    // RecyclerView.
    fragment.mRcvPlaylist = Utils.findRequiredViewAsType(source, R.id.rcv_story_playlist, "field 'mRcvPlaylist'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryPlaylistFragment fragment = this.fragment;
    // Dropping the fragment reference first makes a second unbind throw, so each binding can be
    // released only once.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mRcvPlaylist = null;
  }
}
