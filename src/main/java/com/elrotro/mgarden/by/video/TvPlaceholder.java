/*
 * Builds a scene2d group that shows a TV frame image over a blank screen image, sized to the
 * frame, with the video info passed in kept on the group.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.netutils.ClassResult;

public class TvPlaceholder extends Group {
    private Image screen;
    private ClassResult.VideoInfo videoInfo;

    public TvPlaceholder(ClassResult.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        Image tv = (Image) AssetLoader.getInstance().load("classes/other/imgs/music_list_tv.png");
        setSize(tv.getWidth(), tv.getHeight());
        screen = new Image();
        // The screen is added before the frame so the frame draws over it.
        addActor(screen);
        addActor(tv);
        screen.setSize(178, 100);
        // Centres the screen horizontally, 50 units up; a 300-wide frame puts it at x = 61.
        screen.setPosition((getWidth() - screen.getWidth())/2, 50);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
    }
}
