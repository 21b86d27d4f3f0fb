/*
 * Builds a full-stage study-settings page the first time it is attached to a stage, then tears it
 * down when detached. The page has a light background, a title, and four 1000-wide rows stacked
 * below the given origin: a background-music toggle, and three tappable rows for hint timeout,
 * course lock and learning time. Each row shows a value read from the shared settings preferences.
 * Taps either write a preference and send a tracking event, or ask the owning ParentCenterScreen
 * to open a dialog or page. One observer on two global observables refreshes the lock and
 * learning-time labels when other screens change those values.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class StudySettingView extends Group {
    /**
     * Owns the stretched backdrop so it can be disposed when the view leaves the stage; it is null
     * before attachment and after detachment.
     */
    private TextureImage background;
    /**
     * Anchor for the layout: the title sits in a 90-unit band above origin.y, and every row is
     * placed downward from origin.y.
     */
    private Vector2 origin;
    /**
     * Kept so the observer can rewrite the learning-time text after setStage has built it; the
     * null check in the observer covers updates that arrive before the first build.
     */
    private NativeLabel learnTimeLabel;
    private NativeFont smallFont;
    private NativeFont bodyFont;
    private NativeFont titleFont;
    /**
     * Same role as learnTimeLabel, for the course-lock state text.
     */
    private NativeLabel parentLockLabel;

    /**
     * One instance is registered with both SettingsObservable and StateObservable, so update tells
     * the two sources apart with instanceof and rereads only the label that belongs to that
     * source.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Preferences settingsPreferences = PreferenceStore.getSettingsPreferences();
            // The parent-lock flag defaults to false, so a missing key shows the second of the two
            // state strings.
            if (o instanceof SettingsObservable){
                if (parentLockLabel != null){
                    parentLockLabel.setText(settingsPreferences.getBoolean("sp_parent_lock",false)?"已开启":"已关闭");
                }
            } else if (o instanceof StateObservable){
                if(learnTimeLabel != null) {
                    boolean closeLearningControl = settingsPreferences.getBoolean("isCloseLearningControl", true);
                    // When the learning-control flag is missing it counts as closed. Otherwise the
                    // minutes default to 15, so a missing learnTime shows 15 followed by the unit.
                    // String concatenation here gives the same text as the String.format used in
                    // setStage.
                    learnTimeLabel.setText(closeLearningControl ? "已关闭" : settingsPreferences.getInteger("learnTime", 15) + "分钟");
                }
            }
        }
    };

    /**
     * Only stores the fonts and origin; nothing is built here because the page needs the stage
     * size, which is known only in setStage.
     */
    public StudySettingView(NativeFont smallFont, NativeFont bodyFont, NativeFont titleFont, Vector2 origin) {
        this.smallFont = smallFont;
        this.bodyFont = bodyFont;
        this.titleFont = titleFont;
        this.origin = origin;
    }

    /**
     * Called by scene2d with a stage when the view is added, and with null when it is removed. The
     * two branches build or tear down everything, so adding the same view again rebuilds it from
     * scratch.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null){
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 pixmap cut as a nine-patch with 1-pixel borders stretches its single centre
            // pixel, so one tiny texture fills any stage size with a flat colour.
            Pixmap fillRegion = new Pixmap(3, 3, Pixmap.Format.RGB565);
            fillRegion.setColor(new Color(0xF0F0F0ff));
            fillRegion.fill();
            Texture texture = new Texture(fillRegion);
            NinePatch ninePatch = new NinePatch(texture,1,1,1,1);
            background = new TextureImage(new NinePatchDrawable(ninePatch));
            // The Texture already holds the uploaded pixel data, so the CPU-side pixmap is no
            // longer needed once the texture exists.
            fillRegion.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);

            // The asset is expected to be loaded already. A missing or differently typed asset
            // fails here, before any row is built.
            TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().get("parents2/imgs/settings.atlas");

            // Shared width of all four rows; each is centred horizontally, for example at x =
            // (1920 - 1000) / 2 = 460 on a 1920-wide stage.
            float wContainer = 1000;

            final Group mContainer = new Group();
            mContainer.setSize(wContainer, 84);

            TextureAtlas.AtlasRegion nine_bg = atlas.findRegion("bg_list_one");
            // The 40-unit borders keep the rounded corners of the list background unscaled while
            // the 1000x84 row stretches only the middle.
            NinePatchDrawable nine = new NinePatchDrawable(new NinePatch(nine_bg,40,40,40,40));

            TextureImage image = new TextureImage(nine);
            image.setSize(mContainer.getWidth(), mContainer.getHeight());
            mContainer.addActor(image);

            // Each row is 84 high with a 24-unit gap, so the top of row n sits at origin.y - 44 -
            // 24(n-1) - 84(n-1). Row 1 spans origin.y-128 to origin.y-44, row 2 spans origin.y-236
            // to origin.y-152, row 3 starts at origin.y-344, and row 4 at origin.y-452.
            float y = origin.y - 44 - mContainer.getHeight();
            mContainer.setPosition((getWidth() - mContainer.getWidth()) / 2f , y);

            TextureImage musicIcon = new TextureImage(atlas, "ic_music@2x");
            musicIcon.setPosition(24, 18);
            mContainer.addActor(musicIcon);

            //add check box
            CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
            checkBoxStyle.font = smallFont;
            checkBoxStyle.checkboxOn = new TextureRegionDrawable(atlas.findRegion("btn_on"));
            checkBoxStyle.checkboxOff = new TextureRegionDrawable(atlas.findRegion("btn_off"));
            final CheckBox checkBox = new CheckBox("",checkBoxStyle);
            // Right-aligns the switch 24 units from the row edge and centres it vertically, using
            // the checkbox's own size from its style images.
            checkBox.setPosition(mContainer.getWidth() - checkBox.getWidth() - 24, (mContainer.getHeight() - checkBox.getHeight()) / 2);
            mContainer.addActor(checkBox);

            NativeLabel label = new NativeLabel("背景音乐", bodyFont,new Color(0x949494ff));
            label.setPosition(80, 28);
            mContainer.addActor(label);

            addActor(mContainer);
            final Preferences prefs = PreferenceStore.getSettingsPreferences();
            // Music is on when the key is missing. The checked state is set before the listener is
            // attached, so restoring it does not fire a change event that would rewrite the
            // preference or send tracking.
            boolean check = prefs.getBoolean("sp_bg_music_enable", true);
            if(check) {
                checkBox.setChecked(true);
            }

            // A capture listener on the checkbox itself receives the ChangeEvent that CheckBox
            // fires whenever its checked state toggles.
            checkBox.addCaptureListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The click sound plays only when the stage is a ParentCenterScreen; the
                    // preference is saved either way.
                    if(StudySettingView.this.getStage() != null && StudySettingView.this.getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) StudySettingView.this.getStage()).playClickSound();
                    }
                    // flush persists the toggle immediately, so it survives an app exit without
                    // any further save.
                    prefs.putBoolean("sp_bg_music_enable",checkBox.isChecked());
                    prefs.flush();
                    // Tracking is skipped when no platform or app manager is present, for example
                    // on a platform without one; the setting is still stored.
                    if(Platform.get() != null && Platform.get().getAppManager() != null){
                        HashMap<String, Object> params = new HashMap<>(3);
                        params.put("SettingType","BGM");
                        params.put("OnOff",checkBox.isChecked());
                        params.put("Success",true);
                        Platform.get().getAppManager().track("StudySettingView",params);
                    }
                }
            });

            //小白手提示
            final PressableRow row_bai_hand = new PressableRow(1);
            row_bai_hand.setSize(wContainer, 84);

            TextureAtlas.AtlasRegion nine_bg2 = atlas.findRegion("bg_list_one");
            NinePatchDrawable nine2 = new NinePatchDrawable(new NinePatch(nine_bg2,40,40,40,40));

            TextureImage image2 = new TextureImage(nine2);
            image2.setSize(row_bai_hand.getWidth(), row_bai_hand.getHeight());
            row_bai_hand.addActor(image2);

            y = origin.y - 44 - 24 - row_bai_hand.getHeight() * 2f;
            row_bai_hand.setPosition((getWidth() - row_bai_hand.getWidth()) / 2f , y);

            TextureImage ic_hand = new TextureImage(atlas, "ic_hand@2x");
            ic_hand.setPosition(24, 18);
            row_bai_hand.addActor(ic_hand);

            TextureImage arrow = new TextureImage(atlas, "ic_arrow");
            arrow.setPosition(row_bai_hand.getWidth() - arrow.getWidth() - 24, (row_bai_hand.getHeight() - arrow.getHeight()) / 2);
            row_bai_hand.addActor(arrow);

            NativeLabel txt_label_white_hand = new NativeLabel("小白手提示", bodyFont,new Color(0x949494ff));
            txt_label_white_hand.setPosition(80, 28);
            row_bai_hand.addActor(txt_label_white_hand);

            addActor(row_bai_hand);

            Preferences settingsPreferences = PreferenceStore.getSettingsPreferences();
            // Read once to fill the label. The click callback below rereads both values, because
            // the dialog is expected to change them.
            final boolean isWhiteHandEnabled = settingsPreferences.getBoolean("sp_white_hand_enable", true);
            final int whiteHandTimeout = settingsPreferences.getInteger("sp_white_hand_timeout", 10);

            // Shows the timeout with a seconds unit when hints are enabled, or a fixed disabled
            // text otherwise; the timeout defaults to 10.
            final NativeLabel handValueLabel = new NativeLabel(isWhiteHandEnabled ? String.format("%d秒", whiteHandTimeout) : "不提示", bodyFont,new Color(0x585858ff));
            handValueLabel.setAlignment(Align.right);
            // A fixed 200-wide, right-aligned box from x 750 to 950 keeps the value's right edge
            // in place whatever its length.
            handValueLabel.setWidth(200);
            handValueLabel.setPosition(750, 28);
            row_bai_hand.addActor(handValueLabel);

            // PressableRow handles the pressed look; this listener only routes the tap to the
            // screen's dialog.
            row_bai_hand.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(StudySettingView.this.getStage() != null && StudySettingView.this.getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) StudySettingView.this.getStage()).playClickSound();
                        ((ParentCenterScreen) StudySettingView.this.getStage()).showLWhiteHandDialog(new Runnable() {
                            @Override
                            public void run() {
                                // Runs as the dialog's callback and rereads the preferences, so
                                // the label and the tracked value reflect what the dialog saved,
                                // not the values captured at build time.
                                boolean whiteHandEnabled = settingsPreferences.getBoolean("sp_white_hand_enable", true);
                                int whiteHandTime = settingsPreferences.getInteger("sp_white_hand_timeout", 10);

                                handValueLabel.setText(whiteHandEnabled ? String.format("%d秒", whiteHandTime) : "不提示");
                                // Reapplied after setText so the right-aligned box keeps its 200
                                // width even if the label resizes to its new text.
                                handValueLabel.setWidth(200);
                                if(Platform.get() != null && Platform.get().getAppManager() != null){
                                    HashMap<String, Object> params = new HashMap<>(3);
                                    params.put("SettingType","WhiteHand");
                                    params.put("WhitHandTime",whiteHandEnabled?String.format("%ds", whiteHandTime):"不提示");
                                    params.put("Success",true);
                                    Platform.get().getAppManager().track("StudySettingView",params);
                                }
                            }
                        });
                    }

                }
            });

            //课程锁
            final Group row_course_lock = new PressableRow(1);
            row_course_lock.setSize(wContainer, 84);

            TextureAtlas.AtlasRegion nine_bg3 = atlas.findRegion("bg_list_one");
            NinePatchDrawable nine3 = new NinePatchDrawable(new NinePatch(nine_bg3,40,40,40,40));

            TextureImage image3 = new TextureImage(nine3);
            image3.setSize(row_course_lock.getWidth(), row_course_lock.getHeight());
            row_course_lock.addActor(image3);

            y = origin.y - 44 - 48 - row_course_lock.getHeight() * 3f;
            row_course_lock.setPosition((getWidth() - row_course_lock.getWidth()) / 2f , y);

            TextureImage ic_class_lock = new TextureImage(atlas, "ic_class_lock@2x");
            ic_class_lock.setPosition(24, 18);
            row_course_lock.addActor(ic_class_lock);


            TextureImage arrow3 = new TextureImage(atlas, "ic_arrow");
            arrow3.setPosition(row_course_lock.getWidth() - arrow3.getWidth() - 24, (row_course_lock.getHeight() - arrow3.getHeight()) / 2);
            row_course_lock.addActor(arrow3);

            NativeLabel txt_label_course_lock = new NativeLabel("课程锁", bodyFont,new Color(0x949494ff));
            txt_label_course_lock.setPosition(80, 28);
            row_course_lock.addActor(txt_label_course_lock);

            addActor(row_course_lock);

            NativeLabel txt_label_course_lock_info = new NativeLabel("开启课程锁，可锁定课程。被锁定的课程不可学习，需再次点击解锁", smallFont,new Color(0xffa800ff));
            txt_label_course_lock_info.setPosition(164, 30);
            row_course_lock.addActor(txt_label_course_lock_info);

            // The course-lock row does not change anything itself; it delegates to the screen's
            // personal page, whose changes come back through SettingsObservable.
            row_course_lock.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(StudySettingView.this.getStage() != null && StudySettingView.this.getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) StudySettingView.this.getStage()).playClickSound();
                        ((ParentCenterScreen) StudySettingView.this.getStage()).showPersonalPage();
                    }
                }
            });

            boolean parentLock = PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_lock", false);
            final NativeLabel parenLockStateTxt = new NativeLabel(parentLock ? "已开启" : "已关闭", bodyFont, new Color(0x585858ff));
            parenLockStateTxt.setPosition(877, 27);
            row_course_lock.addActor(parenLockStateTxt);
            // Stored in the field only after the label exists, so an observer update during
            // building skips it through the null check.
            parentLockLabel = parenLockStateTxt;

            //时间约定
            final Group row_study_timing = new PressableRow(1);
            row_study_timing.setSize(wContainer, 84);

            TextureAtlas.AtlasRegion nine_bg4 = atlas.findRegion("bg_list_one");
            NinePatchDrawable nine4 = new NinePatchDrawable(new NinePatch(nine_bg4,40,40,40,40));

            TextureImage image4 = new TextureImage(nine4);
            image4.setSize(row_study_timing.getWidth(), row_study_timing.getHeight());
            row_study_timing.addActor(image4);

            y = origin.y - 44 - 72 - row_study_timing.getHeight() * 4f;
            row_study_timing.setPosition((getWidth() - row_study_timing.getWidth()) / 2f , y);

            // This icon comes from a standalone image path rather than the settings atlas, unlike
            // the other row icons.
            TextureImage time_plan = new TextureImage("parents2/imgs/ic_time_plan.png");
            time_plan.setPosition(24, 18);
            row_study_timing.addActor(time_plan);


            TextureImage arrow4 = new TextureImage(atlas, "ic_arrow");
            arrow4.setPosition(row_study_timing.getWidth() - arrow4.getWidth() - 24, (row_study_timing.getHeight() - arrow4.getHeight()) / 2);
            row_study_timing.addActor(arrow4);

            NativeLabel stud_time_label = new NativeLabel("时间约定", bodyFont,new Color(0x949494ff));
            stud_time_label.setPosition(80, 28);
            row_study_timing.addActor(stud_time_label);

            addActor(row_study_timing);

            NativeLabel stud_time_info_label = new NativeLabel("开启时间约定，可控制APP使用时间", smallFont,new Color(0xffa800ff));
            stud_time_info_label.setPosition(188, 30);
            row_study_timing.addActor(stud_time_info_label);

            row_study_timing.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(StudySettingView.this.getStage() != null && StudySettingView.this.getStage() instanceof ParentCenterScreen) {
                        ((ParentCenterScreen) StudySettingView.this.getStage()).playClickSound();
                        ((ParentCenterScreen) StudySettingView.this.getStage()).showPointsPage();
                    }
                }
            });

            Preferences sp = PreferenceStore.getSettingsPreferences();
            // Same defaults as the observer (closed, 15 minutes), so the initial text matches what
            // a later refresh would show.
            boolean closeLearningControl = sp.getBoolean("isCloseLearningControl", true);
            int learnTime = sp.getInteger("learnTime", 15);
            final NativeLabel learnTimeStateTxt = new NativeLabel(closeLearningControl ? "已关闭" : String.format("%d分钟", learnTime), bodyFont, new Color(0x585858ff));
            learnTimeStateTxt.setPosition(877, 28);
            row_study_timing.addActor(learnTimeStateTxt);
            learnTimeLabel = learnTimeStateTxt;
            // Removing before adding keeps exactly one registration of this observer if setStage
            // runs more than once with a stage.
            StateObservable.INSTANCE.deleteObserver(observer);
            StateObservable.INSTANCE.addObserver(observer);

            NativeLabel textLabel = new NativeLabel("学习设置", titleFont,new Color(0x585858ff));
            float labelX = origin.x + 130;
            // Centres the title vertically in the 90-unit band above origin.y; a label 40 high
            // lands at origin.y + 25.
            float labelY = origin.y + (90 - textLabel.getHeight()) / 2f;
            textLabel.setPosition(labelX, labelY);
            addActor(textLabel);
            // Registered last, after parentLockLabel is set, so the first settings update always
            // finds its label.
            SettingsObservable.INSTANCE.deleteObserver(observer);
            SettingsObservable.INSTANCE.addObserver(observer);
        } else {
            // Unregistering is needed because the observables are global singletons; without it
            // they would keep this detached view alive and keep updating its orphaned labels.
            SettingsObservable.INSTANCE.deleteObserver(observer);
            StateObservable.INSTANCE.deleteObserver(observer);
            // Nulling the field after disposal keeps a second detach from disposing the same
            // backdrop again.
            if (background != null){
                background.dispose();
                background = null;
            }
            // Drops every row and label. The next attach rebuilds them all, including the
            // background and fresh listeners.
            clearChildren();
        }

    }

}
