/*
 * Shows a startup video over a white full-stage background, then hands control to the following
 * stages once loading is done. act waits for a short delay before onEnter creates the video. The
 * video's start callback moves the background behind it, and its end callback sets videoReady.
 * From then on each frame advances the asset loader and counts time. When assets are loaded and
 * presets are ready, or 30 seconds have passed since the video ended, the child stages and then
 * the next stage are entered once and a "played logo" flag is saved.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.PresetLoader;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PausableActor;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

public class StartupView extends BaseStage {
	boolean videoReady;
	private PausableActor video;
	private Array<BaseStage> children = new Array<BaseStage>();
	private BaseStage next;
	/**
	 * elapsed counts frame time until it reaches delay (0.5 seconds unless setDelay changes it),
	 * and only then does onEnter run.
	 */
	float elapsed = 0;
	float delay = 0.5f;

	/**
	 * Seconds since the video ended; it caps the wait for presets at 30.
	 */
	private float timeout = 0;
	volatile boolean initialized;
	boolean started;
	Texture bgTexture;
	Toast2 hint;

	public StartupView(BaseStage next, BaseStage... children) {

		this.next = next;
		this.children.addAll(children);

		// A 3x3 white pixmap used as a nine-patch with 1-pixel borders stretches to fill the
		// stage; the texture is kept in bgTexture so dispose can release it.
		Pixmap p = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
		p.setColor(Color.WHITE);
		p.fill();
		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(bgTexture = new Texture(p), 1, 1, 1, 1));
		p.dispose();

		TextureImage background = new TextureImage(npDrawable);
		background.setName("background");
		background.setSize(getWidth(), getHeight());
		addActor(background);
	}

	public void setDelay(float f){
		delay = f;
	}

	@Override
	public void onEnter() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		Platform.get().getAppManager().track("WelcomeView", info);
		video = Platform.get().getAppManager().createVideo();
		// The background starts in front of the video; 0.3 seconds after playback starts it is
		// sent to the back so the video shows.
		video.setStartTask(new Runnable() {
			@Override
			public void run() {
				video.onResume();
				if (Gdx.app != null) {
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							final Actor background = getRoot().findActor("background");
							if (background != null) {
								background.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
									@Override
									public void run() {
										background.toBack();
									}
								})));
							}
						}
					});

				}

			}
		});
		// videoReady is set inside a posted runnable, and it gates the asset and preset checks in
		// act.
		video.setEndTask(new Runnable() {
			@Override
			public void run() {
				if (Gdx.app != null) {
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							videoReady = true;
						}
					});
				}
			}
		});
		video.onLoad(AssetLoader.getInstance().getFilePath("videos/startup.mp4"));
		// The width is the stage width minus both side insets, and the height scales the stage
		// height by that width over 1423: a 1280x720 stage with no inset gives 1280x about 647.7,
		// placed at y of about 36.1.
		video.setSize(getWidth() - getLeftInset() * 2, getHeight() * ((getWidth() - getLeftInset() * 2) / 1423f));
		video.setPosition(getLeftInset(), (getHeight() - video.getHeight()) / 2);
		addActor(video);
		video.toBack();
	}

	@Override
	public void act(float delta) {
		if (!initialized) {
			if (elapsed >= delay) {
				initialized = true;
				onEnter();
			} else {
				elapsed += delta;
			}
		} else if (videoReady) {
			timeout += delta;
			// The stages are handed over only when update reports all queued assets loaded; until
			// then each frame keeps loading.
			if (AssetLoader.getInstance().update()) {
				if (!started) {
					if (PresetLoader.presetsReady || timeout >= 30) {
						// Children are entered before next, and started keeps the handover from
						// running again on later frames.
						for (BaseStage child : children) {
							child.onEnter();
						}
						next.onEnter();
						started = true;
						PreferenceStore.getSettingsPreferences().putBoolean("isPlayedLogo", true).flush();
					} else if (hint == null) {
						this.addActor(new Toast2("首次启动,初始化中..."));
					}
				}
			}
		}
		super.act(delta);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (video != null) {
			video.dispose();
		}
		if (children != null) {
			children.clear();
		}
		if (next != null) {
			next = null;
		}

		// The launch ad held by LoginGame is disposed here too and its reference cleared.
		if (LoginGame.getInstance().launchAd != null) {
			LoginGame.getInstance().launchAd.dispose();
			LoginGame.getInstance().launchAd = null;
		}

		if(bgTexture!=null){
			bgTexture.dispose();
			bgTexture=null;
		}
	}
}
