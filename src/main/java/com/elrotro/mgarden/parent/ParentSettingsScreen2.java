/*
 * Builds a parent settings stage with a title bar, a back button, a column of three stacked tabs
 * on the left and a content pane on the right that shows one settings page at a time. buildUi lays
 * out the frame once and then calls setupTabs, which sizes the content pane, records its width in
 * contentWidth and opens the brightness page first. Each page is built lazily on first request and
 * cached in a field, so moving between tabs reuses the same actors and keeps their state. Toggles
 * write to the shared settings preferences, and brightness and update checks go through the
 * platform object.
 */
package com.elrotro.mgarden.parent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.ui.widget.UpdateDialog;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.anim.TintButton;
import com.elrotro.mgarden.utils.platform.AppPaths;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ParentSettingsScreen2 extends BaseStage {

    /**
     * Font for the version label; it is created only when the about page is first built and is
     * released in dispose.
     */
    NativeFont font;

    /**
     * Guards buildUi so that a repeated call does not add a second copy of the UI to the stage.
     */
    boolean initialized;

    /**
     * Cached page groups, each created on first use by its create method and reattached to the
     * content group on later tab switches.
     */
    Group generalPage;

    Group lightnessPage;

    Group aboutPage;

    /**
     * Width of the right content pane, set in setupTabs; every page sizes its rows from it, so no
     * page may be created before setupTabs has set it.
     */
    private float contentWidth;

    /**
     * Builds the page with two rows, one for background music and one for the password keyboard,
     * each an on/off checkbox backed by a preference key that defaults to true when absent. Rows
     * are 131 tall, span contentWidth - 100 with 50 margins, and are stacked 20 apart from the top
     * of the 563-high page, so the first row sits at y = 563 - 20 - 131 = 412 and the second at
     * 412 - 20 - 131 = 261.
     */
    private Group createGeneralPage(final TextureAtlas atlas) {
        if (generalPage == null) {
            generalPage = new Group();
            generalPage.setSize(contentWidth, 563);
            Drawable drawable = new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10));

            Image item = new Image(drawable);
            item.setSize(contentWidth - 100, 131);
            item.setPosition(50, generalPage.getHeight() - 20 - item.getHeight());
            generalPage.addActor(item);

            // One style is shared by both checkboxes; only the off and on images matter because
            // the label text is empty.
            final CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
            checkBoxStyle.font = new BitmapFont();
            checkBoxStyle.checkboxOff = new TextureRegionDrawable(atlas.findRegion("button_off"));
            checkBoxStyle.checkboxOn = new TextureRegionDrawable(atlas.findRegion("button_on"));
            final CheckBox musicCheckBox = new CheckBox("", checkBoxStyle);
            // Right edge of the checkbox sits 150 inside the row's right edge, vertically centred
            // on the row.
            musicCheckBox.setPosition(item.getRight() - 150, item.getY(Align.center), Align.right);
            musicCheckBox.addListener(new ClickListener() {

                @Override public void clicked(InputEvent event, float x, float y) {
                    // Flushes straight away so the choice is written to storage rather than held
                    // in memory.
                    PreferenceStore.getInstance().settingsPrefs.putBoolean("sp_bg_music_enable", musicCheckBox.isChecked()).flush();
                }
            });
            Image music = new Image(atlas.findRegion("txt_music"));
            music.setPosition(item.getX() + 50, item.getY() + (item.getHeight() - music.getHeight()) / 2);
            generalPage.addActor(music);
            generalPage.addActor(musicCheckBox);

            Image item2 = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));
            item2.setSize(contentWidth - 100, 131);
            item2.setPosition(50, item.getY() - 20 - item2.getHeight());
            generalPage.addActor(item2);

            final CheckBox passwordCheckBox = new CheckBox("", checkBoxStyle);
            passwordCheckBox.setPosition(item2.getRight() - 150, item2.getY(Align.center), Align.right);
            generalPage.addActor(passwordCheckBox);
            Image password = new Image(atlas.findRegion("txt_password"));
            password.setPosition(item2.getX() + 50, item2.getY() + (item2.getHeight() - password.getHeight()) / 2);
            generalPage.addActor(password);
            passwordCheckBox.addListener(new ClickListener() {

                @Override public void clicked(InputEvent event, float x, float y) {
                    PreferenceStore.getInstance().settingsPrefs.putBoolean("sp_parent_pwd_keyboard_enable", passwordCheckBox.isChecked()).flush();
                }
            });
            // Initial states are applied after the listeners are attached; setChecked does not
            // raise a click, so this does not write the values back.
            passwordCheckBox.setChecked(PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true));
            musicCheckBox.setChecked(PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_bg_music_enable", true));

        }
        return generalPage;
    }

    /**
     * Creates the three tab images, the content pane behind the pages, four connector lines, and
     * the group that holds the active page, then wires each tab to swap the page. Touching a tab
     * tints it (red channel 0.8) and releasing it restores the tint, brings the tab to the front,
     * shows its selected image, resets the other tabs to the unselected image named in their user
     * object, clears the content group and adds the cached page. The eye tab is selected once here
     * so the brightness page is showing on entry.
     */
    public void setupTabs(final TextureAtlas atlas) {

        // create left tabs
        final Group tabGroup = new Group();
        TextureAtlas.AtlasRegion tabIconRegion = atlas.findRegion("tab_eye_setting_selected");
        TextureAtlas.AtlasRegion tabIconRegion2 = atlas.findRegion("tab_eye_setting_unselected");
        // Width is taken from the wider of the eye tab's two images, and each tab is right-aligned
        // inside it.
        tabGroup.setWidth(Math.max(tabIconRegion.getRegionWidth(), tabIconRegion2.getRegionWidth()));

        //about
        final Image tabView = new Image(atlas.findRegion("tab_abut_unselected"));
        tabView.setPosition(tabGroup.getWidth() - tabView.getWidth(), 0);
        // The user object holds the atlas name of the unselected image; the tab handlers read it
        // to reset tabs that are not selected.
        tabView.setUserObject("tab_abut_unselected");
        //personality
        final Image tabView2 = new Image(atlas.findRegion("tab_personality_setting_unselected"));
        // Each tab is raised by 0.9 of its height, so neighbouring tabs overlap slightly; toFront
        // on the chosen tab draws it over the overlap.
        tabView2.setPosition(tabGroup.getWidth() - tabView2.getWidth(), tabView.getY() + tabView2.getHeight() * 0.9f);
        tabView2.setUserObject("tab_personality_setting_unselected");
        //eye
        final Image tabView3 = new Image(tabIconRegion2);
        tabView3.setUserObject("tab_eye_setting_unselected");
        tabView3.setPosition(tabGroup.getWidth() - tabView3.getWidth(), tabView2.getY() + tabView3.getHeight() * 0.9f);

        tabGroup.addActor(tabView);
        tabGroup.addActor(tabView2);
        tabGroup.addActor(tabView3);
        tabGroup.setHeight(445.5f);
        // Top of the tab column sits 145 below the stage top and starts at the left inset.
        tabGroup.setPosition(getLeftInset(), getHeight() - 145 - tabGroup.getHeight());

        addActor(tabGroup);

        //right content background
        Drawable contentBg = new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content_upper"), 30, 30, 30, 30));
        Image rightPane = new Image(contentBg);
        // Pane width is what is left after both insets, the tab column and a 30 gap; for example a
        // 1280-wide stage with 40 insets and 200-wide tabs gives 1280 - 80 - 200 - 30 = 970.
        rightPane.setSize(getWidth() - getLeftInset() * 2 - tabGroup.getWidth() - 30, 603);
        // Must be set here, before any create page call below, because the pages read it for their
        // size.
        contentWidth = rightPane.getWidth();
        rightPane.setPosition(tabGroup.getX() + tabGroup.getWidth() + 10, getHeight() - 745);
        addActor(rightPane);
        //connect line
        Image connectLine1 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        // Connector lines start half their width left of the tab column's right edge, shifted 10,
        // and the next three are each 85 lower.
        connectLine1.setPosition(tabGroup.getX() + tabGroup.getWidth() - connectLine1.getWidth() / 2 + 10, getHeight() - 225);
        addActor(connectLine1);

        Image connectLine2 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        connectLine2.setPosition(connectLine1.getX(), connectLine1.getY() - 85);
        addActor(connectLine2);

        Image connectLine3 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        connectLine3.setPosition(connectLine1.getX(), connectLine2.getY() - 85);
        addActor(connectLine3);

        Image connectLine4 = new Image(new TextureRegionDrawable(atlas.findRegion("line_connect")));
        connectLine4.setPosition(connectLine1.getX(), connectLine3.getY() - 85);
        addActor(connectLine4);
        //right content group
        final Group rightGroup = new Group();
        // Page holder sits 20 inside the pane on every side, so its 563 height matches the 603
        // pane height less 40, which is the height every page uses.
        rightGroup.setSize(rightPane.getWidth() - 40, rightPane.getHeight() - 40);
        rightGroup.setPosition(rightPane.getX() + 20, rightPane.getY() + 20);
        addActor(rightGroup);

        tabView3.addListener(new ClickListener() {

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabView3.getColor().r = 0.8f;
                return true;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabView3.getColor().r = 1f;
                tabView3.toFront();
                tabView3.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_eye_setting_selected")));
                for (Actor a : tabGroup.getChildren()) {
                    if (a != tabView3) {
                        ((Image) a).setDrawable(new TextureRegionDrawable(atlas.findRegion("" + a.getUserObject())));
                    }
                }
                // Removing the children detaches the previous page without disposing it, since the
                // page stays cached in its field for the next switch.
                rightGroup.clear();
                Group group = createLightnessPage(atlas);
                rightGroup.addActor(group);
            }
        });
        // Same steps as the eye tab's touch-up handler, run once so the brightness page is shown
        // before any tap.
        tabView3.toFront();
        tabView3.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_eye_setting_selected")));
        for (Actor a : tabGroup.getChildren()) {
            if (a != tabView3) {
                ((Image) a).setDrawable(new TextureRegionDrawable(atlas.findRegion("" + a.getUserObject())));
            }
        }
        rightGroup.clear();
        Group group = createLightnessPage(atlas);
        rightGroup.addActor(group);

        tabView.addListener(new ClickListener() {

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabView.getColor().r = 0.8f;
                return true;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabView.getColor().r = 1f;
                tabView.toFront();
                tabView.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_abut_selected")));
                for (Actor a : tabGroup.getChildren()) {
                    if (a != tabView) {
                        ((Image) a).setDrawable(new TextureRegionDrawable(atlas.findRegion("" + a.getUserObject())));
                    }
                }
                rightGroup.clear();
                Group group = createAboutPage(atlas);
                rightGroup.addActor(group);
            }
        });

        tabView2.addListener(new ClickListener() {

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tabView2.getColor().r = 0.8f;
                return true;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                tabView2.getColor().r = 1f;
                tabView2.toFront();
                tabView2.setDrawable(new TextureRegionDrawable(atlas.findRegion("tab_personality_setting_selected")));
                for (Actor a : tabGroup.getChildren()) {
                    if (a != tabView2) {
                        ((Image) a).setDrawable(new TextureRegionDrawable(atlas.findRegion("" + a.getUserObject())));
                    }
                }
                rightGroup.clear();
                Group group = createGeneralPage(atlas);
                rightGroup.addActor(group);
            }
        });

    }

    /**
     * Builds a page with one row holding a caption, an icon and a horizontal slider from 0 to 255
     * in steps of 1, started at the brightness the platform reports. The new brightness is sent to
     * the platform only when the slider is released, not while it is dragged.
     */
    Group createLightnessPage(final TextureAtlas atlas) {
        if (lightnessPage == null) {
            lightnessPage = new Group();
            lightnessPage.setSize(contentWidth, 563);
            Drawable drawable = new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10));
            Image item = new Image(drawable);
            item.setSize(contentWidth - 100, 131);
            item.setPosition(50, lightnessPage.getHeight() - 20 - item.getHeight());
            lightnessPage.addActor(item);
            Image lightness = new Image(atlas.findRegion("txt_lighteness"));
            lightness.setPosition(item.getX() + 50, item.getY() + (item.getHeight() - lightness.getHeight()) / 2);
            lightnessPage.addActor(lightness);
            Image drawable2 = new Image(atlas.findRegion("ic_setting_lighteness"));
            // Icon placed 100 to the right of the caption's right edge and centred vertically in
            // the row.
            drawable2.setPosition(lightness.getX() + lightness.getWidth() + 100, item.getY() + (item.getHeight() - drawable2.getHeight()) / 2);
            lightnessPage.addActor(drawable2);

            Slider.SliderStyle sliderStyle = new Slider.SliderStyle(
                    new NinePatchDrawable(new NinePatch(atlas.findRegion("ic_setting_lighteness_adjust_track"), 2, 2, 2, 2)),
                    new TextureRegionDrawable(atlas.findRegion("ic_setting_lighteness_adjust_sliding"))
            );
            final Slider slider = new Slider(0, 255, 1, false, sliderStyle);
            slider.setValue(AppPaths.getInstance().getPlatform().getBrightness(Gdx.app));
            // Slider spans two thirds of the row width and begins half an icon width past the
            // icon's right edge.
            slider.setWidth(item.getWidth() / 3 * 2);
            slider.setPosition(drawable2.getX() + drawable2.getWidth() * 3 / 2, item.getY() + (item.getHeight() - slider.getHeight()) / 2);
            lightnessPage.addActor(slider);
            slider.addListener(new ClickListener() {

                @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    slider.getColor().r = 0.8f;
                    return true;
                }

                @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    slider.getColor().r = 1f;
                    // Value is cast to int for the platform call; with step 1 it is already whole.
                    AppPaths.getInstance().getPlatform().setBrightness(Gdx.app, (int) slider.getValue());
                }
            });
        }
        return lightnessPage;
    }

    /**
     * Builds a page with an update row and an about panel. The update button runs the platform's
     * own update check when the app runs on Android and the platform channel matches one fixed
     * name, ignoring case; otherwise it goes through UpdateDialog with this stage and the button.
     * A label under the update caption shows a fixed text prefix followed by the platform's
     * version name.
     */
    Group createAboutPage(final TextureAtlas atlas) {
        if (aboutPage == null) {
            aboutPage = new Group();
            aboutPage.setSize(contentWidth, 563);
            Drawable drawable = new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10));
            Image item = new Image(drawable);
            item.setSize(contentWidth - 100, 131);
            item.setPosition(50, aboutPage.getHeight() - 20 - item.getHeight());
            aboutPage.addActor(item);

            final TintButton updateButton = new TintButton(atlas.findRegion("button_update"));
            updateButton.addListener(new ClickListener() {

                @Override public void clicked(InputEvent event, float x, float y) {
                    if (Gdx.app.getType() == Application.ApplicationType.Android &&
                            AppPaths.getInstance().getPlatform().getChannel().equalsIgnoreCase("baidu")) {
                        AppPaths.getInstance().getPlatform().checkUpdate(Gdx.app, true);
                    } else {
                        UpdateDialog.checkUpdate(ParentSettingsScreen2.this, true, updateButton);
                    }
                }
            });
            // Button is right-aligned 50 inside the row and raised a fifth of the row height from
            // its bottom.
            updateButton.setPosition(item.getX() + item.getWidth() - updateButton.getWidth() - 50, item.getY() + item.getHeight() / 5);
            aboutPage.addActor(updateButton);
            Image update = new Image(atlas.findRegion("txt_update"));
            update.setPosition(item.getX() + 50, item.getY() + item.getHeight() - update.getHeight() - 30);
            aboutPage.addActor(update);

            // Created only here, so font remains null, and dispose skips it, if the about tab was
            // never opened.
            font = new NativeFont();
            font.setColor(Color.BLACK);
            font.setStrokeWidth(5);
            font.setSize(18);

            NativeLabel currentVersion = new NativeLabel("当前系统版本：v " + AppPaths.getInstance().getPlatform().getVersionName(),
                    font, Color.BLACK);
            currentVersion.setPosition(update.getX(), update.getY() - 40);
            aboutPage.addActor(currentVersion);

            Image item2 = new Image(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_setting_list"), 10, 10, 10, 10)));
            // Lower panel fills the rest of the page: 563 - 30 - 20 - 131 = 382 high, placed 20
            // below the first row, so it sits at 412 - 20 - 382 = 10.
            item2.setSize(contentWidth - 100, aboutPage.getHeight() - 30 - 20 - 131);
            item2.setPosition(50, item.getY() - 20 - item2.getHeight());
            aboutPage.addActor(item2);
            Image about = new Image(atlas.findRegion("txt_abut"));
            // About text is centred in the lower panel 30 above its bottom, and the content title
            // image is centred 20 above that text.
            about.setPosition(item2.getX() + (item2.getWidth() - about.getWidth()) / 2, item2.getY() + 30);
            aboutPage.addActor(about);

            Image aboutContentTitle = new Image(atlas.findRegion("pic_abut_content_title"));
            aboutContentTitle.setPosition(item2.getX() + (item2.getWidth() - aboutContentTitle.getWidth()) / 2,
                    about.getY() + about.getHeight() + 20);
            aboutPage.addActor(aboutContentTitle);
        }
        return aboutPage;
    }

    /**
     * Releases the stage through the superclass, then the native font if it was created, and
     * clears the application's dialogScreen reference.
     */
    @Override public void dispose() {
        super.dispose();
        if(font != null){
            font.dispose();
            font = null;
        }
        GameApplication.getInstance().dialogScreen = null;
    }

    /**
     * Loads the parent atlas from the shared asset loader and lays out the 111-high title bar
     * across the insets, a content background under it with a 5 gap, the back button and a centred
     * title icon, before setupTabs builds the rest.
     */
    @Override public void buildUi() {
        if (initialized) {
            return;
        }
        initialized = true;

        final TextureAtlas atlas = AssetLoader.getInstance().get("parents/parent.atlas", TextureAtlas.class);

        //build title
        ImageActor title = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"), 20, 20, 1, 20)));
        title.setSize(getWidth() - getLeftInset() * 2, 111);
        title.setPosition(getLeftInset(), getHeight() - title.getHeight());
        addActor(title);
        ImageActor contentImage = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"), 30, 30, 30, 30)));
        contentImage.setPosition(getLeftInset(), 0);
        contentImage.setSize(getWidth() - getLeftInset() * 2, getHeight() - 111 - 5);
        addActor(contentImage);
        final ImageActor backButton = new ImageActor(atlas.findRegion("ic_back"));
        // Back button is 30 in from the left inset and 92 below the top of the stage, inside the
        // title bar.
        backButton.setPosition(getLeftInset() + 30, getHeight() - 92);
        addActor(backButton);

        backButton.addListener(new ClickListener() {

            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                backButton.getColor().r = 0.8f;
                return true;
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.getColor().r = 1f;
                // Back is triggered on release, the same path a platform back press takes.
                onBackPressed();
            }
        });
        ImageActor iconImageView = new ImageActor(atlas.findRegion("ic_setting_title"));
        iconImageView.setPosition(title.getX() + (title.getWidth() - iconImageView.getWidth()) / 2,
                title.getY() + (title.getHeight() - iconImageView.getHeight()) / 2);

        addActor(iconImageView);
        setupTabs(atlas);
    }

    @Override public void onBackPressed() {
        // Cross-fades to the application's bottom stage and disposes this stage only in the
        // completion callback, so its actors remain valid while the fade runs.
        SceneTransition.crossFade(this, GameApplication.getInstance().bottomStage, new Runnable() {

            @Override public void run() {
                dispose();
            }
        });

    }
}
