/*
 * Runs the parent settings screen, which builds a dark header with a back button and a title over
 * a light content area, and centres a row of three buttons below. One button cross-fades to
 * ParentSettingsScreen2 with the whole stage untouchable during the fade. The other two call the
 * platform bridge, opening either a page under the network base URL or the class centre, and then
 * call setSilenced. Back cross-fades to the overlay stage and disposes this page; the closing flag
 * stops a second back press from starting another fade.
 */
package com.elrotro.mgarden.parent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.platform.AppPaths;

public class ParentSettingsPage extends BaseStage {

    /**
     * Holds the value returned by SceneTransition.crossFade in onBackPressed; once it is true,
     * later back presses do nothing.
     */
    private boolean closing;

    public ParentSettingsPage() {
        super();
        assets.loadGroup(R.parents.class);
    }

    @Override
    public void dispose() {
        // The asset group is unloaded and bottomStage cleared before the superclass dispose runs.
        assets.unloadGroup(R.parents.class);
        GameApplication.getInstance().bottomStage = null;
        super.dispose();
    }

    @Override
    public void buildUi() {
        // A 3 by 3 pixmap filled with one colour becomes a texture; the nine-patch with 1-pixel
        // borders stretches it to any size without visible edges.
        Pixmap pm = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pm.setColor(new Color(0x302f2fff));
        pm.fill();
        ImageActor bg = new ImageActor(new NinePatchDrawable(new NinePatch(new Texture(pm), 1, 1, 1, 1)));
        // The pixmap can be disposed right after the Texture is created from it, because the
        // texture has already taken its pixel data.
        pm.dispose();
        bg.setSize(getWidth(), 102);
        bg.setPosition(0, getHeight() - bg.getHeight());
        addActor(bg);

        final TintButton back = new TintButton("parents/ic_back.png");
        back.setPosition(getLeftInset() + 20, bg.getY() + (bg.getHeight() - back.getHeight()) / 2);
        addActor(back);

        ImageActor title = new ImageActor("parents/title_parent.png");
        title.setPosition((getWidth() - title.getWidth()) / 2,
                bg.getY() + (bg.getHeight() - title.getHeight()) / 2);
        title.setOrigin(Align.center);
        addActor(title);

        // The origin was set to the centre just before, so the 1.2 scale enlarges the title around
        // its middle and it stays centred in the header.
        title.setScale(1.2f);

        Pixmap pmm = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
        pmm.setColor(new Color(0xeeebd9ff));
        pmm.fill();
        ImageActor content = new ImageActor(new NinePatchDrawable(new NinePatch(new Texture(pmm), 1, 1, 1, 1)));
        pmm.dispose();
        content.setSize(getWidth(), getHeight() - bg.getHeight());
        content.setPosition(0, 0);
        addActor(content);

        Group group = new Group();
        TintButton info = new TintButton("parents/ic_information.png");
        TintButton settings = new TintButton("parents/ic_class_centre.png");
        TintButton set = new TintButton("parents/ic_setting.png");
        // The group is as wide as the three buttons plus two 173-pixel gaps; for example, three
        // buttons 200 pixels wide give 600 + 346 = 946.
        float width = 0;
        width += settings.getWidth();
        width += set.getWidth();
        width += info.getWidth();
        group.setHeight(Math.max(Math.max(info.getHeight(), set.getHeight()), settings.getHeight()));
        // two gaps of 173 between the three buttons
        group.setWidth(width + 346);
        // Each button is centred vertically in the group, whose height is that of the tallest
        // button.
        info.setPosition(0, (group.getHeight() - info.getHeight()) / 2);
        group.addActor(info);
        settings.setPosition(info.getX() + info.getWidth() + 173, (group.getHeight() - settings.getHeight()) / 2);
        group.addActor(settings);
        set.setPosition(settings.getX() + settings.getWidth() + 173, (group.getHeight() - set.getHeight()) / 2);
        group.addActor(set);
        addActor(group);
        // Centres the group horizontally on the screen and vertically in the area below the
        // header.
        group.setPosition((getWidth() - group.getWidth()) / 2,
                (getHeight() - bg.getHeight() - group.getHeight()) / 2);
        group.setOrigin(Align.center);
        // The group is scaled about its centre only when getContentRatio is below 0.8; otherwise
        // it keeps its natural size.
        if (getContentRatio() < 0.8f)
            group.setScale(getContentRatio());
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
        set.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Touch is disabled on the whole root until the cross-fade finishes, so neither
                // back nor any button can fire during the transition.
                getRoot().setTouchable(Touchable.disabled);
                ParentSettingsScreen2 screen = new ParentSettingsScreen2();
                screen.buildUi();
                SceneTransition.crossFade(ParentSettingsPage.this, screen, new Runnable() {
                    @Override
                    public void run() {
                        getRoot().setTouchable(Touchable.enabled);
                    }
                });
            }
        });
        info.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // initBaseUrl runs before baseUrl is read, so the page path is appended to the
                // current base URL.
                NetHelper.initBaseUrl();
                AppPaths.getInstance().getPlatform().openUrl(Gdx.app, NetHelper.baseUrl + "myt_market/mytInfo/index.html");
                setSilenced(true);
            }
        });
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AppPaths.getInstance().getPlatform().openClassCenter(Gdx.app, "2");
                setSilenced(true);

            }
        });
    }

    @Override
    public void onBackPressed() {

        if (!closing) {
            // If crossFade returns false, closing stays false and the next back press tries again.
            closing = SceneTransition.crossFade(this, GameApplication.getInstance().overlayStage, new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }
}
