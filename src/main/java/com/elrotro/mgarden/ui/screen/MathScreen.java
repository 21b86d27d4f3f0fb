/*
 * Builds the ZM class page. The constructor preloads the ZM assets. onEnter lays out a side menu,
 * seven entry buttons, a back button whose action disposes the page, and the top bar. dispose
 * unloads the same assets after the page's own cleanup.
 */
package com.elrotro.mgarden.ui.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;

public class MathScreen extends ClassPage {
    /**
     * Button positions are given with y measured from the top; onEnter flips each with getHeight()
     * minus y, so the first button sits at x 231, 397 units below the top edge.
     */
    static final Vector2 points[]=new Vector2[]{new Vector2(231,397),new Vector2(651,653),new Vector2(1117,313),new Vector2(1640,404),new Vector2(2001,640),new Vector2(2159,238),new Vector2(2559,426)};
    private DrawingConnectButton asset;

    public MathScreen(){
        super(ClassCache.ClassType.ZM);
        AssetLoader.getInstance().preload(R.classes.zm.class);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        buildSideMenu("classes/zm/imgs/rgb888_bj_1.png", "classes/zm/imgs/rgb888_bj_2.png");
        // Each button gets a fresh animation actor and the 1-based number i + 1, which also builds
        // its name through currentActorName. The button is tracked in childItems and drawn in
        // contentGroup.
        for(int i=0;i<points.length;i++){
            SkeletonGroup actor1 = new SkeletonGroup("classes/zm/anims/anniu.json");
            final ClassEntryButton classEntryButton = new ClassEntryButton(actor1, i + 1, "MA", "classes/zm/imgs/math.atlas", -45f, 0, 1f);
            classEntryButton.setPosition(points[i].x,this.getHeight()-points[i].y);
            classEntryButton.setName(currentActorName(i + 1));
            childItems.add(classEntryButton);
            contentGroup.addActor(classEntryButton);
        }
        addBackButton((TextureAtlas)AssetLoader.getInstance().load("classes/logic/imgs/logic.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        setupTopBar();
    }

    @Override
    public void enableAllTouch() {
        super.enableAllTouch();
    }

    @Override
    public void dispose() {
        // The ZM assets are unloaded only after the parent page has done its own disposal.
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.zm.class);
    }
}
