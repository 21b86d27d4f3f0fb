/*
 * Plays the chapters of an audio story through the shared MTPlayerManager and shows the cover,
 * chapter name, description and a 0–100 progress bar. With intent extras, it reads the story bean
 * and starting index, requests play URLs with a signed call and hands the built track queue to the
 * player. Without extras, it rebuilds the story and chapter beans from the player's current queue.
 * A track whose URL is null pauses playback and opens the purchase dialog. Player callbacks drive
 * the progress bar and the play checkbox, and completion is posted to a handler so the playlist is
 * refreshed on the main thread.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.appstore.pstory.bean.StoryPlayBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.network.OpenApiClient;
import com.elrotro.media.Track;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 播放页
 */
public class StoryPlayActivity extends AppCompatActivity implements
        BuyDialogFragment.BuyDialogListener, StoryPlaylistFragment.OnChapterSelectListener, Playback.Callback {
    private static final String TAG = StoryPlayActivity.class.getSimpleName();
    @BindView(R.id.img_story_cover)
    SimpleDraweeView mStoryCover;
    @BindView(R.id.txt_story_listener)
    TextView mStoryListener;
    @BindView(R.id.txt_story_play_chapter_name)
    TextView mStoryChapterName;
    @BindView(R.id.txt_story_play_chapter_describe)
    TextView mChapterDescribe;
    @BindView(R.id.pb_story_play)
    ProgressBar mPlayProgressBar;
    @BindView(R.id.btn_story_play_state)
    CheckBox mBtnPlayPause;
    @BindView(R.id.btn_story_play_back)
    ImageButton mBack;
    private BuyDialogFragment buyDialog;
    StoryPlaylistFragment playlistFragment;
    FragmentManager fragmentManager;
    private MTPlayerManager playerManager;
    /**
     * Index of the chapter to play, both in the chapter list and in the track queue; it comes from
     * the "play_index" extra or from the current track's position in the player queue.
     */
    private int playingIndex = 0;
    private StoryListBean storyListBean;
    private StoryPlayBean.DataBean.AudiosBean curAudio;
    private List<StoryPlayBean.DataBean.AudiosBean> audioList = new ArrayList<>();
    private Unbinder unbinder;
    private SharedPreferences preferences;
    /**
     * Last position and duration from updatePosition, in the player's units; the seek buttons step
     * 15000 of these from position.
     */
    private int position;
    private int duration;
    /**
     * Last computed percent, 0–100, matching the progress bar's max of 100.
     */
    private int progressPercent;
    private Handler handler;
    /**
     * Cleared at the end of the first onResume, so the reload in onResume only happens on later
     * resumes and does not repeat the request onCreate already made.
     */
    private boolean firstResume = true;

    /**
     * Runs on the handler after the player reports completion. It rebuilds chapter beans from the
     * player's queue so the playlist shows current free and bought flags. When the new current
     * track has no URL, it pauses, zeroes the bar, closes the playlist if it is resumed and shows
     * the buy dialog.
     */
    Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            Track track = playerManager.getCurTack();
            Log.i(TAG, "onCompletion          track.getClass_name()     " + track.getClass_name());
            Log.i(TAG, "onCompletion          track.getUrl()     " + track.getUrl());
            List<Track> trackList = playerManager.getCurTrackList();
            Log.i(TAG, "onCompletion       trackList   " + trackList.size());
            if (track != null) {
                mStoryChapterName.setText(track.getClass_name());
                if (trackList == null || trackList.size() == 0)
                    return;
                // Same mapping as in onCreate: isFree true becomes free 1, otherwise 0, and length
                // time becomes a string; buildTrackList reverses it with free == 1 and
                // Integer.parseInt.
                List<StoryChapterBean> chapterBeanList = new ArrayList<>();
                for (int i = 0; i < trackList.size(); i++) {
                    Track track1 = trackList.get(i);
                    StoryChapterBean chapterBean = new StoryChapterBean();
                    if (track1.isFree()) {
                        chapterBean.setFree(1);
                    } else {
                        chapterBean.setFree(0);
                    }
                    chapterBean.setName(track1.getClass_name());
                    chapterBean.setDuration(track1.getLengthTime() + "");
                    chapterBean.setAudiosId(track1.getId());
                    chapterBeanList.add(chapterBean);
                    chapterBean.setBuyed(track1.getIs_pay());

                }
                Log.i(TAG, "onCompletion       chapterBeanList   " + chapterBeanList.size());

                playlistFragment.updateChapters(track, chapterBeanList);

                if (track.getUrl() == null) {
                    playerManager.pause();
                    mPlayProgressBar.setProgress(0);
                    // Adding a fragment that is already added makes FragmentManager throw, so the
                    // dialog is only shown when isAdded() is false.
                    if (buyDialog != null && !buyDialog.isAdded()) {
                        if (playlistFragment.isResumed()) {
                            playlistFragment.dismiss();
                        }
                        showFragment(buyDialog, "buy_tip");
                    }
                }
            }

        }
    };

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        // Runs only when the device release string is exactly "8.0.0", and overwrites the
        // application's targetSdkVersion with O before the activity goes on.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.O;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstory_activity_story_play);
        Fresco.initialize(StoryPlayActivity.this);
        // Binding must come after setContentView so ButterKnife can find the views; the Unbinder
        // is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        preferences = getSharedPreferences("elrotro_sp", MODE_PRIVATE);
        adjustBackButton(mBack);
        // The player is a singleton built from the application context; this activity registers as
        // a callback here and unregisters in onDestroy.
        playerManager = MTPlayerManager.getInstance(this.getApplicationContext());
        playerManager.addCallbacks(this);
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        Log.i(TAG, "onCreate            intent.getExtras()   " + intent.getExtras());

        // Built up front and not cancelable, so the user can leave it only through its listener;
        // onBuyRequested dismisses it.
        buyDialog = BuyDialogFragment.newInstance();
        buyDialog.setListener(this);//监听事件
        buyDialog.setCancelable(false);

        if (intent.getExtras() != null) {
            //storyListBean、跳转到播放详情页的位置
            storyListBean = intent.getParcelableExtra("story_info");
            playingIndex = intent.getIntExtra("play_index", 0);
            // playingIndex must be within this list, because the chapter name shown comes from
            // chapterBeanList.get(playingIndex).
            List<StoryChapterBean> chapterBeanList = storyListBean.getAudioList();
            String mtDeviceID = preferences.getString("device_id", "");
            String mtUserId = preferences.getString("mt_uid", "");
            // The token key joins "user_token" with the user id, so each user id has its own
            // token. An empty token skips the request and only shows a toast.
            String token = preferences.getString("user_token" + mtUserId, "");
            String workId = storyListBean.getWorksId();
            Log.i(TAG, "onChapterFreeClick                 workId    " + workId);
            Log.i(TAG, "onChapterFreeClick                 deviceId    " + mtDeviceID);
            Log.i(TAG, "onChapterFreeClick                 mtUid    " + mtUserId);
            Log.i(TAG, "onChapterFreeClick                 userToken    " + (token.equals("") ? "empty" : "set"));

            // Seconds since the epoch, truncated to int. The same value goes into both the
            // signature and the request so they agree.
            int timeStamp = (int) (System.currentTimeMillis() / 1000);
            Map<String, Object> signParams = new HashMap<>();
            signParams.put("workId", storyListBean.getWorksId());
            // The signature covers only workId, together with the device id and timestamp that are
            // also sent in the request.
            String sign = SignUtils.generateSign(this, mtDeviceID, timeStamp, signParams);
            if (!token.equals("")) {
                loadStoryPlayData(token, mtDeviceID, timeStamp, sign, workId);
            } else {
                Toast.makeText(this, "token为空", Toast.LENGTH_SHORT).show();
            }
            mStoryCover.setImageURI(storyListBean.getIcon());
            // Fresco takes this radius in pixels, and it applies to all four corners of the cover.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(17f);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(StoryPlayActivity.this.getResources());

            GenericDraweeHierarchy hierarchy = builder.setRoundingParams(roundingParams).build();

            mStoryCover.setHierarchy(hierarchy);
            mStoryChapterName.setText(chapterBeanList.get(playingIndex).getName());
            mChapterDescribe.setText(storyListBean.getDescription());
            mPlayProgressBar.setMax(100);
            playlistFragment = StoryPlaylistFragment.newInstance(storyListBean);
            playlistFragment.setListener(this);

        } else {
            //audio、从pstory进入
            List<Track> trackList = playerManager.getCurTrackList();
            Log.i(TAG, "onCreate        suspend       trackList     " + trackList.size());
            for (Track track : trackList) {
                Log.i(TAG, "onCreate        suspend   track         " + track.getClass_name());
            }
            // indexOf relies on Track equality to find the current track's slot in the queue.
            playingIndex = trackList.indexOf(playerManager.getCurTack());
            Log.i(TAG, "onCreate        suspend       playingIndex     " + playingIndex);

            if (trackList.size() != 0) {
                // A playable current track is replayed from the same queue at its own index. A
                // null URL takes the same buy-dialog path as completionTask.
                if (playerManager.getCurTack().getUrl()!= null) {
                    playerManager.play(trackList, playingIndex);
                } else {
                    //不可播放
                    playerManager.pause();
                    mPlayProgressBar.setProgress(0);
                    if (buyDialog == null) {
                        buyDialog = BuyDialogFragment.newInstance();

                    }
                    if (!buyDialog.isAdded()) {
                        buyDialog.setCancelable(false);
                        showFragment(buyDialog, "buy_tip");
                    }
                }
            }
            Track track = playerManager.getCurTack();
            refreshView(track);

            // This local shadows the field. The story-level setters run on every iteration, so the
            // last track's name, price, terms, id and cover are kept. It is stored into the field
            // only after the loop.
            StoryListBean storyListBean = new StoryListBean();
            List<StoryChapterBean> chapterBeanList = new ArrayList<>();
            for (int i = 0; i < trackList.size(); i++) {
                Track track1 = trackList.get(i);
                storyListBean.setName(track1.getName());
                storyListBean.setPrice(track1.getCount());
                storyListBean.setTerms(track1.getNameSubtitle());
                storyListBean.setWorksId(track1.getClass_id());
                storyListBean.setIcon(track1.getClass_cover());

                StoryChapterBean chapterBean = new StoryChapterBean();

                if (track1.isFree()) {
                    chapterBean.setFree(1);
                } else {
                    chapterBean.setFree(0);
                }
                chapterBean.setName(track1.getClass_name());
                chapterBean.setDuration(track1.getLengthTime() + "");
                chapterBean.setAudiosId(track1.getId());
                chapterBean.setBuyed(track1.getIs_pay());
                chapterBeanList.add(chapterBean);

            }
            storyListBean.setAudioList(chapterBeanList);
            this.storyListBean = storyListBean;
            playlistFragment = StoryPlaylistFragment.newInstance(storyListBean);
            playlistFragment.setListener(this);
            Log.i(TAG, "onCreate               storyListBean     " + storyListBean.getAudioList().size());
        }
        handler = new Handler();
    }

    /**
     * 显示fragment
     */
    private void showFragment(androidx.fragment.app.DialogFragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragment, tag).commitNowAllowingStateLoss();
    }

    /**
     * A null track leaves all views as they are.
     */
    private void refreshView(Track track) {
        if (track != null) {
            Log.i(TAG, "onCreate               refreshView    track.getName()    " + track.getName());
            mStoryCover.setImageURI(track.getClass_cover());
            mStoryChapterName.setText(track.getClass_name());
            mChapterDescribe.setText(track.getDescription());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume           ");
        // A non-empty preference stored under the work id counts as the whole work being bought.
        if (storyListBean.getWorksId() != null) {
            String buyedWorkId = preferences.getString(storyListBean.getWorksId(), "");
            Log.i(TAG, "onResume          WorkId      " + storyListBean.getWorksId());
            Log.i(TAG, "onResume          buyedWorkId  " + buyedWorkId);
            if (!"".equals(buyedWorkId)) {
                playerManager.getCurTack();
                boolean changed = false;
                for (StoryChapterBean chapterBean : storyListBean.getAudioList()) {
                    // changed becomes true if any chapter was not already bought, e.g. buyed flags
                    // [1, 0, 1] give true and [1, 1, 1] give false; every chapter is then set to
                    // 1.
                    changed |= chapterBean.getBuyed() != 1;
                    chapterBean.setBuyed(1);
                }
                storyListBean.setAudioList(storyListBean.getAudioList());
                for (StoryChapterBean chapterBean : storyListBean.getAudioList()) {
                    Log.i(TAG, "onResume          getName  " + chapterBean.getName());
                    Log.i(TAG, "onResume          getBuyed  " + chapterBean.getBuyed());
                }
                // A fresh playlist fragment is built so it reflects the new bought flags. The
                // previous instance is only dropped from the field.
                playlistFragment = StoryPlaylistFragment.newInstance(storyListBean);
                playlistFragment.setListener(this);
                String mtDeviceID = preferences.getString("device_id", "");
                String mtUserId = preferences.getString("mt_uid", "");
                String token = preferences.getString("user_token" + mtUserId, "");
                String workId = storyListBean.getWorksId();
                int timeStamp = (int) (System.currentTimeMillis() / 1000);
                Map<String, Object> signParams = new HashMap<>();
                signParams.put("workId", storyListBean.getWorksId());
                String sign = SignUtils.generateSign(this, mtDeviceID, timeStamp, signParams);
                if (!token.equals("")) {
                    // Reload only when a flag actually changed and this is not the resume that
                    // follows onCreate.
                    if (changed && !firstResume) {
                        loadStoryPlayData(token, mtDeviceID, timeStamp, sign, workId);
                    }
                } else {
                    Toast.makeText(this, "token为空", Toast.LENGTH_SHORT).show();
                }
            }

        }
        firstResume = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause           ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart           ");
    }

    @OnClick(R.id.btn_story_play_back)
    public void StoryPlayBackClick() {
        finish();
    }

    @OnClick(R.id.btn_story_play_playlist)
    public void playlistClicked() {
        // isAdded() guards against showing the same dialog fragment twice.
        if (!playlistFragment.isAdded())
            playlistFragment.show(fragmentManager, "playlist");
    }

    @OnClick(R.id.btn_story_play_backward)
    public void backwardClicked() {
        //15s后退
        int curPosition = this.position;
        // Seeks back 15000 only when the result stays at or above 0, so a position of 9000 does
        // nothing. The bar shows the last reported percent until updatePosition runs again.
        if (curPosition - 15000 >= 0) {
            playerManager.seekTo(curPosition - 15000);
            mPlayProgressBar.setProgress(progressPercent);
        }

    }

    @OnClick(R.id.btn_story_play_fast_forward)
    public void fastforwardClicked() {
        //15s快进播放
        int curPosition = this.position;//当前播放进度
        // With position 30000 and duration 60000, this seeks to 45000.
        if (curPosition <= duration) {
            playerManager.seekTo(curPosition + 15000);
            mPlayProgressBar.setProgress(progressPercent);
        }

    }

    @OnCheckedChanged({R.id.btn_story_play_state})
    public void playClicked(CheckBox checkBox, boolean isChecked) {
        Log.i(TAG, "playClicked               isChecked     " + isChecked);
        Log.i(TAG, "playClicked               getStatus     " + playerManager.getStatus());
        if (isChecked) {
            if (playerManager.getCurTack() != null) {
                if (playerManager.getCurTack().getUrl() == null) {
                    if (playerManager.isPlaying()) {
                        playerManager.pause();
                    }
                    if (buyDialog == null) {
                        buyDialog = BuyDialogFragment.newInstance();
                    }
                    if (!buyDialog.isAdded()) {
                        showFragment(buyDialog, "buy_tip");
                    }
                    // Unchecking re-enters this listener with false, which calls pause, so the box
                    // and the player stay in step.
                    checkBox.setChecked(false);
                } else {
                    playerManager.play();
                }
            }
        } else {
            playerManager.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop           ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy           ");
        // Views are cleared before the player callback is removed.
        unbinder.unbind();
        playerManager.removeCallbacks(this);
    }

    @Override
    public void onCompletion() {
        // Player callbacks may arrive off the main thread, so the UI work goes through the handler
        // made in onCreate.
        if (playerManager != null)
            handler.post(completionTask);
    }

    @Override
    public void onPlaybackStatusChanged(String state, int position) {
        //状态改变
        Log.i(TAG, "onPlaybackStatusChanged           state   " + position);

        if (position == 2) { // 2: paused
            mBtnPlayPause.setChecked(false);

        } else {
            mBtnPlayPause.setChecked(true);

        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void updatePosition(int position, int duration) {
        this.position = position;
        this.duration = duration;
        // A zero duration skips the update and leaves the bar as it was. Example: position 30000,
        // duration 120000 gives 0.25 × 100 = 25.
        if (duration != 0) {
            progressPercent = (int) ((double) position / (double) duration * 100);
            mPlayProgressBar.setProgress(progressPercent);
        }
    }

    @Override
    public void playModeChanged(int mode) {

    }

    @Override
    public void timedOffChanged(int timedOff, int secondLeft) {

    }


    @Override
    public void onChapterSelected(int position, StoryChapterBean chapter) {
        mStoryChapterName.setText(chapter.getName());
        playerManager.play(playerManager.getCurTrackList(), position);
    }

    /**
     * 构建队列
     */
    private List<Track> buildTrackList(List<StoryChapterBean> chapterBeanList, List<StoryPlayBean.DataBean.AudiosBean> audios) {
        List<Track> trackList = new ArrayList<>();
        if (audios == null || audios.size() == 0)
            return trackList;
        for (int i = 0; i < chapterBeanList.size(); i++) {
            Track track = new Track();
            StoryChapterBean chapterBean = chapterBeanList.get(i);
            if (i < audios.size()) {
                StoryPlayBean.DataBean.AudiosBean audio = audios.get(i);
                track.setId(audio.getAudioId());
                track.setUrl(audio.getPlayUrl());
            }
            //音频信息
            track.setName(storyListBean.getName());
            track.setClass_name(chapterBean.getName());
            track.setDescription(storyListBean.getDescription());
            track.setNameSubtitle(storyListBean.getTerms());
            track.setClass_cover(storyListBean.getIcon());
            track.setClass_id(storyListBean.getWorksId());
            track.setLengthTime(Integer.parseInt(chapterBean.getDuration()));

            if (chapterBean.getFree() == 1) {
                track.setFree(true);
            } else {
                track.setFree(false);
            }
            track.setIs_pay(chapterBean.getBuyed());
            track.setCount(storyListBean.getPrice());

            trackList.add(track);
        }


        return trackList;
    }

    /**
     * 构建播放队列中的TrackList
     */
    private List<Track> buildTracksFromAudios(List<StoryPlayBean.DataBean.AudiosBean> audios) {
        List<Track> trackList = new ArrayList<>();
        if (audios == null || audios.size() == 0)
            return trackList;
        for (StoryPlayBean.DataBean.AudiosBean audio : audios) {
            Track track = new Track();
            track.setId(audio.getAudioId());
            track.setUrl(audio.getPlayUrl());
            trackList.add(track);
        }
        return trackList;
    }

    /**
     * 在播放队列中找到默认播放的对象
     */
    private int findTrackIndex(StoryPlayBean.DataBean.AudiosBean curAudio, List<Track> trackList) {
        Track curTrack;
        if (trackList == null || trackList.size() == 0)
            return 0;
        for (Track track : trackList) {
            if (track.getId().equals(curAudio.getAudioId())) {
                curTrack = track;
                return trackList.indexOf(curTrack);
            }
        }
        return 0;
    }

    @Override
    public void onBuyRequested() {
        // The whole story bean goes to BuyActivity as the "goods" extra.
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("goods", storyListBean);//购买音频所在的音频列表
        startActivity(intent);
        buyDialog.dismissAllowingStateLoss();
    }

    private void adjustBackButton(final View backButton) {
        // Posted so it runs after layout, when getLocationInWindow returns real coordinates.
        backButton.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int backX = location[0];
                int backY = location[1];
                backButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                backX = location[0];
                backY = location[1];
                Log.i(TAG, "setBackLocation-----------backX             " + backX);
                Log.i(TAG, "setBackLocation-----------backY             " + backY);
                // A button within 10 px of the window's left edge is pushed right by the dimension
                // plus the overflow. Example: x −4, left 0, dimension 20 gives setX(24).
                if (backX <= 10) {
                    backButton.setX(backButton.getLeft() + StoryPlayActivity.this.getResources().getDimension(R.dimen.activity_main_back_x) + Math.abs(backX));
                }

            }
        });
    }

    private void loadStoryPlayData(String token, String mtDeviceID, int timeStamp, String sign, String workId) {

        // Only UnknownHostException gets a toast and closes the screen; other errors are only
        // logged.
        Subscriber<StoryPlayBean> subscriber = new Subscriber<StoryPlayBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "getStoryPlayData       onError   " + e.getMessage());
                if (e instanceof UnknownHostException) {
                    Log.i(TAG, "onError           网络未连接，请检查网络连接   ");
                    Toast.makeText(StoryPlayActivity.this, "网络未连接，请检查网络连接", Toast.LENGTH_SHORT).show();
                    finish();

                }
            }

            @Override
            public void onNext(StoryPlayBean storyPlayBean) {
                Log.i(TAG, "getStoryPlayData           onNext     " + storyPlayBean.getResult());
                // A result of 0 is success. playingIndex must be within audioList, because it
                // picks curAudio before the index is looked up again by id in the new queue.
                if (storyPlayBean.getResult() == 0) {

                    audioList = storyPlayBean.getData().getAudios();
                    Log.i(TAG, "getStoryPlayData           onNext   audioList  " + audioList.size());

                    if (audioList != null && audioList.size() != 0) {

                        List<StoryChapterBean> chapterBeanList = storyListBean.getAudioList();
                        curAudio = audioList.get(playingIndex);
                        List<Track> trackList = buildTrackList(chapterBeanList, audioList);
                        playingIndex = findTrackIndex(curAudio, trackList);
                        playerManager.play(trackList, playingIndex);

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "获取播放信息出错", Toast.LENGTH_SHORT).show();

                }

            }
        };
        // The request runs on the IO scheduler and its result comes back on the main thread. The
        // token is sent with a "JwtUser " prefix alongside the device id, timestamp, signature,
        // channel and work id.
        OpenApiClient.service.getStoryPlayData("JwtUser " + token, "YOUR_APP_ID", mtDeviceID, timeStamp, sign, AppInfoUtils.getUmengChannel(this), workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);//订阅
    }
}
