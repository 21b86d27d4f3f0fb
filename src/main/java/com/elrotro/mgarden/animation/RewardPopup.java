/*
 * Shows a reward overlay on a square group whose side is the stage width. The constructor builds a
 * glow animation and a medal animation, both centred on the stage. The glow intro starts right
 * away. show() picks the medal skin, plays the medal intro and stacks a dark mask, the glow and
 * the medal. When the medal intro ends, the popup removes itself.
 */
package com.elrotro.mgarden.animation;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.SpineActor;
import com.elrotro.mgarden.utils.guide.BaseStage;

public class RewardPopup extends Group {
	private SpineActor glowAnim;
	private SpineActor medalAnim;
	private TextureImage maskBg;

	public RewardPopup(BaseStage stage) {
		setSize(stage.getWidth(), stage.getWidth());
		setOrigin(Align.center);
		glowAnim = new SpineActor("classes/write/anims/XZhuodeguang.json");
		glowAnim.setOrigin(Align.center);
		glowAnim.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
		// The glow intro starts here in the constructor rather than in show; when it finishes, the
		// callback switches to the looping "right" animation.
		glowAnim.playAnimation("in_right", false, new Runnable() {
			@Override
			public void run() {
				glowAnim.playAnimation("right", true);
			}
		});
		medalAnim = new SpineActor("classes/write/anims/xunzhang.json");
		medalAnim.setOrigin(Align.center);
		medalAnim.setSkin("default");
		medalAnim.setPosition(stage.getWidth() / 2, stage.getHeight() / 2, Align.center);
	}

	public void show(String medal) {
		medalAnim.setSkin(medal);
		// The medal intro does not loop, so this callback runs once and detaches the whole group,
		// with its mask, glow and medal, from its parent.
		medalAnim.playAnimation("in_right", false, new Runnable() {
			@Override
			public void run() {
				RewardPopup.this.remove();
			}
		});
		maskBg = new TextureImage(1, 1);
		// Scaling the 1x1 image by the group's width and height stretches it over the whole group.
		maskBg.setScale(getWidth(), getHeight());
		maskBg.setColor(0, 0, 0, 0.7f);
		addActor(maskBg);
		// Glow and medal are added after the mask, so they draw on top of the 70% black dimming.
		addActor(glowAnim);
		addActor(medalAnim);
	}
}
