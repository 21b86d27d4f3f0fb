/*
 * Shows a dialog of five avatar images. Picking one stores its asset path in user preferences and
 * passes it to the stage as a URI. The constructor fetches the atlas and background. The images
 * and click listeners are built each time the dialog joins a stage and are cleared when it leaves,
 * so they exist only while the dialog is shown.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.net.URI;

public class AvatarSelectDialog extends Dialog {
    /**
     * Atlas fetched from the shared loader; it holds the background region and all five avatar
     * regions.
     */
    private final TextureAtlas atlas;

    public AvatarSelectDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        atlas =  (TextureAtlas) AssetLoader.getInstance().get( "main/imgs/select_head.atlas");
        setBackground(new TextureRegionDrawable(atlas.findRegion("bg_select_head")));
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Top row: three images 132 units below the dialog's top edge, the first at x 118 and
            // each next one 85 past the previous right edge. With 100-wide images they land at x
            // 118, 303 and 488.
            TintOnTouchImage head2 = new TintOnTouchImage(atlas.findRegion("touxiang01"));
            head2.setUserObject("select_head02");
            head2.setPosition(118,getHeight()-132-head2.getHeight());

            final TintOnTouchImage head1 = new TintOnTouchImage(atlas.findRegion("touxiang05"));
            head1.setUserObject("select_head01");
            head1.setPosition(head2.getX()+head2.getWidth()+85, getHeight()-132-head1.getHeight());

            TintOnTouchImage head3 = new TintOnTouchImage(atlas.findRegion("touxiang03"));
            head3.setUserObject("select_head03");
            head3.setPosition(head1.getX()+head1.getWidth()+85,getHeight()-132-head3.getHeight());

            // Second row: starts at x 220 and sits 47 below the bottom edge of the top row's first
            // image.
            TintOnTouchImage head5 = new TintOnTouchImage(atlas.findRegion("touxiang02"));
            head5.setUserObject("select_head05");
            head5.setPosition(220,head2.getY()-47-head5.getHeight());

            TintOnTouchImage head6 = new TintOnTouchImage(atlas.findRegion("touxiang04"));
            head6.setUserObject("select_head06");
            head6.setPosition(head5.getX()+head5.getWidth()+85,head2.getY()-47-head5.getHeight());


            addActor(head2);
            addActor(head1);
            addActor(head3);
            addActor(head5);
            addActor(head6);
            // Every child gets this listener, but a child with no user object only closes the
            // dialog.
            for (final Actor actor : getChildren()) {
                actor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hide();
                        if (actor.getUserObject() != null) {
                            Preferences userPreferences = PreferenceStore.getUserPreferences();
                            userPreferences.putString("avatar", "assets://" + actor.getUserObject());
                            userPreferences.flush();
                            if (getStage() instanceof BaseStage)
                                ((BaseStage) getStage()).handleUri(URI.create("assets://" + actor.getUserObject()));
                        }
                    }
                });
            }

            // Closes the dialog when a click lands outside its bounds
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // x and y are in the dialog's local coordinates, so anything outside 0..width
                    // or 0..height lies past its edges.
                    if (x < 0 || x > getWidth() || y < 0
                            || y > getHeight()) {
                        hide();
                    }

                }
            });
        }else{
            // clear() drops children, listeners and actions, so re-adding the dialog rebuilds the
            // avatars without stacking duplicate listeners.
            clear();
        }
    }

}
