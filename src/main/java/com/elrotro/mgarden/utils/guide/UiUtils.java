/*
 * Static UI helpers: a timed volume fade for a Music track, bulk adding of actors, a spinner
 * overlay sized to a target actor, and a text field filter that blocks characters from the
 * surrogate, miscellaneous-symbol and variation-selector blocks.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.utils.netutils.NetAction;

public class UiUtils {
	/**
	 * 音乐音量渐变切换（单位秒）
	 */
	public static final void fadeVolume(final Music music, final float v, final float time, final Runnable call) {
		// Steps the volume every 0.055 s by a fixed amount so it reaches v in about time seconds:
		// from 0.2 to 0.8 over 1 s each step adds 0.6 * 0.055 = 0.033, taking 19 steps and ending
		// near 0.827, since the last step may pass v. The volume is clamped to 0..1, and the
		// callback is posted via NetAction once v is reached or passed; if the volume already
		// equals v, the step is 0 and the callback follows the first tick.
		if (v < 0f || v > 1f) {
			throw new GdxRuntimeException("volume can not <0 or >1");
		}
		final float delta = 0.055f;
		final float speed = ((v - music.getVolume()) / time) * delta;
		Timer.schedule(new Timer.Task() {

			@Override
			public void run() {
				float vv = music.getVolume() + speed;
				if (vv < 0) {
					vv = 0f;
				} else if (vv > 1) {
					vv = 1f;
				}
				music.setVolume(vv);
				if ((speed > 0 && vv < v) || (speed < 0 && vv > v)) {
					// The same task is rescheduled, so each tick reads the live volume rather than
					// a stored one.
					Timer.schedule(this, delta);
				} else if (call != null) {
					NetAction.postRunnable(call);
				}
			}
		}, delta);
	}

	public static final void addActorsToGroup(Group group, Actor... actors) {
		for (Actor actor : actors) {
			group.addActor(actor);
		}
	}

	/**
	 * 对目标Actor使用加载动画
	 */
	public static final Actor createLoadingOverlay(Actor actor) {
		// Builds a group with the actor's size and centre, in the actor's parent coordinates, with
		// a spinner rotating -90 degrees per second forever at its middle. The group is not added
		// anywhere, and the target's parent is stored as its user object. Null gives null.
		if (actor == null) {
			return null;
		}
		Group group = new Group();
		TextureImage loading = new TextureImage("common/ic_loading.png");
		loading.setOrigin(Align.center);
		loading.addAction(Actions.forever(Actions.rotateBy(-90f, 1f)));
		group.addActor(loading);
		group.setSize(actor.getWidth(), actor.getHeight());
		group.setPosition(actor.getX(Align.center), actor.getY(Align.center), Align.center);
		group.getChildren().get(0).setPosition(group.getWidth() * 0.5f, group.getHeight() * 0.5f, Align.center);
		group.setUserObject(actor.getParent());
		return group;
	}

	public static final void init() {
	}

	/**
	 * Rejecting both surrogate blocks blocks every character outside the Basic Multilingual Plane,
	 * most emoji included, along with the Miscellaneous Symbols and Variation Selectors blocks.
	 */
	public static final TextField.TextFieldFilter createTextFilter() {
		TextField.TextFieldFilter filter = new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
				return block != Character.UnicodeBlock.HIGH_SURROGATES && // 过滤emoj符号
						block != Character.UnicodeBlock.LOW_SURROGATES && // 过滤emoj符号
						block != Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS &&
						block != Character.UnicodeBlock.VARIATION_SELECTORS;
			}
		};
		return filter;
	}

}
