/*
 * Builds a level-selection scene for the LO class type, whose page range and row of page
 * indicators depend on a per-user mode kept in settings preferences. updateProgress reads the
 * mode, rebuilds the indicators through closeIntroVideo, sizes the scroll content and jumps to the
 * mode's first page (0, 12 or 24), then refreshes each level tile with its lock state.
 * onPageChanged keeps the scroller from going below that first page and moves the highlight cursor
 * to the indicator for the current page, offset by the same start. Assets queued in preloadAssets
 * are unloaded again in dispose.
 */
package com.elrotro.mgarden.levelscene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.ScrollingBanner;
import com.elrotro.mgarden.book.view.BookView;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LevelScene;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.lang.reflect.Field;

public class MathStage extends LevelScene {

	/**
	 * Selects the level range; holds CODE_1 until updateProgress reads the stored value keyed by
	 * class type and user id.
	 */
	private int mode = PreferenceStore.CODE_1;

	public MathStage() {
		super(ClassCache.ClassType.LO);
	}

	/**
	 * Queues the textures and class assets this scene draws before it is shown; dispose unloads
	 * these same paths along with the music and common class assets.
	 */
	public static void preloadAssets(){ 
		AssetLoader.getInstance().loadClass(R.classes.logic.class);
		AssetLoader.getInstance().loadTexture("classes/math/imgs/ic_page_break_selected.png");
		AssetLoader.getInstance().loadTexture("classes/math/imgs/ic_page_break_unselected.png");
		AssetLoader.getInstance().loadTexture("main/imgs/background.png");
		AssetLoader.getInstance().loadTexture("main/imgs/ic_jichu.png");
	}
	
	@Override
	public void dispose() {
		super.dispose();
		AssetLoader.getInstance().unloadClass(R.classes.logic.class);
		AssetLoader.getInstance().unloadClass(R.music.lo.class);
		AssetLoader.getInstance().unloadClass(R.classes.common.class);
		AssetLoader.getInstance().unloadTexture("classes/math/imgs/ic_page_break_selected.png");
		AssetLoader.getInstance().unloadTexture("classes/math/imgs/ic_page_break_unselected.png");
		AssetLoader.getInstance().unloadTexture("main/imgs/background.png");
		AssetLoader.getInstance().unloadTexture("main/imgs/ic_jichu.png") ;
		releaseUnusedTextures();
	}

	@Override
	protected void initPages() {
		// Adds the sky image and a scrolling cloud banner; the banner is raised 40 units from its
		// own starting position.
		TextureImage image = new TextureImage("classes/logic/imgs/bg/bg_sky.png");
		image.setPosition(0, 480 + 8);
		addActor(image);

		ScrollingBanner infiniteImage = new ScrollingBanner(new Texture("classes/logic/imgs/bg/bg_cloud.png"));
		addActor(infiniteImage);
		infiniteImage.setPosition(infiniteImage.getX(), infiniteImage.getY() + 40);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// The back button's action disposes this scene; the atlas is also stored in the inherited
		// atlas field.
		addBackButton(atlas = (TextureAtlas) AssetLoader.getInstance().getAsset("classes/logic/imgs/logic.atlas"), new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});

		setupTopBar();
		// The level view is named l00lo, the same prefix createLevelActor uses for tile names, and
		// reports back to this scene through setCallback.
		levelListener = new BookView((TextureAtlas) AssetLoader.getInstance().getAsset("classes/logic/imgs/ic_option_lo.atlas"), "ic_option_lo", "ic_option_selected_effect");
		levelListener.setName("l00lo");
		levelListener.setPosition(getLeftInset() + 188, 0);
		addActor(levelListener);
		levelListener.setCallback(this);
		levelListener.setProgress(0);

		Texture detail = (Texture) AssetLoader.getInstance().getAsset("main/imgs2/ic_detaill.png");
		// Places the intro button 20 units right of the level view and centres it vertically: with
		// a view height of 300 and an icon height of 60, its y is the view's y plus 120.
		addIntroButton(new Vector2(levelListener.getX() + levelListener.getWidth() + 20, levelListener.getY() + (levelListener.getHeight() - detail.getHeight()) / 2), detail);
	}

	@Override
	protected FileHandle getIntroVideoFile() {
		return AssetLoader.getInstance().getFileHandle("videos/introduction_lo.mp4");
	}

	@Override
	protected ClassTile createLevelActor(int i){
		// Pads the one-based index to three digits: i = 0 gives l00lo001, i = 9 gives l00lo010, i
		// = 99 gives l00lo100.
		return new com.elrotro.mgarden.levelscene.LevelScene(this, "l00lo" + ((i + 1) < 10 ? "00" + (i + 1) : ((i+1) >= 100 ? (i+1) : "0" + (i + 1))), classType,font);
	}

	@Override
	protected void closeIntroVideo() {

		// Removes indicators left from an earlier call so repeated updates do not stack rows; the
		// cursor is created once and reused.
		for (int i = 0; i < slots.size; i++) {
			slots.get(i).remove();
		}
		slots.clear();
		if (cursor == null) {
			cursor = new TextureImage("classes/math/imgs/ic_page_break_selected.png");
			addActor(cursor);
		}
		if(mode == PreferenceStore.CODE_1){
			// CODE_1 mode gets 36 indicators spaced one indicator width plus 20 apart and centred
			// on y = 180, the first centred on x = 226; the 24- and 12-indicator rows below start
			// further right, at 360 and 536.
			for (int i = 0; i < 36; i++) {
				TextureImage virtualCanvas = new TextureImage("classes/math/imgs/ic_page_break_unselected.png");
				virtualCanvas.setPosition(226 - virtualCanvas.getWidth() / 2 + (virtualCanvas.getWidth() + 20) * i, 180 - virtualCanvas.getHeight() / 2);
				addActor(virtualCanvas);
				slots.add(virtualCanvas);
				virtualCanvas.toFront();
			}
		}else if(mode == PreferenceStore.FLAG_BIT_1){
			for (int i = 0; i < 24; i++) {
				TextureImage virtualCanvas = new TextureImage("classes/math/imgs/ic_page_break_unselected.png");
				virtualCanvas.setPosition(360 - virtualCanvas.getWidth() / 2 + (virtualCanvas.getWidth() + 20) * i, 180 - virtualCanvas.getHeight() / 2);
				addActor(virtualCanvas);
				slots.add(virtualCanvas);
				virtualCanvas.toFront();
			}
		}else if(mode == PreferenceStore.FLAG_BIT_2){
			for (int i = 0; i < 12; i++) {
				TextureImage virtualCanvas = new TextureImage("classes/math/imgs/ic_page_break_unselected.png");
				virtualCanvas.setPosition(536 - virtualCanvas.getWidth() / 2 + (virtualCanvas.getWidth() + 20) * i, 180 - virtualCanvas.getHeight() / 2);
				addActor(virtualCanvas);
				slots.add(virtualCanvas);
				virtualCanvas.toFront();
			}
		}

		// Keeps the selected image above the indicators just added.
		cursor.toFront();

		Actor target = slots.get(0);
		// Centres the cursor on the first indicator by shifting it back by half the size
		// difference in each axis.
		cursor.setPosition(target.getX() - (cursor.getWidth() - target.getWidth()) / 2, target.getY() - (cursor.getHeight() - target.getHeight()) / 2);
	}

	@Override
	public void onPageChanged(int pageIndex) {

		// pages before this mode's first page are skipped by resetting the scroller's page field
		if(PreferenceStore.FLAG_BIT_1 == mode){
			// A page below the mode's first page also makes the method return without calling
			// super or moving the cursor.
			if(pageIndex < 12){
				try {
					Field field = PagedScroller.class.getDeclaredField("currentPage");
					field.setAccessible(true);
					field.set(scrollPane, 12);
				}catch (Exception e){
					e.printStackTrace();
				}
				return;
			}
		}else if(PreferenceStore.FLAG_BIT_2 == mode){
			if(pageIndex < 24){
				try {
					Field field = PagedScroller.class.getDeclaredField("currentPage");
					field.setAccessible(true);
					field.set(scrollPane, 24);
				}catch (Exception e){
					e.printStackTrace();
				}
				return;
			}
		}

		super.onPageChanged(pageIndex);
		if (cursor != null && scrollPane != null) {
			if(PreferenceStore.FLAG_BIT_1 == mode){
				// Converts the scroller page to an indicator index: in FLAG_BIT_1 mode page 15
				// selects slots[3].
				pageIndex -= 12;
			}else if(PreferenceStore.FLAG_BIT_2 == mode){
				pageIndex -= 24;
			}
			Actor target = slots.get(pageIndex);
			if (target != null) {
				cursor.setPosition(target.getX() - (cursor.getWidth() - target.getWidth()) / 2, target.getY() - (cursor.getHeight() - target.getHeight()) / 2);
			}
		}
	}

	@Override
	protected void updateProgress() {

		// Read before closeIntroVideo, which chooses the indicator row from mode.
		mode = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_1);
		closeIntroVideo();
		downloadItems = LockUtils.buildLockStates(Gdx.app, classProgress, classType);

		if(PreferenceStore.FLAG_BIT_1 == mode){
			// Content covers 12 screen widths and the level panel 1644 units; FLAG_BIT_2 doubles
			// both, to 24 widths and 3288.
			scrollPane.setContentWidth(getWidth() * 12);
			levelListener.getPanel().setContentWidth(1644);
			((PagedScroller) scrollPane).goToPage(12);
			trackModuleClick("LevelEntrance", "L2");
		}else if(PreferenceStore.FLAG_BIT_2 == mode){
			scrollPane.setContentWidth(getWidth() * 24);
			levelListener.getPanel().setContentWidth(3288);
			((PagedScroller) scrollPane).goToPage(24);
			trackModuleClick("LevelEntrance", "L3");
		}else {
			scrollPane.setContentWidth(0);
			levelListener.getPanel().setContentWidth(0);
			((PagedScroller) scrollPane).goToPage(0);
			trackModuleClick("LevelEntrance", "L1");
		}

		for (int i = 0; i < pages.values().size(); i++) {
			// Each page key is parsed as an integer and used as the index into downloadItems for
			// that tile's lock state.
			int no = Integer.parseInt(pages.keySet().toArray()[i].toString());
			Gdx.app.debug("调试MathStage","pageHashMap: " + pages.keySet().toArray()[i] + downloadItems);
			((ClassTile) pages.values().toArray()[i]).refresh(classType, classProgress, downloadItems.get(no));
			Gdx.app.debug("调试MathStage","refreshEnd: ");
		}
		// the base class flag is cleared while the hand moves, then restored
		try {
			// If the reflective lookup or read fails, the stack trace is printed and the hand is
			// not moved.
			Field field = LevelScene.class.getDeclaredField("tutorialShown");
			field.setAccessible(true);
			boolean introducedState = (Boolean) field.get(this);
			if (introducedState) {
				field.set(this, false);
			}
			moveHandTo(getHandTarget());
			field.set(this, introducedState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Actor getHandTarget() {
		// Finds the hand target from the progress value computed for this class type's progress.
		return findHandTarget(computeProgressValue(classProgress, classType));
	}

}
