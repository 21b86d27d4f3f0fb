/*
 * Shows one ElementItem as a fixed-size card with a network-loaded cover filling it, the item name
 * at bottom-left, its count plus "篇" at bottom-right, and a corner badge for tags 1 to 4. The
 * constructor only stores the item, fonts and size. The child actors are built in setStage once
 * the card is attached, so the layout uses the final width and height.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ElementCard2 extends Group {
    /**
     * Indexed by tag minus one, so tag 1 picks the free badge and tag 4 the hot badge.
     */
    private String[] badgeIcons = {
            "classes/other/imgs/superscript_free_small.png",
            "classes/other/imgs/superscript_class_small.png",
            "classes/other/imgs/superscript_time_small.png",
            "classes/other/imgs/superscript_hot_small.png",
    };
    private ElementItem item;
    private NetImageView cover;
    private NativeFont titleFont;
    private NativeFont numFont;

    public ElementCard2(final ElementItem item, int width, int height, NativeFont titleFont, NativeFont numFont) {
        this.item = item;
        this.numFont = numFont;
        this.titleFont = titleFont;
        setSize(width, height);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            cover = new NetImageView(null, getWidth(), getHeight());
            cover.setUrl(item.getImgUrl());
            addActor(cover);
            NativeLabel title = new NativeLabel(item.getName(), new Label.LabelStyle(titleFont, Color.WHITE));
            NativeLabel num = new NativeLabel(item.getNum() + "篇", new Label.LabelStyle(numFont, Color.WHITE));
            addActor(title);
            title.setPosition(8, 8);
            addActor(num);
            // Right-aligns the count 15 px in from the card's right edge, using the label's width
            // as measured from its text.
            num.setPosition(getWidth() - num.getWidth() - 15, 8);
            if (item.getTag() >= 1 && item.getTag() <= 4) {
                TextureImage tag = new TextureImage(badgeIcons[item.getTag() - 1]);
                // Puts the badge in the cover's top-right corner, since scene2d y grows upward.
                tag.setPosition(cover.getX() + cover.getWidth() - tag.getWidth(), cover.getY() + cover.getHeight() - tag.getHeight());
                addActor(tag);
            }
        }
    }
}
