/*
 * Shows a clickable avatar picker: when the dialog is attached to a stage it builds a centred
 * camera icon and six head buttons in two rows of three. Each head carries its region name as user
 * object. Clicking any child hides the dialog, and clicking a head also saves it as the "avatar"
 * preference. Clicking outside the dialog's bounds closes it as well. Detaching from the stage
 * clears everything that was built.
 */
package com.elrotro.mgarden.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.TintButton;

import java.net.URI;

public class AvatarSelectDialog extends Dialog {

    /**
     * The atlas comes from the shared AssetLoader and supplies the background, camera and head
     * regions used below.
     */
    private final TextureAtlas atlas = AssetLoader.getInstance().get("main/imgs/avatar.atlas");

    public AvatarSelectDialog(String title, Window.WindowStyle dialogLight) {
        super(title, dialogLight);
        setBackground(new TextureRegionDrawable(atlas.findRegion("bg_select_head")));
    }

    /**
     * Children are built on every attach to a non-null stage, so positions use the width and
     * height the dialog has at that moment.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {

            TintButton cameraIcon = new TintButton(atlas.findRegion("ic_camera"));
            // Centred horizontally, with its bottom edge 21 units above the dialog's bottom.
            cameraIcon.setPosition((getWidth() - cameraIcon.getWidth()) / 2, 21);
            addActor(cameraIcon);
            TintButton head01 = new TintButton(atlas.findRegion("select_head01"));
            head01.setUserObject("select_head01");
            // First row: head01's left edge is at x 116 and its top sits 106 below the dialog's
            // top; each next head starts 63 right of the previous one's right edge.
            head01.setPosition(20 + 96, getHeight() - 56 - 50 - head01.getHeight());
            TintButton head02 = new TintButton(atlas.findRegion("select_head02"));
            head02.setUserObject("select_head02");
            head02.setPosition(head01.getX() + head01.getWidth() + 63, getHeight() - 56 - 50 - head01.getHeight());
            Image head03 = new TintButton(atlas.findRegion("select_head03"));
            head03.setUserObject("select_head03");
            head03.setPosition(head02.getX() + head02.getWidth() + 63, getHeight() - 56 - 50 - head01.getHeight());
            Image head04 = new TintButton(atlas.findRegion("select_head04"));
            head04.setUserObject("select_head04");
            // Second row keeps the first row's columns, with its top 36 below head01's bottom.
            head04.setPosition(head01.getX(), head01.getY() - 36 - head04.getHeight());
            Image head05 = new TintButton(atlas.findRegion("select_head05"));
            head05.setUserObject("select_head05");
            head05.setPosition(head04.getX() + head04.getWidth() + 63, head01.getY() - 36 - head04.getHeight());
            Image head06 = new TintButton(atlas.findRegion("select_head06"));
            head06.setUserObject("select_head06");
            head06.setPosition(head05.getX() + head05.getWidth() + 63, head01.getY() - 36 - head04.getHeight());
            addActor(head01);
            addActor(head02);
            addActor(head03);
            addActor(head04);
            addActor(head05);
            addActor(head06);
            // Every child gets this listener, not just the heads; children without a user object,
            // like the camera icon, only hide the dialog.
            for (final Actor actor : getChildren()) {
                actor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hide();
                        if (actor.getUserObject() != null) {
                            PreferenceStore.getInstance().userPrefs.putString("avatar", "assets://" + actor.getUserObject());
                            PreferenceStore.getInstance().userPrefs.flush();

                            // The URI is opened only on a BaseStage; on other stages only the
                            // preference is saved.
                            if (getStage() instanceof BaseStage) {
                                ((BaseStage) getStage()).openUri(URI.create("assets://" + actor.getUserObject()));
                            }

                        }
                    }
                });
            }
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // x and y are in the dialog's local coordinates, so any point outside 0..width
                    // and 0..height counts as outside.
                    if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                        hide();
                    }
                }
            });
        } else {
            // Removes the built children, so the next attach starts from an empty dialog.
            clear();
        }
    }
}
