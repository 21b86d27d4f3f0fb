/*
 * Plays one video in a dialog sized to a 1280:800 box and shown with immersive system-UI flags.
 * Call play() rather than show(). It sizes the window, wires the listeners and shows the dialog;
 * playback starts once the video is prepared, pauses and resumes with window focus, and stops on
 * dismiss. On completion, the video's file-name suffix decides whether the host activity is
 * finished or BaseLearningControl observers are notified with 2 or 4. Errors just dismiss, and the
 * back key is consumed.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.badlogic.gdx.Gdx;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.StarterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;

public class VideoDialog extends Dialog implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{
    Context           context;
    private VideoView videoView;
    private Uri       videoUri;

    public VideoDialog(final Context context)
    {
        super(context, R.style.loadingDialog);
        this.context = context;
        videoView = new VideoView(getContext());
        setContentView(videoView);
        // stopPlayback() releases the player whenever the dialog closes, whether through
        // completion, an error or an outside call.
        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                if (videoView != null)
                {
                    videoView.stopPlayback();
                }
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The flags are applied again in onStart, so they are restored every time the dialog is
        // started, not only on creation.
        hideSystemUi(getWindow());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        hideSystemUi(getWindow());
    }

    /**
     * The uri is kept for onCompletion, which picks its action from the file name.
     */
    public void play(final Uri videoUri)
    {
        this.videoUri = videoUri;
        android.view.WindowManager.LayoutParams window = getWindow().getAttributes();

        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        int h = getContext().getResources().getDisplayMetrics().heightPixels;
        // keep the video at a 1280x800 aspect ratio
        if (w > h)
        {
            // The window is fitted to height when the landscape screen is wider than 1.6. For
            // example, 2400x1080 gives a ratio of about 2.22, so the height is 1080 and the width
            // is 1280*1080/800 = 1728.
            if (w * 1.0f / h > (1280.0f / 800))
            {
                window.height = h;
                window.width = 1280 * h / 800;
            } else
            {
                // A narrower landscape screen is fitted to width; for example, 1280x900 gives
                // 1280x800. Multiplying before dividing keeps the integer truncation small.
                window.width = w;
                window.height = 800 * w / 1280;
            }
        } else
        {
            // In portrait the window is always fitted to width; for example, a width of 1080 gives
            // a height of 800*1080/1280 = 675.
            window.width = w;
            window.height = 800 * w / 1280;
        }
        window.screenBrightness = 0.85f;
        getWindow().setAttributes(window);
        // The listeners are set before the uri so they are in place for prepare and error events.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoView.start();
            }
        });
        super.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            if (videoView != null)
            {
                videoView.start();
            }
        } else
        {
            if (videoView != null)
            {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onCompletion(final MediaPlayer mp)
    {
        // The dialog is dismissed first, which stops playback before any host activity is
        // finished.
        dismiss();
        if (getContext() instanceof android.content.ContextWrapper)
        {
            // For the time-out video, a GameActivity, StarterActivity or MessageCenterActivity
            // host is finished, and an AndroidLauncher host gets notification 2 instead.
            if (videoUri.toString().endsWith("time_out.mp4"))
            {
                if (((android.content.ContextWrapper) getContext()).getBaseContext() instanceof GameActivity
                        || ((android.content.ContextWrapper) getContext()).getBaseContext() instanceof
                        StarterActivity
                        || ((android.content.ContextWrapper) getContext()).getBaseContext() instanceof
                        MessageCenterActivity)
                {
                    ((Activity) ((android.content.ContextWrapper) getContext()).getBaseContext()).finish();
                } else if (((android.content.ContextWrapper) getContext()).getBaseContext() instanceof
                        AndroidLauncher)
                {
                    BaseLearningControl.getInstance(Gdx.app).setChanged();
                    BaseLearningControl.getInstance(Gdx.app).notifyObservers(2);
                }
            } else if (videoUri.toString().endsWith("five_minutes_attention.mp4"))
            {
                // The five-minute video sends notification 4 whatever the host is.
                BaseLearningControl.getInstance(Gdx.app).setChanged();
                BaseLearningControl.getInstance(Gdx.app).notifyObservers(4);
            }
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra)
    {
        // Returning true marks the error as handled, so the completion listener is not called as
        // well.
        dismiss();
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back is consumed so the video cannot be skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void hideSystemUi(final Window window)
    {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;//相对于满屏flags

        // From KitKat on, sticky immersive mode keeps the bars hidden after a swipe reveals them;
        // older versions fall back to low-profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else
        {
            flag = flag | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }
}
