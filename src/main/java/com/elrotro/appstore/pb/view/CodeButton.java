/*
 * Verification-code send button with a 60-second cooldown. It inflates a layout that holds a
 * button and a countdown label, and it shows one or the other. The cooldown is measured from the
 * static lastSendTime, so every instance shares it and it survives the view being recreated.
 * startCountdown stamps that time, and a runnable reposted every second refreshes the label until
 * 60 seconds have passed, then brings the button back.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;

/**
 * 发送验证码按钮，自带倒计时功能。
 */
public class CodeButton extends FrameLayout {

    //上次发送验证码的时间，使用毫秒时间戳
    public static long lastSendTime;

    AppCompatTextView countdownText;
    AppCompatButton codeButton;

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_code, this, true);
        countdownText = findViewById(R.id.countdownText);
        codeButton = findViewById(R.id.codeButton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the right state when the view is reattached. For example, 15,400 ms after a
        // send, integer division gives 15 elapsed seconds, so the label shows 45.
        if (System.currentTimeMillis() - lastSendTime >= 60 * 1000) {
            countdownText.setVisibility(INVISIBLE);
            codeButton.setVisibility(VISIBLE);
        } else {
            countdownText.setVisibility(VISIBLE);
            countdownText.setText((60 - (System.currentTimeMillis() - lastSendTime) / 1000) + "后可重新获取验证码");
            codeButton.setVisibility(INVISIBLE);
            postDelayed(countdownRunnable, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting runnable so it does not keep running for a view that is no
        // longer attached.
        removeCallbacks(countdownRunnable);
    }

    public void startCountdown() {
        // Removing first keeps a single chain of callbacks; otherwise repeated calls would stack
        // several one-second loops.
        removeCallbacks(countdownRunnable);
        CodeButton.lastSendTime = System.currentTimeMillis();
        postDelayed(countdownRunnable, 0);
    }

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The early return is the only exit from the loop; every other path reposts itself a
            // second later.
            if (System.currentTimeMillis() - lastSendTime >= 60 * 1000) {
                //允许发验证码
                countdownText.setVisibility(INVISIBLE);
                codeButton.setVisibility(VISIBLE);
                //取消轮询
                return;
            } else {
                countdownText.setVisibility(VISIBLE);
                countdownText.setText((60 - (System.currentTimeMillis() - lastSendTime) / 1000) + "s后可重新获取验证码");
                codeButton.setVisibility(INVISIBLE);
            }
            postDelayed(countdownRunnable, 1000);
        }
    };

    public AppCompatTextView getCountdownTextView() {
        return countdownText;
    }

    public AppCompatButton getCodeButton() {
        return codeButton;
    }
}
