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

public class AvatarChoiceIcon extends Group {
    /**
     * Looked up as a field initializer, so it is ready before the constructor body calls
     * setAvatar.
     */
    TextureAtlas atlas = AssetLoader.getInstance().get("login/img/login.atlas");
    Image avatarImage;

    boolean autoPosition = true;

    public AvatarChoiceIcon() {
        avatarImage = new Image(atlas.findRegion("avatar_choice05"));
        // The group keeps the size of the default region even if setAvatar then swaps in a
        // different region.
        setSize(avatarImage.getWidth(), avatarImage.getHeight());
        // The stored value must parse as a URI and carry a scheme, because setAvatar lowercases
        // getScheme() without a null check.
        setAvatar(URI.create(PreferenceStore.getInstance().userPrefs.getString("avatar", "assets://select_head01")));

        addActor(avatarImage);
    }

    public void setAvatar(URI uri) {
        if (uri.getScheme().toLowerCase().equals("assets")) {
            if ("select_head01".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice05")));
            } else if ("select_head02".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice01")));
            } else if ("select_head03".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice03")));
            } else if ("select_head04".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice06")));
            } else if ("select_head05".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice02")));
            } else if ("select_head06".equals(uri.getAuthority())) {
                avatarImage.setDrawable(new TextureRegionDrawable(atlas.findRegion("avatar_choice04")));
            }
        } else if (uri.getScheme().toLowerCase().equals("http") || uri.getScheme().toLowerCase().equals("https")) {

        } else if (uri.getScheme().toLowerCase().equals("file")) {

        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // With autoPosition false the caller positions the icon. A null stage means the icon was
        // removed, so nothing is placed.
        if (stage != null && autoPosition) {
            if (stage instanceof BaseStage) {
                // Align.topLeft makes the given point the group's top-left corner, which leaves a
                // 10 px margin from the left inset and from the stage top.
                setPosition(10 + ((BaseStage) stage).getLeftInset(), stage.getHeight() - 10, Align.topLeft);
            } else {
                // On a plain stage, the bottom-left corner sits one icon-width from the left edge,
                // and the top is 50 px below the stage top.
                setPosition(getWidth(), stage.getHeight() - getHeight() - 50);
            }

        }
    }

    public AvatarChoiceIcon(boolean autoPosition) {
        // The delegated constructor builds the image first. The flag is read only in setStage, so
        // setting it here, before the icon joins a stage, is enough.
        this();
        this.autoPosition = autoPosition;
    }
}
