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
            views.add(new WeakReference<>(view));
        }
    }

    public synchronized void removeView(T view) {
        List<WeakReference<T>> toRemove = new ArrayList<>();
        for (WeakReference<T> i : views) {
            TextView j = i.get();
            if (j == null || j == view) {
                toRemove.add(i);
            }
        }
        views.removeAll(toRemove);
    }

    public synchronized void start(int mode,String buttonText) {
        this.mode = mode;
        this.buttonText = buttonText;
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 0);
    }

    public synchronized boolean isExpired() {
        return System.currentTimeMillis() - startTime > durationMs;
    }

    public synchronized void expire() {
        startTime = System.currentTimeMillis() - durationMs;
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (VerifyCodeCountdown.this) {
                if (System.currentTimeMillis() + 1000 < startTime + durationMs) {
                    for (WeakReference<T> i : views) {
                        T j = i.get();
                        if (j != null && j.getId() != R.id.mt_send_audio_vc_button
                                && j.getId() != R.id.mt_vc_tips
                                && j.getId() != R.id.mt_send_voice_vc_button ) {
                            j.setEnabled(false);
                            j.setText((startTime + durationMs - System.currentTimeMillis()) / 1000 + " s");
                        }
                    }
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                } else {
                    for (WeakReference<T> i : views) {
                        T j = i.get();
                        if (j != null ) {
                            if(j.getId() == R.id.mt_send_audio_vc_button){
                                j.setVisibility(View.VISIBLE);
                            }else if(j.getId() == R.id.mt_send_voice_vc_button){

                            }else if (j.getId() == R.id.mt_vc_tips) {
                                j.setVisibility(View.INVISIBLE);
                            } else {
                                j.setEnabled(true);
                                j.setText(TextUtils.isEmpty(buttonText) ? "获取验证码" : "重新发送");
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
