/*
 * Builds the logic lesson map. The constructor queues the logic asset bundle. buildUi then runs
 * the base screen setup, reads the atlas, adds background strips, and places one numbered course
 * card per entry in buttonPositions along with several animated figures. It attaches the reminder
 * to the current lesson and sets the back button to unload the bundle and dispose the screen.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;

public class LogicChapter extends LessonScreen {

    /**
     * 36 card anchors in design units, with y counted from the top; buildUi scales them by 0.52
     * and flips y.
     */
    static Vector2[] buttonPositions = {
            new Vector2(641, 642),
            new Vector2(1100, 642),
            new Vector2(1532, 642),
            new Vector2(1999, 642),
            new Vector2(2557, 642),
            new Vector2(3247, 728),
            new Vector2(3675, 728),
            new Vector2(4139, 471),
            new Vector2(4804, 469),
            new Vector2(4993, 762),
            new Vector2(5658, 779),
            new Vector2(5926, 1069),
            new Vector2(6601, 745),
            new Vector2(7294, 788),
            new Vector2(7735, 916),
            new Vector2(8180, 811),
            new Vector2(8708, 806),
            new Vector2(9171, 712),
            new Vector2(9720, 714),
            new Vector2(10143, 714),
            new Vector2(10668,670),
            new Vector2(11600, 694),
            new Vector2(11954, 1334),
            new Vector2(12293, 855),
            new Vector2(12855.77f,748.07697f),
            new Vector2(13388.462f,746.1539f),
            new Vector2(13794.231f,1073.0769f),
            new Vector2(14398.077f,1061.5385f),
            new Vector2(14748.077f,782.6923f),
            new Vector2(15400.001f,782.6923f),
            new Vector2(15605.77f,475.00003f),
            new Vector2(16103.847f,475.00003f),
            new Vector2(16565.385f,746.1539f),
            new Vector2(17051.924f,746.1539f),
            new Vector2(17765.385f,650),
            new Vector2(18319.23f,650)};

    public LogicChapter() {
        super(ClassManager.ClassType.LO);
        assets.load(R.classes.logic.class);
    }

    @Override
    public void buildUi() {
        super.buildUi();
        atlas=(TextureAtlas) assets.get("classes/logic/imgs/logic.atlas");
        addCourseCards("classes/logic/imgs/rgb888_bg1_1.png","classes/logic/imgs/rgb888_bg1_2.png",
                "classes/logic/imgs/rgb888_bg1_3.png","classes/logic/imgs/rgb888_bg1_4.png",
                "classes/logic/imgs/rgb888_bg1_5.png","classes/logic/imgs/rgb888_bg1_6.png",
                "classes/logic/imgs/rgb888_bg1_7.png");
        SkeletonGroup robot=new SkeletonGroup("classes/logic/anims/jiqi_006_yc.json");
        robot.playAnimation("idle", true);
        // This position is used unscaled, with y counted down from the top of the screen.
        robot.setPosition(2591, getHeight() - 616);
        contentGroup.addActor(robot);

        for (int i = 0; i < buttonPositions.length; i++) {
            SkeletonGroup skeletonGroup = new SkeletonGroup("classes/logic/anims/anniu.json");
            // Index i becomes lesson i + 1 under subject code LO.
            CourseCard courseCard = new CourseCard(skeletonGroup, i + 1, "LO", "classes/logic/imgs/logic.atlas",-45,0,1);
            // For example, the first anchor (641, 642) lands at x 333.32 and y height minus
            // 333.84.
            courseCard.setPosition(buttonPositions[i].x * 0.52f, getHeight() - buttonPositions[i].y * 0.52f);
            courseCard.setName(buildActorName(i + 1));
            courseCard.setUserData(subject);
            cards.add(courseCard);
            contentGroup.addActor(courseCard);
        }

        // These figures are added after the cards, so they draw on top of them.
        SkeletonGroup an4 = new SkeletonGroup("classes/logic/anims/an4.json");
        an4.playAnimation("idle2", true);
        an4.setPosition(791,getHeight()-504);
        contentGroup.addActor(an4);

        SkeletonGroup king=new SkeletonGroup("classes/logic/anims/12huangchuan.json");
        king.playAnimation("idle",true);
        king.setPosition(3571,getHeight()-570);
        contentGroup.addActor(king);

        // The region comes from the atlas read above and is placed one pixel off the king
        // animation's anchor.
        Image image=new Image(atlas.findRegion("LO013_water_yellow"));
        image.setPosition(3573,getHeight()-571);
        contentGroup.addActor(image);

        SkeletonGroup cat=new SkeletonGroup("classes/logic/anims/ft.json");
        cat.playAnimation("idle",true);
        cat.setPosition(3551,getHeight()-653);
        contentGroup.addActor(cat);

        // The stored current lesson is used as a 0-based index into the 36 cards.
        showRemind("classes/logic/anims/mao.json", cards.get(GameSettings.getInstance().getCurrentPlay(subject)));
        addBackButton(atlas,new Runnable() {
            @Override
            public void run() {
                // The logic bundle is unloaded before the screen is disposed.
                assets.unload(R.classes.logic.class);
                dispose();
            }
        });
        // Runs last, once all cards and figures have been added.
        initOverlay();
    }
}
