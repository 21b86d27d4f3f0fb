/*
 * Shows a row of chapter buttons over a themed preview image, with a highlighted copy and a
 * location marker over the current chapter. The buttons are built in setStage once the view joins
 * a stage. Clicks and setProgress then show one highlighted copy and slide the marker above it,
 * and clicks also pass the one-based chapter number, as text, to the callback.
 */
package com.elrotro.mgarden.calligraphy.level;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.BaseBookView;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class ChapterSelector extends BaseBookView {

    private final TextureImage preview;
    private final Group itemGroup;
    private final TextureImage locationMarker;
    private String[] normalPaths;
    private String[] selectedPaths;
    private final String basePath;
    private Array<TextureImage> items = new Array<>();
    private ModuleHost.TextCallback listener;

    /**
     * Shared by every button, and each button's name is its one-based position. The callback hears
     * of the click first. Then, if that number fits in items, only the matching highlighted copy
     * stays visible.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Sound sound = (Sound) AssetLoader.getInstance().getAsset("music/voice/sfx_button_in.mp3");
            if (sound != null) sound.play();
            if (listener != null) {
                listener.onText(event.getListenerActor().getName());
                int index = Integer.parseInt(event.getListenerActor().getName());
                // Names start at 1, so number n maps to items entry n - 1. A number past the end
                // of the list leaves the highlight as it is.
                if (items.size < index) {
                    return;
                }
                for (int i = 0; i < items.size; i++) {
                    items.get(i).setVisible(i == (index - 1));
                    if (i == (index - 1)) {
                        locationMarker.clearActions();
                        // Centres the marker on the item and rests it on the item's top edge,
                        // easing there over one second. Clearing actions first stops an earlier
                        // move from running against this one.
                        locationMarker.addAction(Actions.moveTo(items.get(i).getX() + (items.get(i).getWidth() - locationMarker.getWidth()) / 2,
                                items.get(i).getTop(), 1, Interpolation.circleOut));
                    }
                }
            }
        }
    };


    /**
     * selectedPaths is read in step with normalPaths, so it needs as many entries. theme is both
     * the preview image and the string setProgress checks for "pinyin".
     */
    public ChapterSelector(String[] normalPaths, String[] selectedPaths, String theme) {
        preview = new TextureImage(theme);
        preview.setSize(preview.getWidth() * 0.85f, preview.getHeight() * 0.85f);
        itemGroup = new Group();
        itemGroup.addActor(preview);
        addActor(itemGroup);
        setSize(preview.getWidth(), preview.getHeight());
        locationMarker = new TextureImage("classes/pinyin/imgs/ic_location.png");
        addActor(locationMarker);
        this.normalPaths = normalPaths;
        this.selectedPaths = selectedPaths;
        this.basePath = theme;
    }

    @Override
    public void setCallback(ModuleHost.TextCallback callback) {
        listener = callback;
    }

    @Override
    public void setProgress(int process) {

        // Maps progress to a zero-based page. For a pinyin theme, up to 1 gives 0, 2 to 7 gives 1,
        // 8 to 10 gives 2, 11 to 13 gives 3, and above 13 gives 4. Otherwise, up to 4 gives 0, 5
        // to 9 gives 1, 10 to 13 gives 2, and above 13 gives 3. For example, pinyin progress 9
        // falls in the 8 to 10 band and selects page 2.
        int page = 0;
        if (basePath.contains("pinyin")) {
            if (process > 1) {
                if (process <= 7) {
                    page = 1;
                } else if (process > 10) {
                    if (process <= 13) {
                        page = 3;
                    } else {
                        page = 4;
                    }
                } else {
                    page = 2;
                }
            } else {
                page = 0;
            }
        } else {
            if (process > 4) {
                if (process <= 9) {
                    page = 1;
                } else if (process > 13) {
                    page = 3;
                } else {
                    page = 2;
                }
            } else {
                page = 0;
            }
        }

        // A page not below items.size hides every highlight and leaves the marker where it is.
        // items stays empty until setStage has run.
        for (int i = 0; i < items.size; i++) {
            if (i == page) {
                Vector2 v = new Vector2();
                items.get(i).localToParentCoordinates(v);
                items.get(i).setVisible(true);
                locationMarker.clearActions();
                locationMarker.addAction(Actions.moveTo(items.get(i).getX() + (items.get(i).getWidth() - locationMarker.getWidth()) / 2,
                        items.get(i).getTop(), 1, Interpolation.circleOut));
            } else {
                items.get(i).setVisible(false);
            }
        }
    }

    @Override
    public void showMessage(String message, ClassEntryButton.ClassButtonState types) {

    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            items.clear();
            int count = this.normalPaths.length;
            final int padding = 20;
            // Gap between buttons, so that count buttons at 80% of the first image's width, plus
            // two 20-pixel paddings, span the preview. For example, preview width 850, image width
            // 125 and count 5 give (850 - 40 - 100 * 5) / 4 = 77.5.
            float itemWidth = (preview.getWidth() - padding * 2 - (new TextureImage(normalPaths[0])).getWidth() * 0.8f * count) / (count - 1);
            float x = padding;
            for (int i = 0; i < this.normalPaths.length; i++) {
                TextureImage item = new TextureImage(this.normalPaths[i]);
                item.setSize(item.getWidth() * 0.8f, item.getHeight() * 0.8f);
                item.setPosition(x, (getHeight() - item.getHeight()) / 2f);
                item.setName("" + (i + 1));
                item.addListener(clickListener);
                itemGroup.addActor(item);

                // Each highlighted copy sits exactly over its button but gets no click listener.
                // Only the first starts visible, and the marker is placed over it at once, without
                // animation.
                TextureImage selected = new TextureImage(this.selectedPaths[i]);
                selected.setSize(selected.getWidth() * 0.8f, selected.getHeight() * 0.8f);
                selected.setPosition(x, (getHeight() - selected.getHeight()) / 2f);
                selected.setName("" + (i + 1));
                if (i == 0) {
                    selected.setVisible(true);
                    locationMarker.setPosition(selected.getX() + (selected.getWidth() - locationMarker.getWidth()) / 2, selected.getTop());
                } else {
                    selected.setVisible(false);
                }
                items.add(selected);
                itemGroup.addActor(selected);

                x += item.getWidth() + itemWidth;
            }
        }

    }

    @Override
    public void setModuleEnabled(String element, boolean enabled) {

    }

    @Override
    public void dispose() {
        items.clear();
    }
}
