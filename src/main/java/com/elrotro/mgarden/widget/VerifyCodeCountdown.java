/*
 * Runs one shared 60-second verification-code countdown and pushes its state to every registered
 * TextView. start() records the start time and posts a tick on a Handler. While more than one
 * second remains, each tick disables the ordinary buttons, shows the remaining seconds and
 * re-posts itself a second later. On the final tick it restores those buttons and toggles two of
 * the three special views by id. Views are held weakly and are added and removed by dialogs around
 * their start and stop, so every registered button shows the same count.
 */
package com.elrotro.mgarden.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.ma.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 验证码按钮共用的倒计时
 */
public class VerifyCodeCountdown<T extends TextView> implements View.OnClickListener{
    private ArrayList<WeakReference<T>> views = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the instance; ticks run and update views
     * on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private long startTime = 0;
    final private long durationMs = 60000;

    private int mode = 0;
    private String buttonText = "";
    private static VerifyCodeCountdown sInstance;

    public static VerifyCodeCountdown getInstance(){
        if(sInstance  == null){
            synchronized (VerifyCodeCountdown.class) {
                sInstance = new VerifyCodeCountdown();
            }
        }
        return sInstance;
    }
    public int getMode(){
        return  mode;
    }


    public VerifyCodeCountdown() {
        super();
    }

    public String getButtonText(){
        return  buttonText;
    }


    public synchronized void addView(T view) {
        if (view != null) {
            // Duplicates are not filtered. removeView drops every reference to the given view.
            views.add(new WeakReference<>(view));
        }
    }

    public synchronized void removeView(T view) {
        List<WeakReference<T>> toRemove = new ArrayList<>();
        for (WeakReference<T> ref : views) {
            TextView textView = ref.get();
            // Also prunes references whose view has been garbage-collected.
            if (textView == null || textView == view) {
                toRemove.add(ref);
            }
        }
        views.removeAll(toRemove);
    }

    public synchronized void start(int mode,String buttonText) {
        this.mode = mode;
        this.buttonText = buttonText;
        startTime = System.currentTimeMillis();
        // Restarting cancels any pending tick so only one tick chain runs at a time.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 0);
    }

    public synchronized boolean isExpired() {
        return System.currentTimeMillis() - startTime > durationMs;
    }

    public synchronized void expire() {
        // Moves the start back a full duration so the next tick takes the finish branch. It does
        // not post a tick itself.
        startTime = System.currentTimeMillis() - durationMs;
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (VerifyCodeCountdown.this) {
                // Counting continues only while more than a second is left. For example, 15.5 s
                // after start the remaining time is 44500 ms, and integer division gives the label
                // "44 s".
                if (System.currentTimeMillis() + 1000 < startTime + durationMs) {
                    for (WeakReference<T> ref : views) {
                        T textView = ref.get();
                        // The audio, voice and tips views are left out of the disabled countdown
                        // label.
                        if (textView != null && textView.getId() != R.id.mt_send_audio_vc_button
                                && textView.getId() != R.id.mt_vc_tips
                                && textView.getId() != R.id.mt_send_voice_vc_button ) {
                            textView.setEnabled(false);
                            textView.setText((startTime + durationMs - System.currentTimeMillis()) / 1000 + " s");
                        }
                    }
                    // Re-posting every second keeps the chain alive; the finish branch posts
                    // nothing, which ends it.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                } else {
                    for (WeakReference<T> ref : views) {
                        T textView = ref.get();
                        if (textView != null ) {
                            if(textView.getId() == R.id.mt_send_audio_vc_button){
                                textView.setVisibility(View.VISIBLE);
                            }else if(textView.getId() == R.id.mt_send_voice_vc_button){

                            }else if (textView.getId() == R.id.mt_vc_tips) {
                                textView.setVisibility(View.INVISIBLE);
                            } else {
                                textView.setEnabled(true);
                                // An empty buttonText from start() gives the first-send label "get
                                // verification code"; any other value gives "resend".
                                textView.setText(TextUtils.isEmpty(buttonText) ? "获取验证码" : "重新发送");
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {

    }
}
