/*
 * Shows a non-negative integer as a row of digit images from a texture atlas, one indexed region
 * per decimal digit, sizing the group to their total width and tallest height.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class DigitGroup extends HorizontalGroup {
    private TextureAtlas atlas;
    private int value;
    private String regionName;

    public DigitGroup(TextureAtlas atlas, int value,String regionName) {
        this.atlas = atlas;
        this.regionName=regionName;
        setValue(value);
    }

    public void setValue(int value){
        clearChildren();
        // Size restarts at zero so the loop can grow it; a negative value leaves the group empty
        // and zero-sized.
        setSize(0,0);
        this.value=value;
        if (value>=0){
            String str=Integer.toString(value);
            for (int i = 0; i < str.length(); i++) {
                char c=str.charAt(i);
                // Each digit is the region index, e.g. 42 looks up index 4, then 2.
                TextureAtlas.AtlasRegion textureRegion=atlas==null?null:atlas.findRegion(regionName,Integer.parseInt(""+c));
                if (textureRegion==null) continue; // digit missing from the atlas
                TextureImage textureImage=new TextureImage(textureRegion);
                addActor(textureImage);
                setSize(getWidth()+textureImage.getWidth(), Math.max(getHeight(),textureImage.getHeight()));
            }
        }
    }

    @Override
    public void setColor(Color color) {
        // Only digit images present now are tinted; ones built by a later setValue are not.
        super.setColor(color);
        for (Actor digit : getChildren()){
            digit.setColor(color);
        }
    }
}
