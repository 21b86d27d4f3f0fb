/*
 * Builds a page of course items for one category and lays them out as a centred grid of three
 * columns and two rows once the page joins a stage. The constructor only creates and names the
 * items; setStage sizes the page to the stage, places the items and, when the stage is a
 * ClassPage, adds them to that page's child items.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.CourseItem;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;

public class ItemGridPage extends Group {
    private Array<CourseItem> items;
    private ClassType category;
    private int page;
    private int count;

    public ItemGridPage(ClassType category, int page, int count) {
        this.category = category;
        this.page = page;
        this.count = count;

        items = new Array<CourseItem>(count);
        for (int i = 0; i < count; i++) {
            // Indices are one-based and run on across pages at six per page, e.g. page 1 with i 0
            // gives index 7.
            int index = page * 6 + i + 1;
            TextureAtlas textureAtlas = (TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas");
            CourseItem courseItem = new CourseItem(new LessonHeader(textureAtlas.findRegion("item_bg"), index), category);
            // Pads the index to three digits: 7 becomes 007 and 42 becomes 042, while 100 and
            // above get no padding.
            courseItem.setName("l00" + category.name().toLowerCase() + (index < 10 ? "00" : (index < 100 ? "0" : "")) + index);
            addActor(courseItem);
            items.add(courseItem);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());

            // Cell size comes from the first item, so the layout expects at least one item, all
            // the same size.
            int itemWidth = (int) items.get(0).getWidth();

            int itemHeight = (int) items.get(0).getHeight();

            Group group = new Group();
            // Three columns with 70-pixel gaps; with itemWidth 100 the group is 440 wide and
            // columns start at x 0, 170 and 340.
            group.setWidth(itemWidth * 3 + 70 * 2);
            group.setHeight(itemHeight * 2 + 40 * 2);

            for (int i = 0; i < items.size; i++) {
                Actor actor = items.get(i);
                // Only the first six items get a position; the top row sits at group height minus
                // item height and the bottom row at y 0, leaving 80 pixels between rows.
                if (i == 0)
                    actor.setPosition(0, group.getHeight() - itemHeight);
                if (i == 1)
                    actor.setPosition(70 + itemWidth, group.getHeight() - itemHeight);
                if (i == 2)
                    actor.setPosition(140 + itemWidth * 2, group.getHeight() - itemHeight);
                if (i == 3)
                    actor.setPosition(0, 0);
                if (i == 4)
                    actor.setPosition(70 + itemWidth, 0);
                if (i == 5)
                    actor.setPosition(140 + itemWidth * 2, 0);

                group.addActor(actor);
            }
            group.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            addActor(group);

            if (getStage() instanceof ClassPage) {
                ((ClassPage) getStage()).getChildItems().addAll(items);
            }
        }
    }
}
