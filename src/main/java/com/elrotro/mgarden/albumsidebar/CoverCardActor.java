/*
 * Builds one cover card: a cover image scaled to a fixed 270-unit height, a 50-unit strip above
 * it, and an optional corner tag picked by the element's tag value. The card's size comes from the
 * cover's size, so the element's width and height must be read before anything is laid out. The
 * cover loads from the element's image URL, or shows a local waiting image when there is no URL.
 */
package com.elrotro.mgarden.albumsidebar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.data.ElementItem;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;

import net.mwplay.nativefont.NativeFont;

public class CoverCardActor extends Group {
    private String[] tagImagePaths = new String[]{
            "classes/other/imgs/superscript_free_big.png",
            "classes/other/imgs/superscript_class_big.png",
            "classes/other/imgs/superscript_time_big.png",
            "classes/other/imgs/superscript_hot_big.png"
    };
    private static int TITLE_BAR_HEIGHT = 50;
    public static int COVER_HEIGHT = 270;
    private NativeFont titleFont;
    private NativeFont subtitleFont;
    private NativeFont tagFont;
    private ElementItem element;

    public CoverCardActor(NativeFont titleFont, NativeFont subtitleFont, NativeFont tagFont, ElementItem element, boolean showActions) {
        this.titleFont = titleFont;
        this.subtitleFont = subtitleFont;
        this.tagFont = tagFont;
        this.element = element;

        // 根据元素的宽高比计算封面图的显示宽高，保持原始比例
        final float aspectRatio = (float) element.getWidth() / element.getHeight();
        // The width follows the ratio at a fixed height: for a 400x300 element the ratio is 1.333,
        // so the cover is 360x270 and the whole card is 360x320.
        final NetImageView cover = new NetImageView(null, COVER_HEIGHT * aspectRatio, COVER_HEIGHT);
        setSize(cover.getWidth(), cover.getHeight() + TITLE_BAR_HEIGHT);
        addActor(cover);

        if (element.getImgUrl() != null && !element.getImgUrl().isEmpty()) {
            cover.setUrl(element.getImgUrl());
        } else {
            TextureRegion texture = new TextureRegion((Texture) AssetLoader.getInstance().getAsset("main/imgs2/book_wait.png"));
            cover.setDrawable(new TextureRegionDrawable(texture));
        }

        cover.setPosition(0.0F, 0.0F);

        // The strip is placed at y = getHeight() - 50, which is the top edge of the cover (270),
        // so it sits just above the image.
        Actor titleContainer = new Actor();
        titleContainer.setSize(getWidth(), TITLE_BAR_HEIGHT);
        titleContainer.setPosition(0.0F, getHeight() - TITLE_BAR_HEIGHT);
        titleContainer.addListener(new ClickListener());
        int tagType;
        // Tags 1 to 4 map to array indexes 0 to 3, so tag 3 picks the third path; any other tag
        // value shows no tag.
        if (element.getTag() >= 1 && element.getTag() <= 4) {
            tagType = element.getTag() - 1;
            Pixmap pixmap = new Pixmap(Gdx.files.internal(this.tagImagePaths[tagType]));
            Texture tagTexture = new Texture(pixmap);
            // Once the Texture is built from the Pixmap, the libGDX texture holds the pixel data,
            // so the Pixmap can be released right away.
            pixmap.dispose();
            tagTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            TextureImage tagImage = new TextureImage(tagTexture);
            // 将标签图片放在封面的右上方
            tagImage.setPosition(cover.getX() + cover.getWidth() - tagImage.getWidth(), cover.getY() + cover.getHeight() - tagImage.getHeight());
            addActor(tagImage);
        }

    }

}
