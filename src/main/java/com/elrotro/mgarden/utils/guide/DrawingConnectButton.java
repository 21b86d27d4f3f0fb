/*
 * Shows a tappable icon for the drawing service's connection state. It registers itself with the
 * platform's drawing manager as the connection listener, and every connection callback, like being
 * put on a stage, picks the icon again from the manager's current state. A click opens either the
 * parent connect dialog or the regular one, depending on the flag given to setParent. The press
 * tint comes from TintOnTouchImage, whose listener is added before this one, so both react to the
 * same touch.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener;
import com.elrotro.mgarden.utils.platform.Platform;

public class DrawingConnectButton extends TintOnTouchImage implements IDrawingServiceConnectionListener {

    /**
     * Read on every click, so it can be changed at any time; false until setParent(true) is
     * called.
     */
    private boolean parent = false;

    public DrawingConnectButton(String asset) {
        super(asset);
        Platform.get().getAppManager().getRyDrawingManager().setRyDrawingServiceConnectionListener(this);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (parent) {
                    Platform.get().getAppManager().getRyDrawingManager().showParentConnectDialog(Gdx.app);
                } else {
                    Platform.get().getAppManager().getRyDrawingManager().showConnectDialog(Gdx.app);
                }
            }
        });
    }

    public void setParent(boolean isParent) {
        this.parent = isParent;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Refreshes only when attached, not when removed (stage null), so the icon is current each
        // time the button is put on a stage.
        if (stage != null) {
            refresh();
        }
    }

    public void refresh() {
        if (Platform.get().getAppManager().getRyDrawingManager() != null) {
            updateIcon();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void onNoDeviceFoundByMacError(String macAddress) {
        updateIcon();
    }

    @Override
    public void onDrawingServiceNotFoundError() {
        updateIcon();
    }

    @Override
    public void onConnectDeviceByNameTimeout(String deviceName) {
        updateIcon();
    }

    @Override
    public void onDrawingServiceStateChange(int oldState, int newState) {
        updateIcon();
    }

    @Override
    public void onDrawingServiceConnectError(int error) {
        updateIcon();
    }


    /**
     * All five callbacks end here and ignore their arguments. The yes icon is shown only when
     * getRyConnectionState() returns 2, and any other value shows the no icon. The state is read
     * inside the Runnable given to NetAction.postRunnable, so the icon reflects the state when the
     * Runnable runs.
     */
    private void updateIcon() {
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                setTextureAsset((2 == Platform.get().getAppManager().getRyDrawingManager().getRyConnectionState()
                ) ? "classes/write/imgs/ic_connect_yes.png" : "classes/write/imgs/ic_connect_no.png");
            }

        });
    }

    /**
     * Any image set here is replaced by a state icon on the next stage attach or connection
     * callback.
     */
    public void setIconPath(String iconPath) {
        setTextureAsset(iconPath);
    }
}
