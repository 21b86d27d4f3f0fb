/*
 * Connects StoryPlayActivity's annotated fields and handlers to its layout. Each view is looked up
 * in the source view, which defaults to the window's decor view, and cast to the field's type. The
 * state checkbox forwards check changes to playClicked, and four buttons forward clicks through
 * debouncing listeners. unbind clears every field and listener once and throws on any later call.
 */
package com.elrotro.appstore.pstory;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class StoryPlayActivity_ViewBinding implements Unbinder {
  private StoryPlayActivity target;

  /**
   * Views are kept so unbind can detach their listeners.
   */
  private View playButton;

  private View backButton;

  private View playlistButton;

  private View backwardButton;

  private View fastForwardButton;

  public StoryPlayActivity_ViewBinding(StoryPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StoryPlayActivity_ViewBinding(final StoryPlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type, and the message
    // names the field.
    target.mStoryCover = Utils.findRequiredViewAsType(source, R.id.img_story_cover, "field 'mStoryCover'", SimpleDraweeView.class);
    target.mStoryListener = Utils.findRequiredViewAsType(source, R.id.txt_story_listener, "field 'mStoryListener'", TextView.class);
    target.mStoryChapterName = Utils.findRequiredViewAsType(source, R.id.txt_story_play_chapter_name, "field 'mStoryChapterName'", TextView.class);
    target.mChapterDescribe = Utils.findRequiredViewAsType(source, R.id.txt_story_play_chapter_describe, "field 'mChapterDescribe'", TextView.class);
    target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_story_play, "field 'mPlayProgressBar'", ProgressBar.class);
    // One view serves as both the mBtnPlayPause field and the source for playClicked.
    view = Utils.findRequiredView(source, R.id.btn_story_play_state, "field 'mBtnPlayPause' and method 'playClicked'");
    target.mBtnPlayPause = Utils.castView(view, R.id.btn_story_play_state, "field 'mBtnPlayPause'", CheckBox.class);
    playButton = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.playClicked(Utils.castParam(buttonView, "onCheckedChanged", 0, "playClicked", 0, CheckBox.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_story_play_back, "field 'mBack' and method 'StoryPlayBackClick'");
    target.mBack = Utils.castView(view, R.id.btn_story_play_back, "field 'mBack'", ImageButton.class);
    backButton = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.StoryPlayBackClick();
      }
    });
    // This button and the two seek buttons have no field, only a click handler.
    view = Utils.findRequiredView(source, R.id.btn_story_play_playlist, "method 'playlistClicked'");
    playlistButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playlistClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_story_play_backward, "method 'backwardClicked'");
    backwardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_story_play_fast_forward, "method 'fastforwardClicked'");
    fastForwardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fastforwardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StoryPlayActivity target = this.target;
    // Nulling target makes a second unbind throw instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoryCover = null;
    target.mStoryListener = null;
    target.mStoryChapterName = null;
    target.mChapterDescribe = null;
    target.mPlayProgressBar = null;
    target.mBtnPlayPause = null;
    target.mBack = null;

    ((CompoundButton) playButton).setOnCheckedChangeListener(null);
    playButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    playlistButton.setOnClickListener(null);
    playlistButton = null;
    backwardButton.setOnClickListener(null);
    backwardButton = null;
    fastForwardButton.setOnClickListener(null);
    fastForwardButton = null;
  }
}
