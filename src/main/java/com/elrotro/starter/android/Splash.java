/*
 * Places a center-cropped image view over a UnityPlayer and removes it later. ShowSplash must run
 * before HideSplash, and a resource ID of 0 adds an empty view.
 */
package com.elrotro.starter.android;

import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class Splash {
    public Splash(UnityPlayer unityPlayer) {
        this.unityPlayer = unityPlayer;
    }

    public void ShowSplash(int res) {
        imgView = new ImageView(unityPlayer.getContext());
        if (res != 0)
            imgView.setImageResource(res);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        unityPlayer.addView(imgView);
    }

    public void HideSplash() {
        unityPlayer.removeView(imgView);
        // The reference is cleared so that a later ShowSplash creates a new view.
        imgView = null;
    }

    private UnityPlayer unityPlayer;
    private ImageView imgView;
}
