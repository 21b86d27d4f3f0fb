/*
 * Shows a loading stage while queued assets finish, then builds and cross-fades to a target stage.
 * The constructor queues assets, and buildUi places three looping Spine animations and a
 * nine-patch progress bar taken from the queued atlas. setTargets, or any of its aliases, records
 * the target and any extra stages. act then polls the loader each frame and widens the bar. Once
 * loading completes, it builds the UI of every recorded stage and cross-fades to the target.
 */
package com.elrotro.mgarden.preview;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.guide.SpineActor;

public class LoadingScreen extends BaseStage {
    private SpineActor[] animations;
    private BaseStage target;
    /**
     * Stages whose UI is built in the same frame as the target's once loading finishes; each
     * setTargets call clears them, and they are cleared again after the switch.
     */
    private Array<BaseStage> pending = new Array<BaseStage>();
    /**
     * False while a load is in progress; act polls the loader and resizes the bar only while this
     * stays false.
     */
    private boolean loaded;
    private ImageActor progressBg, progressFill;

    public LoadingScreen() {
        animations = new SpineActor[3];
        assets.loadAssets(R.loading.class);
        assets.loadAtlas("classes/videos/video.atlas");
    }

    /**
     * buildUi must have run first, because this resets progressFill, which is created there. It
     * replaces any earlier target and pending stages rather than adding to them.
     */
    public void setTargets(BaseStage target, BaseStage... later) {
        this.target = target;
        pending.clear();
        pending.addAll(later);
        // 20 is the bar's minimum width, the nine-patch's 10 + 10 fixed edge widths, so the fill
        // starts as just its end caps.
        progressFill.setWidth(20);
        loaded = false;
    }

    /** Other names the callers use for {@link #setTargets}. */
    public void push(BaseStage target, BaseStage... later) {
        setTargets(target, later);
    }

    public void addStages(BaseStage target, BaseStage... later) {
        setTargets(target, later);
    }

    public void addStage(BaseStage target) {
        setTargets(target);
    }

    public void showOverlay(BaseStage target) {
        setTargets(target);
    }

    public void load(BaseStage target) {
        setTargets(target);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!loaded) {
            // On the frame the update call reports completion, every recorded stage gets its UI
            // built before the cross-fade starts, so the target is complete when it appears.
            if (assets.update()) {

                target.buildUi();
                for (BaseStage s : pending) {
                    s.buildUi();
                }
                loaded = true;
                SceneTransition.lastSwitchTime = 0;
                pending.clear();
                SceneTransition.crossFade(this, target, null);
                // With the target cleared and loaded set, another load needs a fresh setTargets
                // call.
                target = null;
            }
            // Maps progress 0..1 onto 20..background width. With a 300-wide background and
            // progress 0.5, the fill is 0.5 * 280 + 20 = 160.
            progressFill.setWidth(assets.getProgress() * (progressBg.getWidth() - 20) + 20);
        }
    }

    @Override
    public void buildUi() {
        animations[0] = new SpineActor("loading/anim/dache_01052.json");
        animations[1] = new SpineActor("loading/anim/maoche052.json");
        animations[2] = new SpineActor("loading/anim/xiongche052.json");
        // Positions are fractions of the stage size, so the layout follows the stage dimensions;
        // the middle animation sits slightly lower than the two side ones.
        animations[0].setPosition(getWidth() * .5f, getHeight() * .35f);
        animations[1].setPosition(getWidth() * .32f, getHeight() * .4f);
        animations[2].setPosition(getWidth() * .68f, getHeight() * .4f);

        animations[0].setAnimation("idle", true);
        animations[1].setAnimation("idle", true);
        animations[2].setAnimation("idle", true);

        addActors(animations);

        // The atlas queued in the constructor must be loaded before buildUi runs.
        TextureAtlas atlas = (TextureAtlas) assets.get("classes/videos/video.atlas");
        progressBg = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_progress_bar_small"), 10, 10, 5, 5)));
        progressFill = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("progress_bar_time_v_small"), 10, 10, 5, 5)));
        progressBg.setPosition(getWidth() * .5f, getHeight() * .32f, Align.center);
        // The fill is left-aligned to the background's left edge and vertically centred on it, so
        // widening it grows the bar to the right.
        progressFill.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);

        addActors(progressBg, progressFill);
    }
}
