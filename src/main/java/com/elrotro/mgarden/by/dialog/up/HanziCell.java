/*
 * Fixed-size cell that shows a ChineseBean's character as a black label over the atlas region
 * "ge", raised 5 units above centre. refreshText swaps in another bean's character but does not
 * resize or re-centre the label.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class HanziCell extends Group {
    private Label label;
    /**
     * Created at field initialisation, before the constructor body runs, so the cell takes this
     * region's size.
     */
    private TextureImage frame = new TextureImage((TextureAtlas) AssetLoader.get().load("classes/pz/imgs/pz.atlas"), "ge");
    public HanziCell(ChineseBean bean, BitmapFont font){
        addActor(frame);
        setSize(frame.getWidth(), frame.getHeight());

        Label.LabelStyle style = new Label.LabelStyle(
                font,
                Color.BLACK
        );

        label = new Label(bean.getChinese(), style);
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        label.setY(label.getY() + 5);
        addActor(label);
    }

    public void refreshText(ChineseBean bean){
        if(label != null){
            // Only the text changes, so a wider or narrower character keeps the first text's
            // position.
            label.setText(bean.getChinese());
        }
    }
}
