/*
 * Shows a non-negative integer as a row of digit images taken from an atlas. Each decimal digit is
 * looked up as a region by a shared name prefix, with the digit as the index. Colour changes are
 * passed on to every digit image.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.elrotro.mgarden.utils.anim.ImageActor;

public class NumberLabel extends HorizontalGroup {
	private TextureAtlas atlas;
	private String prefix;
	private int level;

	public NumberLabel (TextureAtlas atlas, int level, String prefix) {
		this.atlas = atlas;
		this.prefix = prefix;
		setNumber(level);
	}

	/**
	 * Rebuilds from scratch: for 27 it adds regions (prefix, 2) then (prefix, 7), the width is
	 * their sum and the height is the tallest; a negative value leaves an empty 0 by 0 group.
	 */
	public void setNumber(int level){
		clearChildren();
		setSize(0,0);
		this.level = level;

		if (level >= 0) {
			String levelString = Integer.toString(this.level);
			for (int i = 0 ; i < levelString.length() ; ++i) {
				char v = levelString.charAt(i);
				TextureAtlas.AtlasRegion region = atlas.findRegion(prefix, Integer.parseInt(""+v));
				ImageActor levelImage = new ImageActor(region);
				addActor(levelImage);
				setSize(getWidth()+levelImage.getWidth(),Math.max(getHeight(),levelImage.getHeight()));
			}
		}
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		for (Actor actor : getChildren()){
			actor.setColor(color);
		}
	}
}
