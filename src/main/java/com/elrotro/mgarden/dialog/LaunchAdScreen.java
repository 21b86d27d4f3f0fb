/*
 * Shows a launch ad from a local image, cropped to the stage's aspect ratio, then calls onFinish.
 * If the ad has an image URL, a logo is shown for 2 s before the ad replaces it and a countdown
 * skip button appears, wired to onFinish. Otherwise the ad shows at once and onFinish runs after
 * the ad delay, never less than 3 s. If the "isPlayedLogo" setting is true, it also waits for the
 * asset loader. Clicking the ad opens its link, reports a click event, pauses the screen and
 * finishes 0.3 s later. setOnFinish may be called after construction because every delayed action
 * reads the onFinish field when it runs.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.data.LaunchADResponse;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.CountdownView;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.Map;

public class LaunchAdScreen extends BaseStage {
	private Texture adTexture;
	private Runnable onFinish;
	private CountdownView skipButton;
	/**
	 * Checks every 0.1 s until AssetLoader reports loaded, then runs onFinish; does nothing while
	 * onFinish is null.
	 */
	private Runnable waitAndFinish = new Runnable() {
		@Override
		public void run() {
			if (onFinish != null) {
				if (AssetLoader.getInstance().isLoaded()) {
					onFinish.run();
				} else {
					addAction(Actions.delay(0.1f, Actions.run(waitAndFinish)));
				}
			}
		}
	};
	private LaunchADResponse.LaunchADInfo adInfo;

	public LaunchAdScreen(final LaunchADResponse.LaunchADInfo adInfo) {
		this.adInfo = adInfo;
		if(adInfo.isDefaultAD()){
			// Default ads come from internal assets, others from an absolute file path; both load
			// as RGB888 with mipmaps.
			adTexture = new Texture(Gdx.files.internal(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
		}else {
			adTexture = new Texture(Gdx.files.absolute(adInfo.getLocalPath()), Pixmap.Format.RGB888, true);
		}
		adTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion region;
		// ratio1 is the image's height/width and ratio2 the stage's; the larger one decides which
		// axis is cropped.
		float ratio1 = adTexture.getHeight() * 1.0f / adTexture.getWidth() * 1.0f;
		float ratio2 = getHeight() / getWidth();


		// crop the texture to the stage's aspect ratio
		if (ratio1 > ratio2) {
			// Image taller than the stage: keep full width and crop height, e.g. 1000x2000 image
			// on a 1280x720 stage gives height 1000*0.5625 = 562 starting at y = (2000-562)/2 =
			// 719.
			int yOffset = (int)(adTexture.getWidth() * ratio2);
			region = new TextureRegion(adTexture, 0, (adTexture.getHeight() - yOffset) / 2, adTexture.getWidth(), yOffset);
		} else if (ratio1 < ratio2) {
			// Image wider than the stage: keep full height and crop width, e.g. 2000x1000 image on
			// a 720x1280 stage gives width 1000/1.778 = 562 starting at x = 719.
			int xOffset = (int)(adTexture.getHeight() / ratio2);
			region = new TextureRegion(adTexture, (adTexture.getWidth() - xOffset) / 2, 0, xOffset, adTexture.getHeight());
		} else {
			region = new TextureRegion(adTexture);

		}
		final TextureImage adImage = new TextureImage(); ;
		addActor(adImage);
		if(adInfo.getImg_url()!= null && !adInfo.getImg_url().isEmpty()) {
			// The logo fills the screen for the 2 s before the cropped ad replaces it.
			adImage.setTextureAsset("logo/mt_logo.png");
			adImage.setSize(getWidth(), getHeight());
			final TextureRegion adRegion = region;
			addAction(Actions.delay(2.0f, Actions.run(new Runnable() {
				@Override
				public void run() {
					adImage.setRegion(adRegion);
					adImage.setSize(getWidth(), getHeight());
					// The ad is only clickable when it has a non-empty ad URL.
					if (!adInfo.getAd_url().isEmpty()) {
						adImage.addListener(adClickListener);
					}
					adInfo.isLaunchPage();
					skipButton = new CountdownView(!adInfo.isLaunchPage());
					skipButton.setSecondsLeft(adInfo.getDelay());
					addActor(skipButton);
					skipButton.setPosition(getAvailableWidth() - skipButton.getWidth() * 1.3f, getHeight() - skipButton.getHeight() * 3);
					// Receives whatever onFinish holds now; a later setOnFinish forwards its
					// runnable because skipButton is no longer null.
					skipButton.setOnFinish(onFinish);
				}
			})));
		} else {
			adImage.setRegion(region);
			adImage.setSize(getWidth(), getHeight());
			// After the ad delay, at least 3 s, the image fades to 0.3 alpha over 1 s.
			adImage.addAction(Actions.sequence(Actions.delay(Math.max(adInfo.getDelay(),3)), Actions.alpha(0.3f, 1)));
			boolean has = PreferenceStore.getSettingsPreferences().getBoolean("isPlayedLogo",false);
			if(has) {
				// Same delay rule, e.g. a delay of 5 waits 5 s and a delay of 1 waits 3 s.
				addAction(Actions.delay((float) (adInfo.getDelay() >= 3 ? adInfo.getDelay() : 3), Actions.run(waitAndFinish)));
			} else {
				addAction(Actions.delay((float) (adInfo.getDelay() >= 3 ? adInfo.getDelay() : 3), Actions.run(new Runnable() {
					@Override
					public void run() {
						if (onFinish != null) {
							onFinish.run();
						}
					}
				})));
			}
		}
	}

	@Override
	public void onEnter() {

	}

	@Override
	public void stopAllMusic() {
		super.stopAllMusic();
		// skipButton exists only after the 2 s swap in the image-URL path.
		if (skipButton != null) {
			skipButton.stopCountdown();
		}
	}

	public void setOnFinish(Runnable runnable) {
		onFinish = runnable;
		if(skipButton!=null){
			skipButton.setOnFinish(onFinish);
		}
	}
	ClickListener adClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Open mode 0 opens the link in the in-app browser; any other value hands it to
			// gotoWeb.
			if(adInfo.getOpen_mode() == 0) {
				Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, adInfo.getAd_url());
			} else {
				Platform.get().getAppManager().gotoWeb(adInfo.getAd_url());
			}
			setPaused(true);
			Map<String, String> map = new HashMap<>();
			map.put("ad_id", "" + adInfo.getId());
			map.put("time", "" + System.currentTimeMillis());
			Platform.get().getAppManager().putUmAgent(Gdx.app, "ad_click_event", map);
			setPaused(true);
			// Stops the countdown, which was also given onFinish, before running onFinish itself.
			addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (skipButton != null) {
						skipButton.stopCountdown();
					}
					if (onFinish != null) {
						onFinish.run();
					}
				}
			})));

		}
	};

	@Override
	public void dispose() {
		// stopAllMusic is overridden here to also stop the countdown before the texture is
		// released.
		stopAllMusic();
		super.dispose();
		if (adTexture != null) {
			adTexture.dispose();
			adTexture = null;
		}

	}
}
