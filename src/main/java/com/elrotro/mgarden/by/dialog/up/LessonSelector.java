/*
 * Shows one lesson as a tag, with the lesson number over a select-all image, followed by a row of
 * five character tiles, and reports selection changes through a SelectionCallback. Tiles stay
 * inactive until setName gives a name starting with l00pz whose .dex file exists under the classes
 * directory; until then a click on a tile or the tag only plays a guide voice on a BaseStage. Once
 * active, a tile click toggles the tile and lets the callback undo it, and a tag click replays
 * that tile click on every unselected tile.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

public class LessonSelector extends Group {
    /**
     * Built once, when the class loads, from the platform's app path.
     */
    private static final String CLASSES_DIR = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    private static final Color DISABLED_COLOR = new Color(0x9c9c9cdd);
    private Array<CharTile> items = new Array<CharTile>();
    private SelectionCallback callback;
    /**
     * False until setName finds the lesson's .dex file; both click listeners check it first.
     */
    private boolean hasDex;

    private ClickListener groupClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!hasDex) {
                Stage stage = getStage();
                if (stage != null && stage instanceof BaseStage) {
                    BaseStage baseStage = (BaseStage) stage;
                    baseStage.playSound("music/voice/svo_fl_guide3.mp3");
                }
            } else {
                // Each unselected tile goes through its own ClickListeners, itemClickListener
                // included, so every change still passes the callback and can be refused tile by
                // tile.
                for (CharTile charTile : items) {
                    if (!charTile.isSelected()) {
                        Array<EventListener> listeners = charTile.getListeners();
                        for (EventListener l : listeners) {
                            if (l instanceof ClickListener) {
                                ClickListener ll = (ClickListener) l;
                                // itemClickListener finds the tile through the event's listener
                                // actor, so the event must point at the tile before the call.
                                event.setListenerActor(charTile);
                                ll.clicked(event, x, y);
                            }
                        }
                    }
                }
            }
        }
    };
    private ClickListener itemClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!hasDex) {
                Stage stage = getStage();
                if (stage != null && stage instanceof BaseStage) {
                    BaseStage baseStage = (BaseStage) stage;
                    baseStage.playSound("music/voice/svo_fl_guide3.mp3");
                }
            } else {
                Actor listenerActor = event.getListenerActor();
                if (listenerActor != null && listenerActor instanceof CharTile) {
                    CharTile charTile = (CharTile) listenerActor;
                    // Toggles first and then asks the callback; a false answer toggles back and
                    // restores the earlier state.
                    charTile.toggle();
                    if (charTile.isSelected()) {
                        if (callback != null) {
                            if (!callback.onUncheck((ChineseBean) listenerActor.getUserObject())) {
                                charTile.toggle();
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (!callback.onCheck((ChineseBean) listenerActor.getUserObject())) {
                                charTile.toggle();
                            }
                        }
                    }
                }
            }
        }
    };

    public LessonSelector(int lessonTag) {
        for (int i = 0; i < 5; i++) {
            items.add(new CharTile(lessonTag, i, (BitmapFont) AssetLoader.getInstance().get("classes/pz/imgs/w.fnt")));
        }

        BitmapFont font = (BitmapFont) AssetLoader.getInstance().get("classes/pz/imgs/h.fnt");
        TextureAtlas textureAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas");

        Group tag = new Group();
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        // lessonTag is zero-based, so tag 0 shows lesson 1.
        Label left = new Label("第" + (lessonTag + 1) + "课", labelStyle);
        TextureImage selectAll = new TextureImage(textureAtlas, "all_select");
        tag.setSize(65, left.getHeight() + selectAll.getHeight() + 3);
        tag.addActor(left);
        tag.addActor(selectAll);
        selectAll.setPosition((tag.getWidth() - selectAll.getWidth()) / 2, 0);
        left.setPosition((tag.getWidth() - left.getWidth()) / 2, tag.getHeight() - left.getHeight());
        addActor(tag);

        // Tag width 65 plus five tiles, a 4-pixel left margin, four 1-pixel gaps and 1 pixel at
        // the end; with 80-pixel tiles the width is 474 and tiles start at x 69, 150, 231, 312 and
        // 393.
        setWidth(tag.getWidth() + items.get(0).getWidth() * 5 + 6 + 3);
        // Leaves 4 pixels above and below the vertically centred tiles.
        setHeight(items.get(0).getHeight() + 8);
        tag.setPosition(0, (getHeight() - tag.getHeight()) / 2);

        for (int i = 0; i < items.size; i++) {
            final CharTile charTile = items.get(i);
            charTile.setPosition(tag.getWidth() + 4 + (items.get(0).getWidth() + 1) * i, (getHeight() - charTile.getHeight()) / 2);
            addActor(charTile);
            charTile.addListener(itemClickListener);
        }
        tag.addListener(groupClickListener);
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        for (CharTile charTile : items) {
            charTile.setName(name);
        }
        // Tiles always take the name, but the dex check and colour change run only for l00pz
        // names; any other name leaves hasDex and the colours unchanged.
        if (name != null && name.length() != 0 && name.startsWith("l00pz")) {
            // For the name l00pz007 this checks l00pz007/l00pz007.dex inside the classes
            // directory.
            hasDex = new File(CLASSES_DIR + name + File.separator + name + ".dex").exists();
            for (CharTile charTile : items) {
                charTile.setColor(hasDex ? Color.WHITE : DISABLED_COLOR);
            }
        }
    }

    /**
     * Deselects the first tile whose user object equals bean without calling the callback; returns
     * false for null or when no tile matches.
     */
    public boolean uncheckBean(ChineseBean bean) {
        if (bean != null) {
            for (CharTile charTile : items) {
                if (charTile.getUserObject().equals(bean)) {
                    charTile.setSelected(false);
                    return true;
                }
            }
        }
        return false;
    }

    // onUncheck: a tile was just selected (the caller adds its character); onCheck: a tile was just deselected (the caller removes it); false undoes the toggle
    public interface SelectionCallback {
        boolean onUncheck(ChineseBean bean);

        boolean onCheck(ChineseBean bean);
    }
}
