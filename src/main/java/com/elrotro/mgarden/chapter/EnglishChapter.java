/*
 * Builds the English lesson map. The constructor queues the chapter's asset bundle. buildUi then
 * runs the base screen setup, adds background strips and an animated character, and places one
 * numbered course card per entry in buttonPositions. It attaches the reminder to the current
 * lesson and wires the back button to unload the bundle and dispose the screen.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;

public class EnglishChapter extends LessonScreen {
    static Vector2[] cloudPositions = {
            new Vector2(44, 168),
            new Vector2(-5, 253),
            new Vector2(-40, 345),
            new Vector2(74, 317),
            new Vector2(664, 173),
            new Vector2(1732, 78),
            new Vector2(1662, 94),
            new Vector2(1786, 121),
            new Vector2(2351, 60),
            new Vector2(3228, 177),
            new Vector2(3293, 225),
            new Vector2(3436, 299),
            new Vector2(3463, 370),
            new Vector2(3399, 732),
            new Vector2(3472, 768),
            new Vector2(-98, 634),
            new Vector2(482, 859),
            new Vector2(677, 774),
            new Vector2(1071, 713)};

    /**
     * Card anchors in design units with y measured down from the top; buildUi scales them by 0.52
     * and flips y. The 36 entries give lessons 1 to 36.
     */
    static Vector2[] buttonPositions = {
            new Vector2(588, 1161),
            new Vector2(1105, 993),
            new Vector2(1587, 1002),
            new Vector2(2020, 1109),
            new Vector2(2638, 1027),
            new Vector2(3059, 960),
            new Vector2(3557, 960),
            new Vector2(4029, 1011),
            new Vector2(4555, 1120),
            new Vector2(5008, 1120),
            new Vector2(5613, 995),
            new Vector2(5984, 888),
            new Vector2(6561.5386f, 936.5385f),
            new Vector2(7044.231f, 913.46155f),
            new Vector2(7471.1543f, 836.5385f),
            new Vector2(7900.0005f, 736.5385f),
            new Vector2(8344.231f, 703.8462f),
            new Vector2(8763.462f, 778.8462f),
            new Vector2(9190.385f, 869.2308f),
            new Vector2(9742.308f, 900.00006f),
            new Vector2(10225.0f, 853.8462f),
            new Vector2(10623.077f, 715.38464f),
            new Vector2(11069.231f, 759.6154f),
            new Vector2(11488.462f, 850.00006f),
            new Vector2(11973.077f, 842.30774f),
            new Vector2(12511.539f, 644.2308f),
            new Vector2(13021.154f, 703.8462f),
            new Vector2(13386.539f, 1200),
            new Vector2(13992.309f, 1338.4615f),
            new Vector2(14569.231f, 1153.8462f),
            new Vector2(15176.924f, 1150),
            new Vector2(15967.309f, 1248.077f),
            new Vector2(16557.693f, 1101.9231f),
            new Vector2(17232.693f, 1115.3846f),
            new Vector2(17882.693f, 1238.4615f),
            new Vector2(18467.309f, 1265.3846f)};

    static Vector2[] decorPositions = {
            new Vector2(669, 816),
            new Vector2(889, 820),
            new Vector2(1278, 769),
            new Vector2(1993, 869),
            new Vector2(2971, 769),
            new Vector2(3241, 733),
            new Vector2(4262, 840),
            new Vector2(4775, 934),
            new Vector2(5312, 886),
            new Vector2(5984, 708)};

    static Vector2[] lightPositions = {
            new Vector2(830, 1151),
            new Vector2(1355, 995),
            new Vector2(1893, 1086),
            new Vector2(2587, 1113),
            new Vector2(3444, 970),
            new Vector2(4262, 1080),
            new Vector2(4791, 1168),
            new Vector2(5532, 1065),
            new Vector2(6213, 923)};

    public EnglishChapter() {
        // Uses subject type EN; the asset bundle is queued here and read back in buildUi.
        super(ClassManager.ClassType.EN);
        assets.load(R.classes.enlish.class);
    }

    @Override
    public void buildUi() {
        super.buildUi();
        addCourseCards("classes/enlish/rgb888_bg1_1.png", "classes/enlish/rgb888_bg1_2.png",
                "classes/enlish/rgb888_bg1_3.png", "classes/enlish/rgb888_bg1_4.png", "classes/enlish/rgb888_bg1_5.png",
                "classes/enlish/rgb888_bg1_6.png", "classes/enlish/rgb888_bg1_7.png");
        // The atlas comes from the assets queued in the constructor and is used for the cards and
        // the back button.
        atlas = (TextureAtlas) assets.get("classes/enlish/english.atlas");

        SkeletonGroup teacher=new SkeletonGroup("classes/enlish/anims/moshuguan.json");
        teacher.playAnimation("idle2",true);
        // Unlike the cards, this position is not scaled; y is counted down from the top of the
        // screen.
        teacher.setPosition(504,getHeight()-743);
        contentGroup.addActor(teacher);

        for (int i = 0; i < buttonPositions.length; i++) {
            SkeletonGroup skeletonGroup = new SkeletonGroup("classes/enlish/anims/anniu.json");
            // Lesson numbers start at 1, so index i becomes lesson i + 1 under subject code EN.
            CourseCard courseCard = new CourseCard(skeletonGroup, i + 1, "EN", "classes/enlish/english.atlas", -37, 0, 1);
            // For example, the first anchor (588, 1161) lands at x 305.76 and y height minus
            // 603.72.
            courseCard.setPosition(buttonPositions[i].x * 0.52f, getHeight() - buttonPositions[i].y * 0.52f);
            courseCard.setName(buildActorName(i + 1));
            courseCard.setUserData(subject);
            cards.add(courseCard);
            contentGroup.addActor(courseCard);
        }
        // The value stored for this subject is used directly as a 0-based index into the cards
        // just added, so it must fall within 0 to 35.
        showRemind("classes/enlish/anims/hu.json", cards.get(GameSettings.getInstance().getCurrentPlay(subject)));
        // Pressing back unloads the English bundle before the screen is disposed.
        addBackButton(atlas,new Runnable() {
            @Override
            public void run() {
                assets.unload(R.classes.enlish.class);
                dispose();
            }
        });
        // Runs last, after every card and animation is in place.
        initOverlay();
    }
}
