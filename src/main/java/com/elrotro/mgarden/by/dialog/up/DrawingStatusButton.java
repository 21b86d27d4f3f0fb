/*
 * Image button whose tint shows whether the drawing device is connected: white when the drawing
 * manager reports state 2, grey otherwise. Clicking plays a button sound if it loads, then asks
 * the drawing manager to show its connect dialog. When the button joins a stage it tints itself
 * once and registers as the manager's connection listener. After that, every listener callback
 * re-reads the state through refreshColor.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener;
import com.elrotro.mgarden.utils.platform.Platform;

/**
 * 显示当前链接状态的电子教鞭按键
 */

public class DrawingStatusButton extends TextureImage implements IDrawingServiceConnectionListener{

    /**
     * Grey tint used whenever the state is anything but connected.
     */
    private static final Color unconnectedColor = new Color(0x9c9c9cff);

    public DrawingStatusButton(String asset) {
        super(asset);
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Sound music = (Sound) AssetLoader.get().load("music/voice/sfx_button_in.mp3");
                if(music!=null){
                    music.play();
                }

                Platform.get().getAppManager().getRyDrawingManager().showConnectDialog(Gdx.app);
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // setStage also runs with null on removal; only being added refreshes the tint and
        // registers, and removal does not unregister.
        if(stage != null) {
            refreshColor();
            Platform.get().getAppManager().getRyDrawingManager().setRyDrawingServiceConnectionListener(this);
        }
    }

    private void refreshColor(){
        // The state is read when the posted runnable runs, not when refreshColor is called, so the
        // tint follows the latest state at that moment.
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                // state 2 means the drawing device is connected
                setColor(2 == Platform.get().getAppManager().getRyDrawingManager().getRyConnectionState()? Color.WHITE : unconnectedColor);
            }
        });
    }

    /**
     * Each callback ignores its arguments and just re-reads the current state, so errors and state
     * changes all end in the same recolour.
     */
    @Override
    public void onNoDeviceFoundByMacError(String macAddress) {
        refreshColor();
    }

    @Override
    public void onDrawingServiceNotFoundError() {
        refreshColor();
    }

    @Override
    public void onConnectDeviceByNameTimeout(String deviceName) {
        refreshColor();
    }

    @Override
    public void onDrawingServiceStateChange(int oldState, int newState) {
        refreshColor();
    }

    @Override
    public void onDrawingServiceConnectError(int result) {
        refreshColor();
    }
}
