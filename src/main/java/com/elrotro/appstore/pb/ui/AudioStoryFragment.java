package com.elrotro.appstore.pb.ui;

/**
 * The "whispers / good-night stories" tab of {@link PlayActivity}: the audio story
 * player of {@link StoryPlayFragment} (the tab opened while a story plays).
 */
public class AudioStoryFragment extends StoryPlayFragment {
}
