/*
 * A popup group plays two skeleton animations and offers two exits. animA alternates between two
 * idle clips by chaining completion callbacks, and animB loops as a button. Clicking animB plays
 * its "click" clip, fades the group out, runs the supplied callback and removes the group; the
 * close image fades out and removes without the callback. Backdrop, scaling, centring and the
 * fade-in are set up only once the group joins a stage, and leaving the stage clears pending
 * actions. trackUnlockView separately sends an analytics event built from the hosting ClassPage's
 * class type.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class BuyDialog extends Group implements Disposable {

    /**
     * Runs only after the animB click sequence, before the group removes itself; it may be null.
     */
    final Runnable onFinished;
    final SkeletonGroup animA;
    final SkeletonGroup animB;

    public BuyDialog(Runnable run) {
        setName("BuyDialog");
        onFinished = run;
        animA = new SkeletonGroup("classes/common/anims/fufei_a.json");
        addActor(animA);
        // The group takes animA's bounds, so animB and the close image below are placed relative
        // to animA's size.
        setSize(animA.getWidth(), animA.getHeight());

        animB = new SkeletonGroup("classes/common/anims/fufei_b.json");
        // animB is centred horizontally and sits 20 units above the group's bottom edge.
        animB.setPosition((getWidth() - animB.getWidth()) / 2, 20);
        addActor(animB);

        TextureImage close = new TextureImage("classes/common/imgs/ic_close.png");
        // The close image is anchored to the group's top-right corner.
        close.setPosition(getWidth() - close.getWidth(), getHeight() - close.getHeight());
        addActor(close);
        close.addListener(closeListener);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            if (stage instanceof BaseStage) {
                setOrigin(Align.center);
                BaseStage baseStage = (BaseStage) stage;
                // The scale is the inset span over 800, scaled about the centre; for example,
                // insets of 100 and 900 give 800 / 800 = 1.0.
                float scale = (baseStage.getBottomInset() - baseStage.getTopInset()) / 800f;
                setScale(scale);
            }
            // A 3x3 half-transparent black pixmap with 1-pixel nine-patch borders lets its centre
            // stretch to any size; the pixmap is disposed once the texture has been created from
            // it.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
            pixmap.setColor(0, 0, 0, 0.5f);
            pixmap.fill();
            NinePatchDrawable up = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
            pixmap.dispose();
            TextureImage image = new TextureImage(up);
            image.setSize(2846, 1664);
            image.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
            // The backdrop is inserted before animA so it draws behind both animations.
            addActorBefore(animA, image);

            // Input stays off until the fade-in finishes, which stops a click on a still-invisible
            // dialog.
            setTouchable(Touchable.disabled);
            animA.playAnimationThen(
                "idle1",
                false,
                idleRunnable);
            animB.playAnimation("idle1", true);

            animB.addListener(clickListener);

            // fadeOut(0) sets alpha to zero at once, so the 0.3-second fade-in starts from
            // transparent.
            addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setTouchable(Touchable.enabled);
                }
            })));

            setPosition((stage.getWidth() - getWidth()) / 2, (stage.getHeight() - getHeight()) / 2);
        } else {
            // A null stage means the group was removed, so its queued actions are cleared.
            dispose();
        }
    }

    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            // Picks the clip other than the current one (idle1 then idle2 then idle1), and passes
            // itself as the completion callback again to keep the cycle going.
            String nextAct = "idle1".equals(animA.getActor().getCurrentAnimation()) ? "idle2" : "idle1";
            animA.playAnimationThen(
                nextAct,
                false,
                idleRunnable);
        }
    };

    /**
     * 尝试上报一次解锁页面展示
     *
     * @param stage     容器
     * @param classId   入口课
     * @param chapterId 其它课
     */
    public void trackUnlockView(Stage stage, String classId, String chapterId) {
        // Only a ClassPage carries the class type this event needs, so any other stage, or a
        // missing platform or app manager, sends nothing.
        if (stage == null || !(stage instanceof ClassPage)) {
            return;
        }
        if (Platform.get() == null || Platform.get().getAppManager() == null) {
            return;
        }
        ClassPage page = (ClassPage) stage;
        ClassCache.ClassType classType = page.classType;
        Map<String, Object> map = new HashMap<>();
        // Listed types get fixed page names; any other type falls back to its enum name plus
        // "Home".
        map.put("CurrentPage", classType == ClassCache.ClassType.RZ ? "Chinese36"
            : classType == ClassCache.ClassType.LZ ? "ChineseHome"
            : classType == ClassCache.ClassType.NE ? "EnglishHome"
            : classType == ClassCache.ClassType.PINYIN ? "PinyinHome"
            : classType == ClassCache.ClassType.EE ? "SpeakingEnglishHome"
            : classType == ClassCache.ClassType.EA ? "ExperienceZone"
            : classType == ClassCache.ClassType.PH ? "PhonicsHome"
            : classType == ClassCache.ClassType.MA ? "MathHome"
            : classType == ClassCache.ClassType.LO ? "LogicHome"
            : classType == ClassCache.ClassType.XZ ? "DepictChineseHome"
            : classType == ClassCache.ClassType.ZM ? "DepictLetterHome"
            : classType == ClassCache.ClassType.NM ? "DepictNumHome"
            : classType == ClassCache.ClassType.HH ? "DepictPaintingHome"
            : classType == ClassCache.ClassType.PZ ? "DepictPracticeHome"
            : classType == ClassCache.ClassType.HI ? "HistoryHome"
            : classType == ClassCache.ClassType.SE ? "ScienceHome"
            : classType == ClassCache.ClassType.GE ? "GeographyHome"
            : classType == ClassCache.ClassType.CH ? "SinologyHome"
            : classType == ClassCache.ClassType.LI ? "HabitHome"
            : classType == ClassCache.ClassType.HW ? "CalligraphyHome"
            : classType.name() + "Home");
        map.put("UnlockType", "PurchaseUnlock");
        // Only lesson and lessonUnity types report "Lesson"; every other lesson type reports
        // "Video".
        map.put("ProductType", classType.lessonType == ClassCache.LessonType.lesson
            || classType.lessonType == ClassCache.LessonType.lessonUnity ? "Lesson" : "Video");
        // PINYIN is reported as "NP"; every other type uses its enum name.
        map.put("ProductID", classType == ClassCache.ClassType.PINYIN ? "NP" : classType.name());
        map.put("ClazzID", classId);
        // The listed types send an empty ChapterID instead of the given chapterId.
        map.put("ChapterID", classType == ClassCache.ClassType.XZ
            || classType == ClassCache.ClassType.HH
            || classType == ClassCache.ClassType.HI
            || classType == ClassCache.ClassType.SE
            || classType == ClassCache.ClassType.GE
            || classType == ClassCache.ClassType.CH
            || classType == ClassCache.ClassType.LI
            || classType == ClassCache.ClassType.PZ
            || classType == ClassCache.ClassType.PH
            || classType == ClassCache.ClassType.ZM
            || classType == ClassCache.ClassType.NM
            ? "" : chapterId);
        Platform.get().getAppManager().track("UnlockProductDialogView", map);
    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            animB.playAnimationThen(
                "click",
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        // animB is disabled so a second click during the fade cannot replay the
                        // sequence; onFinished runs before the group is removed.
                        animB.setTouchable(Touchable.disabled);
                        addAction(
                            Actions.sequence(Actions.fadeOut(0.3f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if (onFinished != null) {
                                        onFinished.run();
                                    }
                                }
                            }), Actions.removeActor()));
                    }
                });
        }
    };

    private ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Closing takes the same fade-and-remove path as a click but skips onFinished.
            animB.setTouchable(Touchable.disabled);
            addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
        }
    };

    @Override
    public void dispose() {
        // Clearing actions cancels any pending fade or callback that would otherwise still run
        // after the group leaves the stage.
        clearActions();
    }
}
