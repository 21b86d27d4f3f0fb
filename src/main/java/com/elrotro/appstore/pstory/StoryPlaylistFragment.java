/*
 * Shows a story's chapter list as a dialog docked to the right edge of the screen. newInstance
 * stores the StoryListBean in the arguments, onCreate reads it back and takes its audio list as
 * the chapters, onCreateView binds the RecyclerView, and onResume attaches a
 * PlaylistChapterAdapter to it. A tapped chapter that is free or bought is passed to the
 * OnChapterSelectListener, while any other chapter opens BuyActivity, and the dialog closes in
 * both cases. updateChapters lets the host replace the list while the dialog is showing.
 */
package com.elrotro.appstore.pstory;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.adpter.PlaylistChapterAdapter;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.media.Track;

import java.util.ArrayList;
import java.util.List;

public class StoryPlaylistFragment extends DialogFragment implements PlaylistChapterAdapter.OnChapterClickListener {

    private static final String TAG = StoryPlaylistFragment.class.getSimpleName();
    @BindView(R.id.rcv_story_playlist)
    RecyclerView mRcvPlaylist;
    private List<StoryChapterBean> chapters = new ArrayList<>();
    private StoryListBean storyList;
    /**
     * Used in onChapterClick without a null check, so setListener must be called before the user
     * can tap a playable chapter.
     */
    public OnChapterSelectListener listener;
    private PlaylistChapterAdapter adapter;
    private Unbinder unbinder;

    /**
     * The key "play_list" must match the one read in onCreate, and the fragment should be created
     * here so that getArguments is not null there.
     */
    public static StoryPlaylistFragment newInstance(StoryListBean storyList) {
        StoryPlaylistFragment fragment = new StoryPlaylistFragment();
        Bundle args = new Bundle();
        args.putParcelable("play_list", storyList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storyList = (StoryListBean) getArguments().get("play_list");
        // The chapters field now refers to the bean's own audio list, not to the empty list
        // created in its declaration.
        chapters = storyList.getAudioList();
        Log.i(TAG, "onCreate        mAudioList  " + chapters.size());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pstory_fragment_story_playlist, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.color_transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Docks the dialog to the right side, vertically centred, with a fixed width and the full
        // screen height, over a transparent window background.
        windowParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // getDimension returns pixels as a float, and the cast drops the fraction, for example
        // 360.75 becomes 360.
        windowParams.width = (int) getContext().getResources().getDimension(R.dimen.fragment_playlist_width);
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume, so the list shown after returning to the dialog
        // reflects the current contents of chapters.
        adapter = new PlaylistChapterAdapter(chapters, getContext(), this);
        mRcvPlaylist.setAdapter(adapter);
        mRcvPlaylist.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onChapterClick(StoryChapterBean chapter) {
        // A flag value of exactly 1 marks a chapter as free or bought, and any other value sends
        // the user to the purchase screen.
        if (chapter.getFree() == 1 || chapter.getBuyed() == 1) {
            // List.indexOf finds the first equal element and returns -1 when the chapter is not in
            // the list.
            listener.onChapterSelected(chapters.indexOf(chapter), chapter);
        } else {
            Intent intent = new Intent(getActivity(), BuyActivity.class);
            // BuyActivity receives the whole story list under "goods", not the single chapter that
            // was tapped.
            intent.putExtra("goods", storyList);
            startActivity(intent);
        }
        // Runs after either branch, so the playlist also closes when the purchase screen opens.
        dismiss();
    }

    public void updateChapters(Track track, List<StoryChapterBean> chapterList) {
        // The fragment's list is refilled in place rather than replaced, and the adapter is
        // refreshed only if onResume has already created it.
        chapters.clear();
        chapters.addAll(chapterList);
        if (adapter != null) {
            adapter.refresh(track, chapterList);
        }
    }

    public void setListener(OnChapterSelectListener listener) {
        this.listener = listener;
    }

    public interface OnChapterSelectListener {
        void onChapterSelected(int index, StoryChapterBean storyChapterBean);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause           ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop           ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach           ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound RecyclerView field; unbinder is set in onCreateView, so this relies on
        // that method having run.
        unbinder.unbind();
        Log.i(TAG, "onDestroyView           ");
    }
}
