/*
 * A search bar made of a background image, a text field that uses a native font, and a search
 * icon. The bar takes its size from the "query" image, and the field and icon are placed as
 * fractions of that width. Tapping the icon sends the trimmed field text to the SearchListener, if
 * one is set.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeTextField;

/**
 * 搜索栏
 */
public class SearchBar extends Group {

	private SearchListener listener;
	private final NativeFont font;

	public SearchBar(TextureAtlas atlas) {
		TextureImage bg = new TextureImage(atlas, "query");
		addActor(bg);
		setSize(bg.getWidth(), bg.getHeight());

		font = new NativeFont();
		font.setSize(25);
		font.setTextColor(Color.BLACK);
		// Appending an empty string gives the native font an initial text set before the field
		// uses it.
		font.appendText("");
		TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
		fieldStyle.cursor = new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader
				.getInstance().get("classes/wm/imgs/shu_gang.png")));
		fieldStyle.font = font;
		fieldStyle.fontColor = Color.BLACK;
		fieldStyle.messageFont = font;

		final NativeTextField field = new NativeTextField("", fieldStyle);
		// The field takes 240/306 of the bar's width, which is 240 px on a 306 px bar, and a fixed
		// height of 39.
		field.setSize(getWidth() * 240f / 306f, 39);
		field.setPosition(10, 0);
		addActor(field);

		TintOnTouchImage query = new TintOnTouchImage(atlas, "query_icon");
		addActor(query);
		// x is the width of the right-hand strip that holds the icon. The icon is centred in that
		// strip and centred vertically. For example, on a 306-wide bar with a 40-wide icon, x is
		// 68 and the icon's left edge is at 306−40−14 = 252.
		float x = getWidth() * 68f / 306f;
		query.setPosition(getWidth() - query.getWidth() - (x - query.getWidth()) / 2,
				(getHeight() - query.getHeight()) / 2);
		query.setAlign(Align.center);
		query.setScale(.9f);
		query.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					// An empty or all-space field gives an empty keyword, and that empty keyword
					// is still passed to the listener.
					String text = field.getText().trim();
					if (text != null) listener.onSearch(text);
				}
			}
		});
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	public interface SearchListener {
		/**
		 * 处理搜索
		 */
		void onSearch(String keyword);
	}
}
