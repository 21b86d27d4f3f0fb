/*
 * Plays a video file with the VideoBar overlay. play builds a fresh overlay, creates the player
 * once, loads the file by absolute path and fades in from the stage that was current. The player's
 * end task sets finished and shows the overlay. A back press or the back button fades back and
 * calls release, which tears down both.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.platform.Platform;

public class VideoScreen extends BaseStage {

    protected PausableActor player;
    private FileHandle videoFile;
    protected VideoBar videoBar;

    /**
     * Set by the end task and cleared by play and restart; the overlay reads it to fill its bar
     * and to restart rather than resume.
     */
    boolean finished;

    private void initPlayer() {

        player = Platform.get().getAppManager().createVideo();
        player.setEndTask(new Runnable() {
            @Override
            public void run() {
                finished = true;
                videoBar.show();
            }
        });
        // The player shrinks only when the insets take more than 20 percent of the width. Example:
        // width 1000 and inset 120 give scale 0.76, so the player is 760 wide, 0.76 of the height
        // tall, and centred; inset 50 gives 0.9 and a full-screen player.
        float w = getWidth() - 2 * getLeftInset();
        float scale = w / getWidth();
        if (scale < 0.8f) {
            player.setSize(getWidth() * scale, getHeight() * scale);
            player.setPosition((getWidth() - player.getWidth()) / 2, (getHeight() - player.getHeight()) / 2);
        } else {
            player.setSize(getWidth(), getHeight());
            player.setPosition(0, 0);
        }

        player.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // hide removes the overlay, so having no parent means it is hidden or not yet
                // shown.
                if (videoBar.getParent() == null) {
                    videoBar.show();
                } else {
                    videoBar.hide();
                }
            }
        });
    }

    public void restart() {
        finished = false;

        player.seekTo(0);
        player.onResume();
    }

    public void play(String path) {
        if (videoBar != null) {
            videoBar.remove();
            videoBar.dispose();
            videoBar = null;
        }
        videoBar = new VideoBar(this);
        finished = false;
        // The stage current at this point is where back navigation returns.
        parentScene = LoginGame.getInstance().getCurrentStage();
        if (player == null)
            initPlayer();

        videoFile = Gdx.files.absolute(path);
        player.onLoad(videoFile);

        // The controller is set before the overlay can be shown or act, since both use it.
        videoBar.setController(player);
        addActors(player);

        Transitions.fadeTransition(parentScene, this, null);
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void stopAllMusic() {
        super.stopAllMusic();
        if (player != null)
            player.onPause();
    }

    public void release() {
        if (player != null) {
            player.onHide();
            player.dispose();
            player.remove();
            player = null;
        }
        if (videoBar != null) {
            videoBar.remove();
            videoBar.dispose();
            videoBar = null;
        }
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
        // Resumes now and again on the player's next start; the task rechecks the field because
        // release may have cleared it.
        if (player != null) {
            player.onResume();
            player.setStartTask(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.onResume();
                    }
                }
            });
        }
    }

    @Override
    public void handleBackPress() {
        Transitions.fadeTransition(this, parentScene, new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        if (player != null) {
            player.dispose();
            player.remove();
            player = null;
        }

    }


}
