/*
 * Large slot that holds at most one ChineseBean and shows its character over the "kuang_big"
 * region, or shows nothing while empty.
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

public class HanziSlot extends Group {
    private Label label;
    private ChineseBean bean;

    private TextureImage frame = new TextureImage((TextureAtlas) AssetLoader.get().load("classes/pz/imgs/pz.atlas"), "kuang_big");

    public HanziSlot(BitmapFont font){
        addActor(frame);
        setSize(frame.getWidth(), frame.getHeight());

        Label.LabelStyle style = new Label.LabelStyle(
                font,
                Color.BLACK
        );

        // The label is laid out once with a sample glyph, enlarged by 1.2 and centred. Later texts
        // reuse that box, so placement depends on the sample's size.
        label = new Label("我", style);
        label.setSize(label.getWidth() * 1.2f, label.getHeight() * 1.2f);
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        label.setY(label.getY() + 5);

        // Hidden until setBean receives a non-null bean.
        label.setVisible(false);
        addActor(label);
    }

    /**
     * Null empties the slot: the label is hidden but keeps its old text, and getBean then returns
     * null.
     */
    public void setBean(ChineseBean bean) {
        this.bean = bean;
        if(bean != null){
            label.setVisible(true);
            label.setText(bean.getChinese());
        } else{
            label.setVisible(false);
        }
    }

    public ChineseBean getBean() {
        return bean;
    }

}
