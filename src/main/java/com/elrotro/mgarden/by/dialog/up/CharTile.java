/*
 * Shows one StringTable character as a black label centred over a frame image, and carries a
 * ChineseBean for that character as its user object. Selecting swaps the frame between two
 * textures, and setColor tints the group, the frame and the label together.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.TextureImage;

public class CharTile extends Group {
    private Label label;
    private TextureImage frame = new TextureImage("classes/pz/imgs/kuang_dui.png");
    private boolean selected = false;
    public CharTile(int x, int y, BitmapFont font){
        addActor(frame);
        setSize(frame.getWidth(), frame.getHeight());

        Label.LabelStyle style = new Label.LabelStyle(
                font,
                Color.BLACK
        );

        // The text is the character at column y of row x, so x must index StringTable.table and y
        // must lie within that row.
        label = new Label(StringTable.table[x].charAt(y) + "", style);
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The label is raised 15 units above the frame's centre.
        label.setY(label.getY() + 15);

        label.setUserObject(StringTable.table[x].charAt(y) + "");
        // The bean's class id takes the actor name as it is now; a later setName overwrites that
        // class id.
        setUserObject(new ChineseBean(x, y, StringTable.table[x].charAt(y) + "", getName()));
        addActor(label);
    }

    public void setColor(Color color){
        super.setColor(color);
        frame.setColor(color);
        label.setColor(color);
    }

    /**
     * Keeps the bean's class id equal to the actor name; the cast needs the user object to still
     * be the ChineseBean set in the constructor.
     */
    public void setName(String name) {
        super.setName(name);
        ChineseBean bean = (ChineseBean) getUserObject();
        bean.setClassId(name);
    }

    public Label getLabel() {
        return label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Selection state lives only in the flag; the frame texture is swapped to match it on
        // every call.
        frame.setTextureAsset(selected?
                "classes/pz/imgs/kuang_2.png" : "classes/pz/imgs/kuang_dui.png");
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggle(){
        setSelected(!selected);
    }
}
