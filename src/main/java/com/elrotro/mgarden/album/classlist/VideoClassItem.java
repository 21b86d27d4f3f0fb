/*
 * Shows a class as a list entry whose thumbnail is a cover image under a TV-shaped frame with the
 * class name, and opens video classes in the player. The thumbnail is built first and handed to
 * the superclass constructor. Link handling asks the superclass first and only then checks the
 * resource type.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.videoplayer.VideoPlayerScreen;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;

import java.util.List;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class VideoClassItem extends ClassItemGroup {
    private List<ClassInfoBean> classList;

    public VideoClassItem(List<ClassInfoBean> classList, ClassInfoBean classInfo, NativeFont numFont) {
        super(classInfo, createThumbnail(classInfo, numFont));
        this.classList = classList;
        this.classInfo = classInfo;
    }

    /**
     * Static because it runs inside the super(...) call, before this instance's fields are set.
     */
    private static Actor createThumbnail(ClassInfoBean classInfo, NativeFont numFont) {
        Group thumbnailGroup = new Group();
        TextureImage thumbnailOverlay = new TextureImage((Texture) AssetLoader.getInstance().load("classes/other/imgs/music_list_tv.png"));
        thumbnailGroup.setSize(thumbnailOverlay.getWidth(), thumbnailOverlay.getHeight());
        NetImageView vImg = new NetImageView(null, 178, 100);
        vImg.setUrl(classInfo.getClassCover());
        // Centres the 178x100 cover horizontally and puts its top 20 px below the group's top
        // edge.
        vImg.setPosition((thumbnailGroup.getWidth() - vImg.getWidth()) / 2, thumbnailGroup.getHeight() - vImg.getHeight() - 20);
        thumbnailGroup.addActor(vImg);
        // Added after the cover so the frame draws over it.
        thumbnailGroup.addActor(thumbnailOverlay);
        NativeLabel title = new NativeLabel(classInfo.getClassName(), new Label.LabelStyle(numFont, new Color(0x585858ff)));
        title.setPosition(12, 18);
        thumbnailGroup.addActor(title);
        return thumbnailGroup;
    }

    @Override
    protected boolean openLinkClass(ClassInfoBean linkClass) {
        if (!super.openLinkClass(linkClass)) {
            // Handles only VIDEO resources, matched case-insensitively, and returns true only when
            // it handles one itself.
            if ("VIDEO".equalsIgnoreCase(linkClass.getClassResType())) {
                if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                    // Passes the whole list and the chosen class's position in it, found by
                    // equals, so the player starts at that entry.
                    VideoPlayerScreen.show(classList, classList.indexOf(linkClass));
                } else {
                    // When learning is not allowed, a clip is put on the stage in place of the
                    // player.
                    getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                }
                return true;
            }
        }
        return false;
    }

}
