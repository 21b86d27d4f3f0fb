/*
 * Card that shows one saved exercise as up to eight character cells, with a cross button in its
 * corner. Before showing a record it checks that each referenced class file exists on disk, and
 * greys the card if any is missing. A tap away from the cross plays a guide sound when files are
 * missing, or launches the exercise through the platform app manager. The cross opens a delete
 * confirmation dialog, whose confirm action reports the session to the DeleteListener.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Display an exercise record, intended for Writing
 */
public class RecordCard extends Group {
    private static final Color invalidTint = new Color(0x9C9C9CFF);
    /**
     * Computed once, when the class is loaded, from the platform app path.
     */
    private static final String classesDir =  Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
    private String session;
    private List<ChineseBean> chineseBeans;
    private DeleteListener listener;
    private TextureImage cancelButton;
    private TextureImage background;
    private BitmapFont font;
    private ArrayList<HanziCell> cells = new ArrayList<HanziCell>(8);
    /**
     * Read by touchUp to choose between the guide sound and launching the exercise.
     */
    private boolean allDownloaded = true;

    public RecordCard(String session, List<ChineseBean> chineseBeans) {
        this.session = session;
        this.chineseBeans = chineseBeans;
        background = new TextureImage("classes/pz/imgs/yishuxie.png");
        addActor(background);
        // Adds 20 units of padding around the background and centers the background inside it.
        setSize(20 + background.getWidth(), 20 + background.getHeight());
        background.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        font = (BitmapFont) AssetLoader.getInstance().get("classes/pz/imgs/w.fnt");

        if (chineseBeans != null) {
            for (int i = 0; i < chineseBeans.size(); i++) {
                HanziCell cell = new HanziCell(chineseBeans.get(i), font);
                // Cells sit in one row; the cell at index i has x = i * (cellWidth + 3) + 55. The
                // loop stops after eight cells.
                cell.setPosition((cell.getWidth() + 3) * (i % 8) + 55, 65);
                addActor(cell);
                cells.add(cell);
                if (cells.size() == 8) {
                    break;
                }
            }
        }
        cancelButton = new TintOnTouchImage("classes/pz/imgs/cha.png");
        addActor(cancelButton);
        cancelButton.setPosition(getWidth() - cancelButton.getWidth(), getHeight() - cancelButton.getHeight());
        cancelButton.addListener(detailListener);

        addListener(touchListener);

    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Stops at the first bean whose <classId>/<classId>.dex file is missing. An empty list counts
     * as all present and gives a white background.
     */
    private boolean updateFileStatus(List<ChineseBean> list) {
        allDownloaded = true;
        File file;
        for (ChineseBean bean : list) {
            file = new File(classesDir + bean.getClassId() + File.separator + bean.getClassId() + ".dex");
            allDownloaded &= file.exists();
            if (!allDownloaded) {
                break;
            }
        }
        if (!allDownloaded) {
            background.setColor(invalidTint);
        } else {
            background.setColor(Color.WHITE);
        }
        return allDownloaded;
    }

    public void updateRecord(String session, List<ChineseBean> chineseBeans) {
        // A null session or list is ignored, and the card keeps its previous record.
        if(session == null || chineseBeans == null){
            return;
        }
        updateFileStatus(chineseBeans);
        this.session = session;
        this.chineseBeans = chineseBeans;
        // All cells are hidden first, so cells beyond the new list's length stay hidden.
        for (HanziCell cell : cells) {
            cell.setVisible(false);
        }
        int size = cells.size();

        for (int i = 0; i < this.chineseBeans.size(); i++) {
            if (i < size) {
                cells.get(i).setVisible(true);
                cells.get(i).refreshText(this.chineseBeans.get(i));
            } else {
                HanziCell cell = new HanziCell(this.chineseBeans.get(i), font);
                cell.setPosition((cell.getWidth() + 3) * (i % 8) + 45, 55);
                addActor(cell);
                cells.add(cell);
            }
            // Caps the displayed cells at eight, the same as the constructor.
            if (i == 7) {
                break;
            }
        }
    }

    private ClickListener touchListener = new ClickListener() {
        // Touch-down position, compared with the release point in touchUp.
        private float downX = -1, downY = -1;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            downX = x;
            downY = y;

            if (3.0 >= Math.abs(Math.sqrt(Math.pow(x - x, 2) + Math.sqrt(Math.pow(y - downY, 2))))) {
                if (x > cancelButton.getX() + cancelButton.getWidth() || x < cancelButton.getX()
                        || y < cancelButton.getY() || y > cancelButton.getY() + cancelButton.getHeight()) {
                    // The original color is stored in the user object so touchUp can restore it
                    // after the highlight.
                    background.setUserObject(new Color(background.getColor()));
                    background.getColor().r = 0.8f;
                    background.getColor().g = 1;
                    background.getColor().b = 1;
                }
            }

            // Returns true so this listener receives the matching touchUp.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Acts only when the pointer moved a small distance between down and up.
            if (3.0 >= Math.abs(Math.sqrt(Math.pow(x - downX, 2) + Math.sqrt(Math.pow(y - downY, 2))))) {
                if (x >= cancelButton.getX() && x <= cancelButton.getX() + cancelButton.getWidth()
                        && y >= cancelButton.getY() && y <= cancelButton.getY() + cancelButton.getHeight()) {
                    return;
                } else {
                    if (!allDownloaded) {
                        if (getStage() != null && getStage() instanceof BaseStage) {
                            ((BaseStage) getStage()).playSound("music/voice/svo_fl_guide3.mp3");
                        }
                    } else {
                        if (getStage() != null && getStage() instanceof PuzzleScreen && ((PuzzleScreen) getStage()).showDownloadPrompt()) {
                            // The launch id is built from the session's second "#" field (clzId),
                            // and the beans are passed as JSON.
                            Platform.get().getAppManager().startClass("l00pz999#" + session.split("#")[1], JSONObject.toJSONString(chineseBeans));

                        }
                    }
                }
            }

            // Undoes the touch-down highlight when no early return happened above.
            if (background.getUserObject() != null && background.getUserObject() instanceof Color) {
                background.setColor((Color) background.getUserObject());
                background.setUserObject(null);
            }
        }
    };

    private ClickListener detailListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Casts the stage to BaseStage, so the card must be on one. The dialog also receives
            // the session's first "#" field (the id).
            getStage().addActor(new DeleteConfirmDialog((BaseStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDelete(session);
                    }
                }
            }, null, chineseBeans, font, session.split("#")[0]));
        }
    };

    /**
     * Implemented by CustomListPanel, which deletes the record from storage and from its list.
     */
    public interface DeleteListener {
        void onDelete(String session);
    }
}
