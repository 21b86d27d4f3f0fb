/*
 * Builds a profile card from the main avatar atlas. The "kk" frame fixes the group size; over a
 * "bg2" backdrop sit the player's head, the frame itself and a gender badge, drawn in the order
 * they are added. The head comes from the "avatar" preference and the badge from the "sex"
 * preference, and both can later be changed through setAvatar and setGender. When the card joins a
 * stage, setStage pins its top-left corner 20 px in from the left inset and 20 px below the top.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;

import java.net.URI;

public class AvatarPreview extends Group {
    TextureAtlas atlas = AssetLoader.getInstance().get("main/imgs/avatar.atlas");
    Image headImage;
    Image genderImage;

    public AvatarPreview() {

        Image selfFrame = new Image(atlas.findRegion("kk"));
        setSize(selfFrame.getWidth(), selfFrame.getHeight());

        Image avatarFrame = new Image(atlas.findRegion("bg2"));
        // Uses the group height, so setSize must come first. The backdrop sits 15 px from the left
        // and 20 px below the top edge.
        avatarFrame.setPosition(15, getHeight() - avatarFrame.getHeight() - 20);
        addActor(avatarFrame);

        headImage = new Image(atlas.findRegion("select_head01"));
        // Stretching the head to the backdrop's size makes any region fill the same box.
        headImage.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
        headImage.setPosition(avatarFrame.getX(), avatarFrame.getY());
        // headImage must already exist here, because setAvatar replaces its drawable.
        setAvatar(URI.create(PreferenceStore.getInstance().userPrefs.getString("avatar", "assets://select_head01")));
        addActor(headImage);

        addActor(selfFrame);
        genderImage = new Image(atlas.findRegion("female"));
        // setGender needs genderImage, so the "female" placeholder is created first and then
        // replaced at once.
        setGender(PreferenceStore.getInstance().userPrefs.getInteger("sex", 0));
        genderImage.setPosition(20, 50);
        addActor(genderImage);
    }

    public void setGender(int gender) {
        // 0 selects "male" and any other value selects "female"; the preference default of 0
        // therefore shows male.
        genderImage.setDrawable(new TextureRegionDrawable(gender == 0 ? atlas.findRegion("male") : atlas.findRegion("female")));
    }

    public void setAvatar(URI uri) {
        if (uri.getScheme().toLowerCase().equals("assets")) {
            headImage.setDrawable(new TextureRegionDrawable(atlas.findRegion(uri.getAuthority())));
        } else if (uri.getScheme().toLowerCase().equals("http") || uri.getScheme().toLowerCase().equals("https")) {

        } else if (uri.getScheme().toLowerCase().equals("file")) {

        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (stage instanceof BaseStage) {
                // Top-left anchoring puts the card 20 px right of the left inset and 20 px below
                // the stage top.
                setPosition(20 + ((BaseStage) stage).getLeftInset(), stage.getHeight() - 20, Align.topLeft);
            } else {
                setPosition(getWidth(), stage.getHeight() - getHeight() - 50);
            }

        }
    }
}
