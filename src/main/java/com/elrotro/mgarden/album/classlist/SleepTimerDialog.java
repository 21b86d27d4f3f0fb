/*
 * Shows a modal overlay for choosing a sleep-timer mode from six options. When the group is added
 * to a stage, setStage builds a dimmed backdrop, a panel with a title and one row per option, and
 * a close button. It also registers the group as a player callback and slides the panel in.
 * Clicking a row calls selectOption, which moves the tick, sends the mode to the player manager,
 * saves it and hides the panel. Hiding ends in remove(), so setStage runs again with null, which
 * unregisters the callback and sends an analytics event. Player callbacks through timedOffChanged
 * move the tick without saving.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.MediaPlayerCallback;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.util.HashMap;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class SleepTimerDialog extends Group implements MediaPlayerCallback {
    /**
     * The array index of each label is its mode number, 0 to 5, and becomes the name of its row.
     */
    private static String[] timedOffLabels = {
            "不开启定时关闭",
            "播完当前故事（约3分钟）",
            "播完2个故事（约6分钟）",
            "播完3个故事（约9分钟）",
            "播完5个故事（约15分钟）",
            "播完10个故事（约30分钟）",
    };
    private TextureImage dimBackground;
    private TextureImage panelBackground;
    private Group panel;
    private TintOnTouchImage closeButton;
    /**
     * Holds the last mode received through timedOffChanged and stays 0 until one arrives. This
     * value, not the row picked in the dialog, is what trackTimedOff reports on removal.
     */
    private int timedOffMode;
    /**
     * Rows are kept in label order. Each row holds its label as child 0, its icon as child 1 and
     * an optional divider as child 2, and selectOption depends on the icon being at index 1.
     */
    private Array<Group> optionItems = new Array<>(timedOffLabels.length);
    private TextureAtlas atlas;
    private NativeFont titleFont;
    private NativeFont optionFont;

    /**
     * Only the fonts and atlas are set up here, because the layout needs the stage size and is
     * built in setStage.
     */
    public SleepTimerDialog(final NativeFont titleFont, final NativeFont optionFont) {
        atlas = (TextureAtlas) AssetLoader.getInstance().load("classes/other/imgs/loading.atlas");
        this.titleFont = titleFont;
        this.optionFont = optionFont;
    }

    private void showPanel() {
        // Listeners are cleared so a click during the slide-in does nothing. The close handler is
        // attached only once the 0.3 s fade-in has run.
        closeButton.clearListeners();
        dimBackground.addAction(Actions.alpha(0.5f, 0.3f));
        // The panel starts at the top edge (y equal to the group height) and slides to the centre.
        panel.setY(getHeight());
        panel.addAction(Actions.moveTo((getWidth() - panel.getWidth()) / 2.0f, (getHeight() - panel.getHeight()) / 2.0f, 0.3f, Interpolation.exp5In));
        closeButton.addAction(Actions.fadeOut(0.0f));
        closeButton.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dismissStage();
                        hidePanel();
                    }
                });
            }
        })));
    }

    /**
     * Despite its name, this method only plays a click sound, and only on the two known screen
     * types. On any other stage it does nothing.
     */
    private void dismissStage() {
        if (getStage() != null) {
            if (getStage() instanceof ClassListScreen) {
                ((ClassListScreen) getStage()).playClickSound();
            } else if (getStage() instanceof ElementDetailScreen) {
                ((ElementDetailScreen) getStage()).playClickSound();
            }
        }
    }

    /**
     * The panel slides off below the screen. remove() runs after the close button's 0.3 s fade,
     * which then triggers setStage(null).
     */
    private void hidePanel() {
        closeButton.clearListeners();
        dimBackground.addAction(Actions.fadeOut(0.3f));
        panel.addAction(Actions.moveTo((getWidth() - panel.getWidth()) / 2.0f, -getHeight(), 0.3f, Interpolation.exp5In));
        closeButton.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    /**
     * Scene2d calls this with the stage when the group is added and with null when it is removed,
     * so setup and teardown both happen here.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            Platform.get().getAppManager().getPlayerManager().addCallbacks(this);
            setSize(stage.getWidth(), stage.getHeight());

            // A 3x3 black pixmap is stretched as a nine-patch with 1-pixel borders to cover the
            // screen. The pixmap can be disposed once the Texture has been created from it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.BLACK);
            pixmap.fill();
            dimBackground = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1)));
            pixmap.dispose();
            dimBackground.setSize(getWidth(), getHeight());
            addActor(dimBackground);
            // The backdrop starts fully transparent and showPanel fades it to alpha 0.5.
            dimBackground.addAction(Actions.fadeOut(0.0f));

            panel = new Group();
            panelBackground = new TextureImage(new NinePatchDrawable(new NinePatch((Texture) AssetLoader.getInstance().load("classes/other/imgs/pop_bg1.png"), 100, 100, 100, 100)));
            panelBackground.setSize(670, 540);
            panel.setSize(panelBackground.getWidth(), panelBackground.getHeight());
            panel.addActor(panelBackground);
            // This centred position fixes the panel's X and the close button's anchor, while
            // showPanel overrides Y for the slide.
            panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(panel);

            NativeLabel titleLable = new NativeLabel("设定定时关闭", new Label.LabelStyle(titleFont, new Color(525431295)));
            titleLable.setPosition((panel.getWidth() - titleLable.getWidth()) / 2, panel.getHeight() - titleLable.getHeight() - 44);
            panel.addActor(titleLable);

            String savedMode = PreferenceStore.getSettingsPreferences().getString(PreferenceStore.AUDIO_TIME_OFF_KEY, "-1");
            // The stored "-1" default means nothing was saved, so the player manager's current
            // mode is used instead. A saved value that is not a number would throw
            // NumberFormatException here.
            int mode = Integer.parseInt(savedMode) >= 0 ? Integer.parseInt(savedMode) : Platform.get().getAppManager().getPlayerManager().getTimedOffMode();

            Label.LabelStyle normalLabelStyle = new Label.LabelStyle(optionFont, new Color(525431295));

            // The divider texture is a single 1-pixel line as wide as a row (530).
            Pixmap linePixmap = new Pixmap(530, 1, Pixmap.Format.RGB565);
            linePixmap.setColor(new Color(0xddddddff));
            linePixmap.fill();
            Texture lineTex = new Texture(linePixmap);
            linePixmap.dispose();

            int i = 0;
            optionItems.clear();
            for (String text : timedOffLabels) {
                Group optionItem = new Group();
                optionItem.setSize(530, 66);
                NativeLabel toItem = new NativeLabel(text, normalLabelStyle);
                TextureImage icon = new TextureImage(atlas.findRegion("pop_ic_unsel"));

                toItem.setPosition(0, (optionItem.getHeight() - toItem.getHeight()) / 2);
                optionItem.addActor(toItem);

                icon.setPosition(optionItem.getWidth() - icon.getWidth(), (optionItem.getHeight() - icon.getHeight()) / 2);
                optionItem.addActor(icon);

                // The pre-increment makes i 1-based from here on. With panel height 540 and row
                // height 66, the first row sits at y = 540 - 80 - 66 = 394 and the sixth at 540 -
                // 80 - 396 = 64.
                optionItem.setPosition((panel.getWidth() - optionItem.getWidth()) / 2, panel.getHeight() - 80 - optionItem.getHeight() * ++i);

                panel.addActor(optionItem);

                // Every row except the last gets a divider at its local origin, which is its
                // bottom edge.
                if (i < timedOffLabels.length) {
                    optionItem.addActor(new TextureImage(lineTex));
                }

                // The row name is its 0-based index, matching the mode. The Boolean user object
                // records whether the row is ticked.
                optionItem.setName(Integer.toString(i - 1));
                optionItem.setUserObject(false);
                optionItems.add(optionItem);

                if (i - 1 == mode) {
                    optionItem.setUserObject(true);
                    icon.setRegion(atlas.findRegion("pop_ic_sel"));
                }
            }
            for (Group item : optionItems) {
                item.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dismissStage();
                        Actor item = event.getListenerActor();
                        selectOption(item, true);
                    }
                });
            }

            closeButton = new TintOnTouchImage(atlas.findRegion("pop_ic_close"));
            // The close button sits 20 px outside the panel's right edge and 20 px below its top,
            // measured from the centred position that showPanel ends at.
            closeButton.setPosition(panel.getX() + panel.getWidth() + 20, panel.getY() + panel.getHeight() - closeButton.getHeight() - 20);
            addActor(closeButton);

            showPanel();
        } else {
            Platform.get().getAppManager().getPlayerManager().removeCallbacks(this);
            // On removal the group stops receiving player events and reports the mode for
            // analytics.
            trackTimedOff(timedOffMode);
        }
    }

    private void selectOption(Actor item, boolean save) {
        // A row that is already ticked is ignored, so clicking it neither saves nor hides. Every
        // row's user object must be a Boolean for the cast to work.
        if (item != null && item != null && item instanceof Group && !(Boolean) item.getUserObject()) {
            for (Group option : optionItems) {
                // All icons are reset to unticked before the chosen one is ticked.
                Actor m = option.getChildren().get(1);
                option.setUserObject(false);
                if (m instanceof TextureImage) {
                    ((TextureImage) m).setRegion(atlas.findRegion("pop_ic_unsel"));
                }
            }
            Actor m = ((Group) item).getChildren().get(1);
            if (m instanceof TextureImage) {
                ((TextureImage) m).setRegion(atlas.findRegion("pop_ic_sel"));
                item.setUserObject(true);
                // Only user clicks save. Player-driven updates pass false, so they only move the
                // tick.
                if (save) {
                    // The mode is parsed back from the row name set during layout.
                    Platform.get().getAppManager().getPlayerManager().setTimedOffMode(Integer.parseInt(item.getName()));
                    PreferenceStore.getSettingsPreferences().putString(PreferenceStore.AUDIO_TIME_OFF_KEY, item.getName()).flush();
                    hidePanel();
                }
            }
        }
    }

    @Override
    public void onPlaybackStatusChanged(String state, int status) {

    }

    @Override
    public void updatePosition(int curPosition, int duration) {

    }

    @Override
    public void timedOffChanged(final int mode, int before) {
        // The row update is handed to NetAction.postRunnable rather than applied directly inside
        // the callback.
        timedOffMode = mode;
        NetAction.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (optionItems == null || optionItems.size == 0) {
                    return;
                }
                // The modulo wraps the mode onto a row; for example, mode 7 with six rows selects
                // row 1. Passing false avoids writing the preference and avoids hiding the panel.
                selectOption(optionItems.get(mode % (optionItems.size)), false);
            }
        });
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void playModeChanged(int mode) {

    }

    private void trackTimedOff(int mode) {
        if (Platform.get() != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("TimerShutdown", mode != 0);
            // Modes 1 to 3 map to their own story count, mode 4 maps to "5Story", and any other
            // non-zero mode maps to "10Story".
            String value = mode == 0 ? "关闭" : (1 == mode ? "1Story" : (2 == mode ? "2Story" : (3 == mode ? "3Story" : (4 == mode ? "5Story" : "10Story"))));
            map.put("TimerShutdownType", value);
            Platform.get().getAppManager().track("AudioPlayControl", map);
        }
    }
}
