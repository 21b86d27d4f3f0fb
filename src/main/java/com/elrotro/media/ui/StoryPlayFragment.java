/*
 * Drives the story player screen: it shows the current track's cover, title, description, position
 * and download state, and turns button presses into calls on MTPlayerManager, MTDownloadManager
 * and RemotePlaybackService. The fragment listens to two sources. Playback callbacks from
 * MTPlayerManager refresh the controls and seek bar. StoryContentProviderMapper notifications
 * refresh the download badge whenever the downloaded-story map is replaced. Both listeners are
 * added as the view is created and removed in onDestroyView, and the play mode kept in the
 * "settings" preferences under "playMode" is sent to the service on first inflation and on every
 * toggle.
 */
package com.elrotro.media.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.network.MTDownloadManager;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.RemotePlaybackService;
import com.elrotro.media.utils.StoryContentProviderMapper;
import com.elrotro.media.utils.TextUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class StoryPlayFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Playback.Callback, Observer {
    /**
     * Root view cached for the fragment's lifetime, so inflation, view lookup and listener wiring
     * happen only once even when the view is destroyed and created again.
     */
    View mContentView;
    TextView titleTextView;
    TextView subtitleTextView;
    ImageButton controlButton, previousButton, nextButton;
    TextView audioPlayPositionTextView;
    TextView audioDurationTextView;
    SeekBar audioSeekBar;
    ImageButton downloadButton;
    ImageButton playModeButton;
    ProgressBar mProgressBar;
    SimpleDraweeView storyIcon;
    DownloadView downloadView;

    /**
     * True while the user drags the seek bar; updatePosition then leaves the bar alone so the
     * thumb does not jump back under the finger.
     */
    boolean isTracking;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and sends the play mode to the service;
        // later calls return the same cached tree.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_story_play, container, false);
            titleTextView = mContentView.findViewById(R.id.titleTextView);
            subtitleTextView = mContentView.findViewById(R.id.subtitleTextView);
            controlButton = mContentView.findViewById(R.id.controlButton);
            previousButton = mContentView.findViewById(R.id.previousButton);
            nextButton = mContentView.findViewById(R.id.nextButton);
            audioPlayPositionTextView = mContentView.findViewById(R.id.audioPlayPositionTextView);
            audioDurationTextView = mContentView.findViewById(R.id.audioDurationTextView);
            audioSeekBar = mContentView.findViewById(R.id.audioSeekBar);
            downloadButton = mContentView.findViewById(R.id.downloadButton);
            playModeButton = mContentView.findViewById(R.id.playModeButton);

            audioSeekBar.setOnSeekBarChangeListener(this);
            mProgressBar = mContentView.findViewById(R.id.progressBar);
            controlButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);

            playModeButton.setOnClickListener(this);
            // This local shadows the field: clicks go to the whole downloadLayout, while the
            // downloadButton field is handed to DownloadView to show status.
            View downloadButton = mContentView.findViewById(R.id.downloadLayout);
            downloadButton.setOnClickListener(this);
            downloadView = new DownloadView(this.downloadButton, (TextView) mContentView.findViewById(R.id.downloadTextView));

            SharedPreferences preferences = getActivity().
                    getApplicationContext().
                    getSharedPreferences("settings", Context.MODE_PRIVATE);

            Intent startMediaService = new Intent(getActivity().getApplicationContext(),
                    RemotePlaybackService.class);
            // A stored 4 selects the random icon and sends 4; any other stored value, including
            // the default 2 when nothing is saved, sends 2 with the loop icon.
            if ((4 == preferences.getInt("playMode", 2))) {
                startMediaService.putExtra("EXTRA_PLAY_MODEL_VALUE", 4);
                ((ImageButton) playModeButton).setImageResource(R.drawable.ic_random_play);
            } else {
                startMediaService.putExtra("EXTRA_PLAY_MODEL_VALUE", 2);
                ((ImageButton) playModeButton).setImageResource(R.drawable.ic_loop_playback);
            }
            // The service gets a command name plus its value, so its mode matches the saved
            // preference each time the view tree is first built.
            startMediaService.putExtra("EXTRA_CMD_NAME", "playMode");
            storyIcon = mContentView.findViewById(R.id.storyIcon);
            getActivity().
                    getApplicationContext().
                    startService(startMediaService);
        }
        // Added on every onCreateView and matched by removeCallbacks in onDestroyView, so each
        // view lifetime holds one registration.
        MTPlayerManager
                .getInstance(getActivity().getApplicationContext()).addCallbacks(StoryPlayFragment.this);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fills the screen from the current track at once instead of waiting for the next playback
        // callback; the observer added here is removed in onDestroyView.
        updatePlaybackInterface(MTPlayerManager
                .getInstance(getActivity().getApplicationContext()).getCurTack());

        StoryContentProviderMapper.getInstance(getActivity().getApplication()).addObserver(this);
    }

    /**
     * Refreshes cover, download badge, text, control icon and cover rotation from the given track;
     * a null track only stops the rotation and leaves the rest as it was.
     */
    void updatePlaybackInterface(Track track) {
        if (track != null) {
            storyIcon.setImageURI(track.getClass_cover());
            // The tag is the track id, the same tag given to Download objects in onClick, which
            // ties this view to that track's download.
            downloadView.setTag(track.getId());
            // Badge priority: a story the mapper records under its class_id shows status 8;
            // otherwise a running download for the track id is bound to the view so it reports
            // progress; otherwise status 1.
            if (StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(track.getClass_id())) {
                downloadView.notifyStatus(8);
            } else {
                MTDownloadManager mtDownloadManager = MTDownloadManager.getInstance(getActivity().getApplicationContext());
                if (mtDownloadManager.isDownloading(track.getId())) {
                    Download download = (Download) mtDownloadManager.find(track.getId());
                    download.bindView(downloadView);
                } else {
                    downloadView.notifyStatus(1);
                }
            }
            titleTextView.setText(track.getName());
            subtitleTextView.setText(track.getDescription());
            if (MTPlayerManager.getInstance(getActivity().getApplicationContext()).isPlaying()) {
                // While playing, the cover spins one full turn around its centre every 3000 ms at
                // constant speed, repeating forever; each refresh starts a new animation.
                RotateAnimation animation =
                        new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(3000);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(RotateAnimation.INFINITE);
                storyIcon.startAnimation(animation);
                controlButton.setImageResource(R.drawable.ic_play);
            } else {
                controlButton.setImageResource(R.drawable.ic_pause);
                cancelAnimation();
            }
        } else {
            cancelAnimation();
        }
    }

    void cancelAnimation() {
        // Both checks let this run before the views exist or when no animation is set.
        if (storyIcon != null
                && storyIcon.getAnimation() != null) {
            storyIcon.getAnimation().cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the view tree stays cached, the next onCreateView adds the callback again.
        MTPlayerManager
                .getInstance(getActivity().getApplicationContext()).removeCallbacks(StoryPlayFragment.this);
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).deleteObserver(this);
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlaybackStatusChanged(String mediaId, int state) {
        // Callbacks can arrive after the fragment has left its activity; getActivity is then null
        // and the update is skipped.
        if (getActivity() != null) {
            // The full refresh runs first, so the state-specific icon and spinner set below
            // override the icon chosen from isPlaying.
            updatePlaybackInterface(MTPlayerManager
                    .getInstance(getActivity().getApplicationContext()).getCurTack());
            // 6: buffering, 3: playing
            if (6 == state) {
                mProgressBar.setVisibility(View.VISIBLE);
                controlButton.setImageResource(R.drawable.ic_play);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                if (state == 3) {
                    controlButton.setImageResource(R.drawable.ic_play);
                } else {
                    controlButton.setImageResource(R.drawable.ic_pause);
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        if (getActivity() != null) {
            updatePlaybackInterface(MTPlayerManager
                    .getInstance(getActivity().getApplicationContext()).getCurTack());
        }
    }

    @Override
    public void updatePosition(int current, int max) {
        // Max is set before progress because SeekBar clamps progress to the current maximum; the
        // text labels still update while the user drags.
        if (audioSeekBar != null && !isTracking) {
            audioSeekBar.setMax(max);
            audioSeekBar.setProgress(current);
        }
        if (audioPlayPositionTextView != null) {
            // Both labels go through convertTimeMillis, for example 125000 becomes "02:05".
            audioPlayPositionTextView.setText(TextUtils.convertTimeMillis(current));
        }
        if (audioDurationTextView != null) {
            audioDurationTextView.setText(TextUtils.convertTimeMillis(max));
        }
    }

    @Override
    public void timedOffChanged(int totalSec, int remainSec) {

    }

    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.controlButton) {
            // Play or pause acts only when a current track exists; otherwise the press does
            // nothing.
            if (MTPlayerManager
                    .getInstance(getActivity().getApplicationContext()).getCurTack() != null) {
                if (MTPlayerManager
                        .getInstance(getActivity().getApplicationContext()).isPlaying()) {
                    MTPlayerManager
                            .getInstance(getActivity().getApplicationContext()).pause();
                } else {
                    MTPlayerManager
                            .getInstance(getActivity().getApplicationContext()).play();
                }
            }
        } else if (id == R.id.nextButton) {
            MTPlayerManager
                    .getInstance(getActivity().getApplicationContext()).playNext();
        } else if (id == R.id.previousButton) {
            MTPlayerManager
                    .getInstance(getActivity().getApplicationContext()).playPre();
        } else if (id == R.id.playModeButton) {
            SharedPreferences preferences = getActivity().
                    getApplicationContext().
                    getSharedPreferences("settings", Context.MODE_PRIVATE);
            Intent startMediaService = new Intent(getActivity().getApplicationContext(),
                    RemotePlaybackService.class);
            // Toggle: a stored 2, or no stored value, becomes 4 with the random icon; any other
            // value, including 4, becomes 2 with the loop icon. commit writes synchronously before
            // the service is told.
            if ((2 == preferences.getInt("playMode", 2))) {
                startMediaService.putExtra("EXTRA_PLAY_MODEL_VALUE", 4);
                preferences.edit().putInt("playMode", 4).commit();
                ((ImageButton) playModeButton).setImageResource(R.drawable.ic_random_play);
            } else {
                preferences.edit().putInt("playMode", 2).commit();
                startMediaService.putExtra("EXTRA_PLAY_MODEL_VALUE", 2);
                ((ImageButton) playModeButton).setImageResource(R.drawable.ic_loop_playback);
            }
            startMediaService.putExtra("EXTRA_CMD_NAME", "playMode");
            getActivity().
                    getApplicationContext().
                    startService(startMediaService);
        } else if (id == R.id.downloadLayout) {
            // The download control acts on whatever track is current at the moment of the press.
            Track curTack = MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack();
            if (curTack != null) {
                if (StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(curTack.getClass_id())) {
                    // Already downloaded: only a short toast is shown.
                    Toast.makeText(getActivity().getApplicationContext(), "已下载", Toast.LENGTH_SHORT).show();
                } else {
                    MTDownloadManager mtDownloadManager = MTDownloadManager.getInstance(getActivity().getApplicationContext());
                    // A press during a running download cancels it by its id tag; otherwise a new
                    // Download tagged with the track id is queued and bound to the badge.
                    if (mtDownloadManager.isDownloading(curTack.getId())) {
                        mtDownloadManager.cancelByTag(curTack.getId());
                    } else {
                        Download download = new Download();
                        download.setTrack(curTack);
                        download.setTag(curTack.getId());
                        download.setUrl(curTack.getUrl());
                        mtDownloadManager.putDownload(download);
                        download.bindView(downloadView);
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updatePosition from moving the seek bar while the finger is down.
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb resumes position updates and seeks once, instead of seeking on every
        // progress change.
        isTracking = false;
        if (getActivity() != null) {
            // Seeks to the thumb position, in the same units as the max last passed to
            // updatePosition.
            MTPlayerManager.getInstance(getActivity().getApplication()).seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (getActivity() == null) {
            return;
        }
        if (o instanceof StoryContentProviderMapper) {
            if (arg != null && arg instanceof HashMap) {
                Track curTack = MTPlayerManager.getInstance(getActivity().getApplicationContext()).getCurTack();
                if (curTack != null) {
                    if (StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).getDownloadStoryM().containsKey(curTack.getClass_id())) {
                        downloadView.notifyStatus(8);
                    } else {
                        downloadView.notifyStatus(1);
                    }
                }
            }
        }
    }
}
