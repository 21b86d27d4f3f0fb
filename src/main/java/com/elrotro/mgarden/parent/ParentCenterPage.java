/*
 * Runs the parent centre screen, which loads the parents asset group, builds a title bar, a
 * content panel and four launcher icons once, and routes each icon to a platform view or another
 * stage. The class and message icons call the platform bridge and then call setSilenced; the
 * personal and settings icons build a new stage and cross-fade to it. Back cross-fades to the
 * application's overlay stage and disposes this page when the fade finishes. Dispose releases the
 * asset group and clears the application's bottomStage reference.
 */
package com.elrotro.mgarden.parent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.platform.AppPaths;

public class ParentCenterPage extends BaseStage {


    public ParentCenterPage() {
        super();
        // The atlas used by buildUi comes from this group, so the group must be loaded before
        // buildUi runs.
        assets.loadGroup(R.parents.class);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after super.dispose, so the group is released only once the stage's own teardown
        // has finished.
        assets.unloadGroup(R.parents.class);
        GameApplication.getInstance().bottomStage = null;
    }

    /**
     * Guards buildUi so a second call returns at once instead of adding a duplicate set of actors.
     */
    private boolean built;

    @Override
    public void buildUi() {
        if (!built){
            built = true;
        } else return;

        final TextureAtlas atlas = assets.get("parents/parent.atlas");

        // The nine-patch keeps 20-pixel borders on the left, right and bottom and a 1-pixel border
        // on top, so only the middle stretches when the bar is widened to the screen minus both
        // insets.
        ImageActor topBar = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"), 20, 20, 1, 20)));
        topBar.setSize(getWidth() - getLeftInset() * 2, 111);
        topBar.setPosition(getLeftInset(), getHeight() - topBar.getHeight());
        addActor(topBar);

        ImageActor content = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"), 30, 30, 30, 30)));
        // The content panel fills from the bottom of the screen up to 5 pixels below the 111-pixel
        // title bar.
        content.setSize(getWidth() - getLeftInset() * 2, getHeight() - 111 - 5);
        content.setPosition(getLeftInset(), 0);
        addActor(content);

        ImageActor backIcon = new ImageActor(atlas.findRegion("ic_back"));
        // Places the back arrow 30 pixels in from the left inset and 92 pixels below the top edge,
        // inside the title bar.
        backIcon.setPosition(getLeftInset() + 30, getHeight() - 92);
        addActor(backIcon);

        backIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });

        ImageActor parentIcon = new ImageActor(atlas.findRegion("ic_parent_assistant"));
        // Centres the icon in the title bar on both axes, using the bar's position and size
        // together with the icon's own size.
        parentIcon.setPosition(topBar.getX() + (topBar.getWidth() - parentIcon.getWidth()) / 2,
                topBar.getY() + (topBar.getHeight() - parentIcon.getHeight()) / 2);
        addActor(parentIcon);

        final ImageActor classCenter = new ImageActor(atlas.findRegion("ic_class_center"));
        ImageActor messageCenter = new ImageActor(atlas.findRegion("ic_message_center"));
        ImageActor personalCenter = new ImageActor(atlas.findRegion("ic_personal_center"));
        ImageActor settingsCenter = new ImageActor(atlas.findRegion("ic_setting_center"));

        // gap between the four icons, leaving a margin on both sides
        float dt = (getWidth() - classCenter.getWidth() * 4 - 100 * 4) / 3;

        // The first icon starts at x = 200 and is centred vertically in the content panel, whose
        // bottom is at y = 0; each later icon is placed one own-width plus dt to the right of the
        // one before and shares this y.
        classCenter.setPosition(0 + 200, (content.getHeight() - classCenter.getHeight()) / 2);
        classCenter.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Lowering the red channel to 0.8 tints the icon while it is pressed; touchUp sets
                // it back to 1 before acting.
                classCenter.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                classCenter.getColor().r = 1;
                // The platform bridge opens the class centre with the argument "2", and
                // setSilenced(true) is then called on this page.
                AppPaths.getInstance().getPlatform().openClassCenter(Gdx.app, "2");
                setSilenced(true);
            }
        });

        messageCenter.setPosition(classCenter.getX() + messageCenter.getWidth() + dt, classCenter.getY());
        messageCenter.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                messageCenter.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                messageCenter.getColor().r = 1;
                AppPaths.getInstance().getPlatform().openMessageCenter(Gdx.app);
                setSilenced(true);

            }
        });
        personalCenter.setPosition(messageCenter.getX() + personalCenter.getWidth() + dt, classCenter.getY());
        personalCenter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                personalCenter.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                personalCenter.getColor().r = 1;
                // Touch is turned off for this icon until the cross-fade's completion callback
                // turns it back on, so repeated taps during the fade cannot start a second
                // PersonalScreen.
                personalCenter.setTouchable(Touchable.disabled);
                PersonalScreen ps = new PersonalScreen();
                // The target stage is built before the cross-fade starts, so it is fully populated
                // when it fades in.
                ps.buildUi();
                SceneTransition.crossFade(ParentCenterPage.this, ps, new Runnable() {
                    @Override
                    public void run() {
                        personalCenter.setTouchable(Touchable.enabled);
                    }
                });
            }
        });

        settingsCenter.setPosition(personalCenter.getX() + settingsCenter.getWidth() + dt, classCenter.getY());
        settingsCenter.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                settingsCenter.getColor().r = 0.8f;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                settingsCenter.getColor().r = 1;
                settingsCenter.setTouchable(Touchable.disabled);
                ParentSettingsScreen2 ps = new ParentSettingsScreen2();
                ps.buildUi();
                SceneTransition.crossFade(ParentCenterPage.this, ps, new Runnable() {
                    @Override
                    public void run() {
                        settingsCenter.setTouchable(Touchable.enabled);
                    }
                });
            }
        });

        addActor(classCenter);
        addActor(messageCenter);
        addActor(settingsCenter);
        addActor(personalCenter);
    }

    @Override
    public void enableTouchAll() {
        // After the superclass restores touch handling, checkLogin is called each time touch is
        // re-enabled on this page.
        super.enableTouchAll();
        checkLogin();
    }

    @Override
    public void onBackPressed() {
        // dispose is called in the completion callback, so the page's assets stay loaded until it
        // has fully faded out.
        SceneTransition.crossFade(this, GameApplication.getInstance().overlayStage, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
