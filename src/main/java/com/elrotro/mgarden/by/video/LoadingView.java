/*
 * A libGDX stage shown while assets load. The constructor queues the loading assets, and onEnter
 * builds the animations, stars, bird and a progress bar. Each frame, act advances the asset
 * loader, sizes the fill bar and the percent label from its progress, and moves the bird. Callers
 * register a next screen and optional child screens through setNext or one of its aliases. When
 * the loader reports done, act runs onEnter on each of those screens and fades from this stage to
 * the next screen, which is cleared when the fade ends.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.UpdateDialog;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;

import java.util.Random;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class LoadingView extends BaseStage {
	//动画
	private SkeletonGroup runnerAnim;
	private BaseSprite leftStars;
	private BaseSprite rightStars;

	private SkeletonGroup loadingAnim;
	private SkeletonGroup birdAnim;
	//载入条
	private TextureImage trackBar;
	private TextureImage fillBar;
	private UpdateDialog.ProgressWidget percentLabel;
	private Texture trackTexture, fillTexture;

	private Array<BaseStage> childScreens = new Array<BaseStage>();
	/**
	 * Set true only by AssetLoader.update in act; setNext resets it, so loading and the handoff
	 * run again for the newly registered screen.
	 */
	private volatile boolean loadFinished;
	private BaseStage nextScreen;
	private NativeFont font;

	public LoadingView() {
		super();
		// Queues the group referenced by R.loading; act later polls it through update and
		// getProgress.
		AssetLoader.getInstance().load(R.loading.class);
	}

	@Override
	public void onEnter() {
		font = new NativeFont();
		font.setSize(40);
		font.setColor(Color.WHITE);

		TextureImage background = new TextureImage("loading/imgs/rgb888_background.png");
		addActor(background);

		background.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

		birdAnim=new SkeletonGroup("loading/anim/wai.json");
		birdAnim.playAnimation("idle",true);
		birdAnim.setScale(0.8f);
		final float top = 400;

		// Picks x in [0, 1423 - 2 * width) and y in [top, 2 * top - height); a height of 100 gives
		// y in [400, 700). Random.nextInt throws if its bound is not positive, so the bird must
		// stay narrower than 711.5 and shorter than 400.
		birdAnim.setPosition(new Random().nextInt((int) (1423f-birdAnim.getWidth()*2) ),new Random().nextInt((int) (top-birdAnim.getHeight()))+top);
		addActor(birdAnim);

		leftStars = new BaseSprite("loading/imgs/star_new.plist", (Texture) AssetLoader.getInstance().get("loading/imgs/star_new.png"));
		leftStars.setLooping(true);

		addActor(leftStars);
		leftStars.setRotation(90);
		rightStars = new BaseSprite("loading/imgs/star_new.plist", (Texture) AssetLoader.getInstance().get("loading/imgs/star_new.png"));
		rightStars.setLooping(true);
		addActor(rightStars);
		runnerAnim = new SkeletonGroup("loading/anim/mai.json");
		runnerAnim.playAnimation("idle1", true);
		runnerAnim.setPosition((getWidth() - runnerAnim.getWidth()) / 2, 0);

		BaseSprite starry = new BaseSprite("loading/imgs/starry_sky.plist",
				(Texture) AssetLoader.getInstance().get("loading/imgs/starry_sky.png"));
		starry.setLooping(true);
		addActor(starry);
		starry.setPosition((getWidth() - starry.getWidth()) / 2, (getHeight() - starry.getHeight()) / 2);

		addActor(runnerAnim);

		loadingAnim = new SkeletonGroup("loading/anim/loading_zm.json");
		loadingAnim.playAnimationThen("idle1", true, idleCycler);
		loadingAnim.setPosition((getWidth() - loadingAnim.getWidth()) / 2, 120);
		addActor(loadingAnim);

		leftStars.setPosition(runnerAnim.getX() + (1166 - 922), runnerAnim.getY() + runnerAnim.getHeight() - 388);
		leftStars.setOrigin(Align.center);
		leftStars.setRotation(90);
		rightStars.setPosition(runnerAnim.getX() + (1512 - 922), runnerAnim.getY() + runnerAnim.getHeight() - 388);

		// A 3x3 solid pixmap in a nine-patch with 1-pixel borders stretches to any bar width. The
		// pixmap is disposed once the Texture has been built from it.
		Pixmap tPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		Color trackColor = new Color(-1600085761);
		tPixmap.setColor(trackColor);
		tPixmap.fill();
		trackTexture = new Texture(tPixmap);
		trackBar = new TextureImage(new NinePatchDrawable(new NinePatch(trackTexture, 1, 1, 1, 1)));
		trackBar.setHeight(4);
		tPixmap.dispose();

		Pixmap fillPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		Color fillColor = new Color(-122334721);
		fillPixmap.setColor(fillColor);
		fillPixmap.fill();
		fillTexture = new Texture(fillPixmap);
		fillBar = new TextureImage(new NinePatchDrawable(new NinePatch(fillTexture, 1, 1, 1, 1)));
		fillBar.setHeight(4);
		fillPixmap.dispose();

		// The track is a third of the runner's width, centered, 20 above loadingAnim; the fill bar
		// starts at the track's left end, vertically centered on it.
		trackBar.setWidth(runnerAnim.getWidth() / 3);
		trackBar.setPosition((getWidth() - trackBar.getWidth()) / 2,
				loadingAnim.getY() + loadingAnim.getHeight() + 20);
		fillBar.setPosition(trackBar.getX(), trackBar.getY(Align.center), Align.left);
		addActor(trackBar);
		addActor(fillBar);

		Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
		NativeLabel percent = new NativeLabel("0%", style);
		percent.setFontScale(0.6f);
		percent.setAlignment(Align.center);
		percentLabel = new UpdateDialog.ProgressWidget(percent);
		// Centers the label on the track's left end, the 0% point; act slides it along with the
		// fill.
		percentLabel.setPosition(trackBar.getX() - percentLabel.getWidth() / 2, trackBar.getY());
		addActor(percentLabel);
	}

	/**
	 * Stays true until the fade callback in act clears nextScreen.
	 */
	public boolean hasNext() {
		return nextScreen != null;
	}

	/** Other names the callers use for {@link #setNext}. */
	public void push(BaseStage nextScreen, BaseStage... childScreens) {
		setNext(nextScreen, childScreens);
	}

	public void add(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void attach(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void setStage(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void setScreen(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void setNextStage(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void setOverlayStage(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	public void setAppHelper(BaseStage nextScreen) {
		setNext(nextScreen);
	}

	/** Other name the callers use for {@link #hasNext}. */
	public boolean hasScreen() {
		return hasNext();
	}

	/**
	 * Needs onEnter to have run first, because fillBar is created there. The child list is
	 * replaced, not appended to, and the bar restarts from empty.
	 */
	public void setNext(BaseStage nextScreen, BaseStage... childScreens) {
		loadFinished = false;
		this.nextScreen = nextScreen;
		this.childScreens.clear();
		this.childScreens.addAll(childScreens);
		fillBar.setWidth(0);
	}

	private float direction = 1;

	@Override
	public void act(float delta) {
		super.act(delta);
		// After dispose, act returns right after super.act, so the loader and the bar are no
		// longer touched.
		if (disposed2) {
			return;
		}
		//飞出屏幕后换个高度并掉头
		if (birdAnim != null) {
			// The bird moves one pixel per frame, not scaled by delta. Fully past the left edge it
			// flips, gets a new y in [400, 800 - height) and turns right; past the right edge plus
			// its width it flips back.
			if (birdAnim.getX() <= -birdAnim.getWidth()) {
				birdAnim.getActor().getSkeleton().setFlipX(true);
				birdAnim.setY(new Random().nextInt((int)(400 - birdAnim.getHeight()))+400);
				direction = -1;
			}else if(birdAnim.getX() >= getWidth()+birdAnim.getWidth()){
				birdAnim.setY(new Random().nextInt((int)(400 - birdAnim.getHeight()))+400);
				birdAnim.getActor().getSkeleton().setFlipX(false);
				direction = 1;
			}
		}
		if (birdAnim != null)
			birdAnim.setX(birdAnim.getX() - direction);
		if (!loadFinished) {
			// Example: progress 0.25 on a 300-wide track gives a fill of 75, the text "25%" and
			// the label centered at trackX + 75.
			fillBar.setWidth(trackBar.getWidth() * AssetLoader.getInstance().getProgress());
			percentLabel.setPercent(((int) (AssetLoader.getInstance().getProgress() * 100)) + "%");
			percentLabel.setX(trackBar.getX() + trackBar.getWidth() * AssetLoader.getInstance().getProgress() - percentLabel.getWidth() / 2);

			loadFinished = AssetLoader.getInstance().update();
			if (loadFinished) {
				// Repeated after update so the final frame shows the finished progress rather than
				// the value from before this update call.
				fillBar.setWidth(trackBar.getWidth() * AssetLoader.getInstance().getProgress());
				percentLabel.setPercent(((int)( AssetLoader.getInstance().getProgress() * 100)) + "%");
				percentLabel.setX(trackBar.getX() + trackBar.getWidth() * AssetLoader.getInstance().getProgress() - percentLabel.getWidth() / 2);
				// Screens get onEnter before the fade starts, so their actors exist while they
				// fade in.
				if (nextScreen != null) {
					nextScreen.onEnter();
				}

				for (BaseStage stage : childScreens) {
					stage.onEnter();
				}

				Transitions.lastTransitionTime = 0;
				// Clearing nextScreen after the fade makes hasNext false until setNext is called
				// again.
				Transitions.fadeTransition(this, nextScreen, new Runnable() {
					@Override
					public void run() {
						nextScreen = null;
					}
				});
			}
		}
	}

	private boolean disposed2 = false;

	@Override
	public void dispose() {
		super.dispose();

		// Setting this stops act's loading and bird logic; the font is nulled so a second dispose
		// skips it.
		disposed2 = true;
		try {
			if (font != null) {
				font.dispose();
				font = null;
			}
		}catch (Exception e){
		}

		if (trackTexture != null) {
			trackTexture.dispose();
		}
		if (fillTexture != null) {
			fillTexture.dispose();
		}
	}

	/**
	 * Passed as the completion callback to playAnimationThen. It swaps between idle1 and idle2,
	 * comparing the current name case-insensitively, and passes itself again each time, so the two
	 * animations alternate.
	 */
	private Runnable idleCycler = new Runnable() {
		@Override
		public void run() {
			if (loadingAnim != null) {
				if ("idle1".equalsIgnoreCase(loadingAnim.getActor().getCurrentAnimation())) {
					loadingAnim.playAnimationThen("idle2", true, idleCycler);
				} else {
					loadingAnim.playAnimationThen("idle1", true, idleCycler);
				}
			}
		}
	};
}
