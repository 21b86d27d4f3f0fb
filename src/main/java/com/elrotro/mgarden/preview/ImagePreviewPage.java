/*
 * Shows a full-screen media view for a file path over whatever stage is current, with a PanelHost
 * overlay that is shown when the view reports it has started and toggled by taps on the view.
 * loadImage creates the view through the platform bridge on first use, passes it the file and
 * cross-fades in from the current stage. Back cross-fades to that stage and then releases the
 * view, so the next loadImage creates a new one. enableTouchAll and restart use the view without a
 * null check and rely on loadImage having run first.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.platform.AppPaths;

public class ImagePreviewPage extends BaseStage {
    protected ManagedActor view;
    private FileHandle file;
    protected PanelHost overlay;
    /**
     * Set to true by the view's start listener and back to false by loadImage and restart.
     */
    boolean loaded;

    public ImagePreviewPage() {
        super();
    }

    private void createView() {
        view = AppPaths.getInstance().getPlatform().createMediaView();

        // The view's start listener marks the content as loaded and shows the overlay; loadImage
        // has already made the overlay by the time the view is created.
        view.setStartListener(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                overlay.show();
            }
        });

        // shrink and center the view when the side insets take more than a fifth of the width
        float cr = (getWidth() - getLeftInset() * 2) / getWidth();
        if (cr < 0.8f) {
            view.setSize(cr * getWidth(), cr * getHeight());
            view.setPosition((getWidth() - view.getWidth()) / 2,
                    (getHeight() - view.getHeight()) / 2);
        } else {
            view.setSize(getWidth(), getHeight());
            view.setPosition(0, 0);
        }
        view.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The overlay has no parent while it is hidden, so the tap shows it; otherwise the
                // tap hides it.
                if (overlay.getParent() == null)
                    overlay.show();
                else
                    overlay.hide();
            }
        });
    }

    @Override
    public void buildUi() {

    }


    @Override
    public void stopMusic() {
        super.stopMusic();
        if (view != null) {
            view.onPaused();
        }
    }

    /**
     * Clears loaded, calls onIndexChanged(0) and then onResuming on the view; it needs a view
     * created by loadImage.
     */
    public void restart() {
        loaded = false;
        view.onIndexChanged(0);
        view.onResuming();
    }


    /**
     * After the view is disposed and removed the field is cleared, so a later loadImage builds a
     * new view through createView.
     */
    public void release() {
        if (view != null) {
            view.onLoad();
            view.dispose();
            view.remove();
            view = null;
        }
    }


    public void loadImage(String filePath) {
        // Each load removes any overlay from an earlier load and creates a new PanelHost for this
        // page.
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
        overlay = new PanelHost(this);

        loaded = false;

        // The stage that was current when loading began is saved here, and onBackPressed fades
        // back to it.
        parent = GameApplication.getInstance().getCurrentStage();
        if (view == null)
            createView();

        file = Gdx.files.absolute(filePath);
        // The file is given to the view before the overlay is linked to it and before the view is
        // added to the stage.
        view.onFileLoaded(file);
        overlay.setPlayer(view);
        addActors(new Actor[]{view});
        SceneTransition.crossFade(parent, this, null);

    }

    @Override
    public void dispose() {
        super.dispose();
        if (view != null) {
            view.dispose();
            view.remove();
            view = null;
        }
    }

    @Override
    public void enableTouchAll() {
        super.enableTouchAll();
        // Each time touch is re-enabled the view is resumed, and its finish listener is set to
        // call onResuming again whenever the view reports it has finished.
        view.onResuming();
        view.setFinishListener(new Runnable() {
            @Override
            public void run() {
                view.onResuming();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // release runs only after the fade to the saved stage ends, so the view stays visible
        // during the transition.
        SceneTransition.crossFade(this, parent, new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }
}
