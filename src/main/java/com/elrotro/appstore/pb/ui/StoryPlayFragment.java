/*
 * Full-screen player for MTPlayerManager's current track, showing title, cover, a blurred
 * background, lyrics, like count, download state and transport controls. It registers as a
 * Playback.Callback in onCreateView and unregisters in onDestroy. onPlaybackStatusChanged
 * refreshes the play/pause visuals and, when the player's track differs from the one held here,
 * swaps cover, title and lyrics. updatePosition drives the seek bar, time text and lyric
 * scrolling. Lyrics arrive asynchronously through LyricLoader and are matched by the MD5 of the
 * track's lyric address, so late results for an earlier track are dropped.
 */
package com.elrotro.appstore.pb.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.config.job.VoteBannerDetailJob;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.LyricLoader;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.appstore.pb.view.PlayBackground;
import com.elrotro.appstore.pb.view.PlayListDialog;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.File;
import java.util.UUID;

import me.wcy.lrcview.LrcView;

/**
 * 绘本信息展示页
 */

public class StoryPlayFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, LyricLoader.LyricListener, Playback.Callback {

    AppCompatSeekBar seekBar;
    AppCompatImageView controlButton;
    View controlLayout;
    AppCompatTextView timeText;
    View coverLayout;
    View rootView;
    View discView;
    SimpleDraweeView coverImage;

    CoverRotator coverRotator;
    PlayBackground background;
    /**
     * Track currently displayed; null when the player had no current track.
     * onPlaybackStatusChanged replaces it when the player moves to another track.
     */
    volatile Track track;
    LrcView lrcView;
    AppCompatTextView titleText;
    LinearLayout starLayout;
    DownloadView downloadView;

    /**
     * 封面持续旋转
     */
    public static class CoverRotator {
        View view;

        /**
         * Adds 1 degree every 15 ms, about 67 degrees a second or one turn in roughly 5.4 s. It
         * re-posts itself on the view until stop() removes it.
         */
        Runnable rotateRunnable = new Runnable() {
            @Override
            public void run() {
                view.setRotation(view.getRotation() + 1);
                view.postDelayed(this, 15);
            }
        };

        public CoverRotator(View view) {
            this.view = view;
        }

        public void start() {
            // Removing before posting keeps repeated start() calls from running two loops, which
            // would double the speed.
            view.removeCallbacks(rotateRunnable);
            view.postDelayed(rotateRunnable, 0);
        }

        public void stop() {
            view.removeCallbacks(rotateRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built once and reused on later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_story_play_new, container, false);
            background = rootView.findViewById(R.id.background);
            coverImage = rootView.findViewById(R.id.cover);
            titleText = rootView.findViewById(R.id.nameText);
            seekBar = rootView.findViewById(R.id.audioSeekBar);
            controlLayout = rootView.findViewById(R.id.playControlLayout);

            timeText = rootView.findViewById(R.id.timeText);
            discView = rootView.findViewById(R.id.machinePlay);
            lrcView = rootView.findViewById(R.id.LrcView);
            coverLayout = rootView.findViewById(R.id.coverLayout);
            coverRotator = new CoverRotator(coverLayout);
            track = MTPlayerManager.getInstance(AppContext.context).getCurTack();
            downloadView = rootView.findViewById(R.id.DownloadView);

            lrcView.setCurrentColor(Color.parseColor("#ffff701c"));
            if (track != null) {
                titleText.setText(track.getClass_name());
                lrcView.setLabel("歌词加载...");
                // getScreen is the lyric address; the result comes back through onLyricLoaded or
                // onLyricError on this fragment.
                LyricLoader.getInstance(AppContext.context).getLyric(track.getScreen(), this);
            } else {
                lrcView.setLabel("没有歌词...");
            }

            if (track != null) {
                coverImage.setImageURI(track.getClass_cover());
                loadBlurBackground(background, track.getClass_cover());
            }
            // Registered here but removed only in onDestroy, together with the lyric listener.
            MTPlayerManager.getInstance(AppContext.context).addCallbacks(this);

            controlButton = rootView.findViewById(R.id.controlButton);
            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by comparing the player status with PlaybackState.STATE_PLAYING; any
                    // other status counts as paused.
                    if (MTPlayerManager.getInstance(AppContext.context).getStatus() == PlaybackState.STATE_PLAYING) {
                        MTPlayerManager.getInstance(AppContext.context).pause();
                    } else {
                        MTPlayerManager.getInstance(AppContext.context).play();
                    }
                }
            });
            rootView.findViewById(R.id.playModeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new PlayListDialog(getActivity()

                    ).

                            show();
                }
            });


            seekBar.setOnSeekBarChangeListener(this);

            controlLayout.findViewById(R.id.nextButton).

                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MTPlayerManager.getInstance(AppContext.context).playNext();
                        }
                    });
            controlLayout.findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTPlayerManager.getInstance(AppContext.context).playPre();
                }
            });

            starLayout = rootView.findViewById(R.id.starButton);

            // Both update methods accept a null track and then show a neutral state.
            updateStarView(track);
            updateDownloadView(track);
        }

        return rootView;
    }

    /**
     * Only attached while the track is not voted. It marks the track voted and bumps the count
     * locally before redrawing, and the redraw removes this listener, so a second tap cannot vote
     * again.
     */
    final View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likeTrack();
            track.setVoted(true);
            track.setPointPraise(track.getPointPraise() + 1);
            updateStarView(track);
        }
    };

    void likeTrack() {
        // Queues the vote in the background with the track's banner type, class id and the user id
        // stored in shared prefs.
        JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerDetailJob(track.getBannerType(), track.getClass_id(), SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
    }

    void updateStarView(Track track) {
        // A null track shows the pressed icon, no count and no click listener.
        starLayout.findViewById(R.id.icon).setBackgroundResource(track == null || track.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor);
        ((AppCompatTextView) starLayout.findViewById(R.id.starText)).setText(track == null ? null : track.getPointPraise() + "");
        starLayout.setOnClickListener(track != null && !track.isVoted() ? likeListener : null);
    }

    void updateDownloadView(Track track) {
        // The view is reused across tracks, so it is reset to status 1 with no listener before the
        // current track's state is applied.
        downloadView.notifyStatus(1);
        downloadView.setOnClickListener(null);
        if (track != null) {
            downloadView.setTag(track.getClass_id());
            // Tracks whose class id is in the downloaded-story map show status 8.
            if (StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM().containsKey(track.getClass_id())) {
                downloadView.notifyStatus(8);
            }
            // The view's tag is the class id; an existing download under that tag is bound so the
            // view follows its progress.
            Download d = (Download) MTDownloadManager.getInstance(AppContext.context).find(downloadView.getTag());
            if (d != null) {
                d.bindView(downloadView);
            }
            // Only tracks not yet downloaded get a click handler. The first tap creates and queues
            // a Download bound to this view; a tap while one exists cancels it by tag.
            if (!StoryContentProviderMapper.getInstance(AppContext.context).getDownloadStoryM().containsKey(track.getClass_id())) {
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Download d = (Download) MTDownloadManager.getInstance(AppContext.context).find(v.getTag());
                        if (d == null) {
                            d = new Download();
                            d.setTrack(track);
                            d.setBeginStatus(1);
                            d.setTag(track.getClass_id());
                            d.setUrl(track.getUrl());
                            d.bindView(downloadView);
                            MTDownloadManager.getInstance(AppContext.context).putDownload(d);
                        } else {
                            MTDownloadManager.getInstance(AppContext.context).cancelByTag(v.getTag());
                        }
                    }
                });
            }
        } else {
            downloadView.setOnClickListener(null);
            // With no track, the tag is a random string rather than a track id.
            downloadView.setTag(UUID.randomUUID().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player may have changed state while the fragment was hidden, so the controls are
        // redrawn on each resume.
        updatePlayState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MTPlayerManager.getInstance(AppContext.context).removeCallbacks(this);
        LyricLoader.getInstance(AppContext.context).removeListener(this);
    }

    public static void loadBlurBackground(final PlayBackground imageView, final String url) {
        // The view's tag holds the URL of the last blurred image, so the same cover is not fetched
        // again. The tag is set only on success, so a failed load is retried on the next call.
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            // The image is decoded at 120x120 and then blurred by Fresco's BlurPostProcessor with
            // radius 10 and 3 iterations; the small size keeps the blur cheap.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new BlurPostProcessor(10, AppContext.context, 3))
                    .setResizeOptions(ResizeOptions.forDimensions(120, 120))
                    .build();
            ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    imagePipeline.fetchDecodedImage(imageRequest, null);

            // The subscriber runs on the UI thread, so it can touch the view directly. On failure
            // the previous background and tag stay.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(url);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

    }

    @Override
    public void onLyricError(Exception e) {
        if (lrcView != null) {
            lrcView.setLabel("没找到歌词...");
        }
    }

    @Override
    public void onLyricLoaded(File file) {
        if (lrcView != null) {
            if (track != null && !TextUtils.isEmpty(track.getScreen())) {
                // 歌词文件以地址的 MD5 命名，只加载当前曲目的歌词
                if (MD5Utils.MD5(track.getScreen()).equals(file.getName())) {
                    lrcView.loadLrc(file);
                }
            }
        }
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    void updatePlayState() {
        // When playing, the cover starts spinning and the disc arm swings from -30 to 0 degrees
        // over 500 ms. When not playing, the cover stops and the arm swings back from 0 to -30
        // degrees. clearAnimation lets the new swing start from its own start angle, and fillAfter
        // keeps the final angle. The pivot is given as fractions of the view's size.
        if (MTPlayerManager.getInstance(AppContext.context).getStatus() == PlaybackState.STATE_PLAYING) {
            controlButton.setImageResource(com.elrotro.media.R.drawable.ic_play_v);
            coverRotator.start();
            discView.clearAnimation();

            RotateAnimation rotate = new RotateAnimation(-30, 0, Animation.RELATIVE_TO_SELF, 0.23809524f, Animation.RELATIVE_TO_SELF, 0.20576131f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            discView.startAnimation(rotate);
        } else {
            controlButton.setImageResource(com.elrotro.media.R.drawable.ic_pause);
            coverRotator.stop();
            discView.clearAnimation();
            RotateAnimation rotate = new RotateAnimation(0, -30, Animation.RELATIVE_TO_SELF, 0.23809524f, Animation.RELATIVE_TO_SELF, 0.20576131f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            discView.startAnimation(rotate);
        }
    }

    @Override
    public void onPlaybackStatusChanged(String mediaId, int s) {
        updatePlayState();
        // Reads the player's current track into a local that shadows the field, so the two can be
        // compared below.
        Track track = MTPlayerManager.getInstance(AppContext.context).getCurTack();
        if (track != null) {
            // Every status change queues a VoteBannerDetailJob for the player's current track, the
            // same job likeTrack sends.
            JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new VoteBannerDetailJob(track.getBannerType(), track.getClass_id(), SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID")));
        }
        // Title, cover, background and lyrics are reloaded only when the player's track differs
        // from the displayed one; pause and resume on the same track skip this.
        if (track != null && (this.track == null || !track.equals(this.track))) {
            this.track = track;
            titleText.setText(this.track.getClass_name());
            coverImage.setImageURI(track.getClass_cover());
            loadBlurBackground(background, track.getClass_cover());
            lrcView.setLabel("歌词加载...");
            lrcView.setTag(this.track);
            LyricLoader.getInstance(AppContext.context).getLyric(this.track.getScreen(), this);
        }
        // Star and download state are redrawn on every status change, even when the track is
        // unchanged.
        updateStarView(this.track);
        updateDownloadView(this.track);
    }

    @Override
    public void updatePosition(int position, int duration) {
        // Position and duration come from the player and go straight into the seek bar and the
        // lyric view.
        seekBar.setProgress(position);
        seekBar.setMax(duration);
        lrcView.updateTime(position);
        timeText.setText(com.elrotro.media.utils.TextUtils.convertTimeMillis(position) + " / " + com.elrotro.media.utils.TextUtils.convertTimeMillis(duration));
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the user releases the thumb; onProgressChanged does nothing, so dragging
        // does not seek continuously.
        MTPlayerManager.getInstance(getActivity().getApplication()).seekTo(seekBar.getProgress());
    }

    @Override
    public void playModeChanged(int mode) {

    }

    @Override
    public void timedOffChanged(int timedOff, int left) {

    }
}
