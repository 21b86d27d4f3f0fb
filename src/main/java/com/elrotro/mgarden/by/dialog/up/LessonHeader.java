/*
 * Builds a lesson header from a given frame region, the lesson's characters in black, and a
 * centred title such as "第3课" in a blue-violet font. lesson counts from 1 and selects StringTable
 * row lesson − 1, so it must lie between 1 and the number of rows. Both fonts come from
 * AssetLoader.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class LessonHeader extends Group {
    private TextureImage frame;
    public LessonHeader(TextureRegion region, int lesson){
        frame = new TextureImage(region);
        addActor(frame);
        setSize(frame.getWidth(), frame.getHeight());

        BitmapFont font = (BitmapFont) AssetLoader.get().load("classes/pz/imgs/w.fnt");
        Label.LabelStyle style = new Label.LabelStyle(
                font,
                Color.BLACK
        );
        Label letter;
        // Each character is centred in a 40-unit-wide column whose left edge is fixed per index,
        // plus 7. For example, a 30-wide glyph at index 0 lands at x = 5 + 22 + 7 = 34, y = 40.
        // Only indexes 0–4 have columns; any later character is added but keeps its default
        // position.
        for(int i = 0; i < StringTable.table[lesson - 1].length(); i++){
            letter = new Label(StringTable.table[lesson - 1].charAt(i) + "", style);
            addActor(letter);
            switch (i){
                case 0:
                    letter.setPosition((40 - letter.getWidth()) / 2f + 22 + 7, 40);
                    break;
                case 1:
                    letter.setPosition((40 - letter.getWidth()) / 2f + 64 + 7, 40);
                    break;
                case 2:
                    letter.setPosition((40 - letter.getWidth()) / 2f + 106 + 7, 40);
                    break;
                case 3:
                    letter.setPosition((40 - letter.getWidth()) / 2f + 150 + 7, 40);
                    break;
                case 4:
                    letter.setPosition((40 - letter.getWidth()) / 2f + 194 + 7, 40);
                    break;
            }
        }

        BitmapFont fw = (BitmapFont) AssetLoader.get().load("classes/pz/imgs/t.fnt");
        Label.LabelStyle fStyle = new Label.LabelStyle(
                fw,
                new Color(0x8080edff)
        );

        // Lesson 3 gives "第3课", centred horizontally at y 100.
        Label label = new Label("第" + lesson + "课", fStyle);
        addActor(label);
        label.setPosition((getWidth() - label.getWidth()) / 2f, 100);
    }

    /**
     * Only the frame is tinted with the group; the labels keep their own colours.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        if(frame != null) {
            frame.setColor(color);
        }
    }
}
