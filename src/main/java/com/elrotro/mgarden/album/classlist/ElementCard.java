/*
 * Builds a scene2d card for one element from an ElementItem. The card shows a network image scaled
 * to a fixed height, with a title strip above it. Centred count and description labels sit over
 * the image's lower part, and a corner badge is chosen by tag. The group size is set from the
 * image size plus the strip before any label is placed, so every later position is measured
 * against it.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class ElementCard extends Group {
    /**
     * Fixed pixel height of the image; the width follows the element's aspect ratio.
     */
    private static int CARD_SIZE = 360;
    /**
     * Extra height added above the image for the title strip.
     */
    private static int TEXT_HEIGHT = 50;
    private NativeFont titleFont;
    private NativeFont numberFont;
    private NativeFont descriptionFont;

    private ElementItem element;

    public ElementCard(NativeFont titleFont, NativeFont numberFont, NativeFont descriptionFont, ElementItem element, boolean showName) {
        this.titleFont = titleFont;
        this.numberFont = numberFont;
        this.descriptionFont = descriptionFont;
        this.element = element;

        // Float division keeps the ratio: a 640x480 element gives a width of 360 * 1.333 = 480. A
        // zero height yields an infinite or NaN width.
        NetImageView imageView = new NetImageView(null, CARD_SIZE * (element.getWidth() * 1f / element.getHeight()), CARD_SIZE);
        setSize(imageView.getWidth(), imageView.getHeight() + TEXT_HEIGHT);
        addActor(imageView);
        imageView.setUrl(element.getImgUrl());
        imageView.setPosition(0, 0);

        NativeLabel titleLabel = new NativeLabel(element.getTitle(), new Label.LabelStyle(titleFont, new Color(0xffffffff)));
        // Top-aligned in the strip: with a height of 360 + 50 = 410, the label's top edge sits at
        // 410.
        titleLabel.setPosition(4, getHeight() - titleLabel.getHeight());
        addActor(titleLabel);
        titleLabel.setVisible(showName);

        Actor touchableActor = new Actor();
        touchableActor.setSize(getWidth(), TEXT_HEIGHT);
        touchableActor.setPosition(0f, getHeight() - TEXT_HEIGHT);
        touchableActor.addListener(new ClickListener());

        NativeLabel descriptionLabel = new NativeLabel(element.getDescription(), new Label.LabelStyle(descriptionFont, new Color(0xffffffff)));
        // Centred horizontally, 10 pixels above the bottom edge, so it overlaps the image.
        descriptionLabel.setPosition((getWidth() - descriptionLabel.getWidth()) / 2, 10);
        addActor(descriptionLabel);

        NativeLabel numberLabel = new NativeLabel(String.format("共%d期", element.getNum()), new Label.LabelStyle(numberFont, new Color(0xffffffff)));
        // Stacked directly on top of the description label.
        numberLabel.setPosition((getWidth() - numberLabel.getWidth()) / 2, descriptionLabel.getY() + descriptionLabel.getHeight());
        addActor(numberLabel);

        // Only tags 1 to 4 get a badge; tag 3 picks index 2. Any other tag shows none.
        if (element.getTag() >= 1 && element.getTag() <= 4) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(superscriptImages[element.getTag() - 1]));
            Texture texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            TextureImage textureImage = new TextureImage(texture);
            // Aligns the badge's top-right corner with the image's top-right corner.
            textureImage.setPosition(imageView.getX() + imageView.getWidth() - textureImage.getWidth(), imageView.getY() + imageView.getHeight() - textureImage.getHeight());
            addActor(textureImage);
        }
    }
    /**
     * Instance initializers run before the constructor body, so this array is already filled when
     * the constructor reads it.
     */
    private String[] superscriptImages = new String[]{
            "classes/other/imgs/superscript_free_big.png",
            "classes/other/imgs/superscript_class_big.png",
            "classes/other/imgs/superscript_time_big.png",
            "classes/other/imgs/superscript_hot_big.png"
    };
}
