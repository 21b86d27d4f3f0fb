/*
 * Painting-course selection page for the HH class type. The constructor queues voice clips, the
 * class asset set and two connection icons, and dispose() unloads exactly the same list. onEnter
 * builds a 12-page scroller, five CourseItem buttons per page, each also added to childItems, then
 * adds the back button and the bottom navigation. Every touch-down or drag spawns a pooled star
 * sprite at the touch point. The two navigation buttons play a voice line, wait, push the gallery
 * or free-paint screen onto the shared stack, fade to it and dispose this page.
 */
package com.elrotro.mgarden.classes.item2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.gallery.GalleryScreen;
import com.elrotro.mgarden.paint.PaintScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.SoundManager;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;

public class PaintingSelectScreen extends ClassPage implements PagedScroller.PageListener {
	/**
	 * Fifteen positions: the first ten cover pages 0 and 1, five per page, and the last five are
	 * reused by every later page; x is from the left and y is measured down from the top.
	 */
	private static final Vector2[] buttonPositions = new Vector2[]{new Vector2(163f, 326f), new Vector2(300f, 465f),
			new Vector2(561f, 133f), new Vector2(699f, 423f), new Vector2(1101f, 262f), new Vector2(73f, 226f),
			new Vector2(380f, 525f), new Vector2(561f, 183f), new Vector2(720f, 463f), new Vector2(1091f, 252f),
			new Vector2(48f, 280f), new Vector2(378f, 550f), new Vector2(483f, 140f), new Vector2(733f, 423f), new Vector2(1072f, 200f)};

	private Vector2 touchPos = new Vector2();
	private SpritePool starPool;
	private DrawingConnectButton overlay;

	public PaintingSelectScreen(boolean baseAsset) {
		super(ClassCache.ClassType.HH);
		AssetLoader.getInstance().load("music/wk/svo_zyh.mp3");
		AssetLoader.getInstance().load("music/wk/svo_wdzp.mp3");
		AssetLoader.getInstance().loadAssets(R.classes.hh.class);
		AssetLoader.getInstance().load("classes/write/imgs/ic_connect_no.png");
		AssetLoader.getInstance().load("classes/write/imgs/ic_connect_yes.png");
		debugEnabled = baseAsset;
	}

	@Override
	public void onEnter() {
		// Created only if still null; each sound is keyed by its own path.
		if (soundManager == null) soundManager = new SoundManager();
		soundManager.addSound("music/wk/svo_zyh.mp3", "music/wk/svo_zyh.mp3");
		soundManager.addSound("music/wk/svo_wdzp.mp3", "music/wk/svo_wdzp.mp3");
		PagedScroller pagedScroller = new PagedScroller();
		this.addActor(pagedScroller);
		pagedScroller.addPageListener(this);
		pagedScroller.setPageSource(new PagedScroller.PageSource() {
			@Override
			public Actor createPage(int page, Group group) {
				Group pageGroup = new Group();
				pageGroup.setSize(getWidth(), getHeight());
				// Page 0 uses bg_hh_01, page 1 bg_hh_02, and every page from 2 on uses bg_hh_03.
				pageGroup.addActor(new TextureImage("classes/hh/imgs/bg_hh_0" + (page < 2 ? page + 1 : 3) + ".png"));
				int column;
				SkeletonGroup skeletonGroup;
				TextureImage textureImage;
				CourseItem paintingItem;
				int buttonIndex;
				for (column = 0; column < 5; column++) {
					// Indices run across pages, so page 2 column 3 gives 13 and loads the 14th
					// button's animation and image.
					buttonIndex = column + page * 5;
					skeletonGroup = new SkeletonGroup("classes/hh/anims/btn_drawing_0" + (buttonIndex + 1) + ".json");
					textureImage = new TextureImage("classes/hh/imgs/button_painting_0" + (buttonIndex + 1) + ".png");
					// For page 3 column 2 (index 17), the position below uses entry 15-5+2=12,
					// (483,140), so x=483 and y=height-140-skeleton height, which puts the
					// button's top edge 140 below the page top.
					paintingItem = new CourseItem(textureImage, skeletonGroup, buttonIndex + 1, currentActorName(buttonIndex + 1));
					// The first two pages have their own layouts; later pages reuse the last one
					paintingItem.setPosition(buttonPositions[page < 2 ? buttonIndex : buttonPositions.length - 5 + column].x, getHeight() -
							buttonPositions[page < 2 ? buttonIndex : buttonPositions.length - 5 + column].y - skeletonGroup.getHeight());
					paintingItem.setName(currentActorName(buttonIndex + 1));
					pageGroup.addActor(paintingItem);
					childItems.add(paintingItem);
				}
				return pageGroup;
			}

			@Override
			public int getInitialPage() {
				return 0;
			}

			@Override
			public int getPageIndexFor(int absPage) {
				// Returns 0 for any page.
				return 0;
			}

			@Override
			public int getPageCount() {
				// Twelve pages of five give 60 buttons, numbered 1 to 60 in the asset names.
				return 12;
			}
		});
		this.addActor(pagedScroller);
		scrollPane = pagedScroller;
		contentGroup = pagedScroller.getContent();
		// With a left inset, the scroller is narrowed by the inset on both sides and shifted right
		// by one inset.
		if (getLeftInset() > 0) {
			scrollPane.setSize(getWidth() - getLeftInset() * 2, getHeight());
			scrollPane.setPosition(getLeftInset(), 0);
		}
		else {
			scrollPane.setPosition(0, 0);
		}
		loadTextures();
		buildTopNavBar();
		setupTopBar();
	}

	@Override
	public void refreshDownloadDialog() {
		super.refreshDownloadDialog();
	}

	@Override
	public void enableAllTouch() {
		super.enableAllTouch();
	}

	private void spawnStar(final float x, final float y) {
		try {
			// The pool is built on the first touch and needs the star texture already loaded; any
			// failure is printed and the touch goes on.
			if (starPool == null) starPool = new SpritePool(16, 40, "main/imgs/star.plist", (Texture) AssetLoader.getInstance().get("main/imgs/star.png"));
			BaseSprite star = (BaseSprite) starPool.obtain();
			star.setActive(true);
			star.setPosition(x, y);
			addActor(star);
			star.toFront();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		try {
			// Reads the current pointer from Gdx.input rather than the parameters, and converts it
			// to stage coordinates; errors are swallowed, so super still gets the event.
			touchPos.set(Gdx.input.getX(), Gdx.input.getY());
			touchPos = screenToStageCoordinates(touchPos);
			spawnStar(touchPos.x, touchPos.y);
		}
		catch (Exception e) {
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		try {
			touchPos.set(Gdx.input.getX(), Gdx.input.getY());
			touchPos = screenToStageCoordinates(touchPos);
			spawnStar(touchPos.x, touchPos.y);
		}
		catch (Exception e) {
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	protected void loadTextures() {
		// The back button takes its art from the write class atlas and disposes this page when
		// pressed.
		addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/write/imgs/math.atlas"), new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		AssetLoader.getInstance().unload("music/wk/svo_zyh.mp3");
		AssetLoader.getInstance().unload("music/wk/svo_wdzp.mp3");
		AssetLoader.getInstance().unloadAssets(R.classes.hh.class);
		AssetLoader.getInstance().unload("classes/write/imgs/ic_connect_no.png");
		AssetLoader.getInstance().unload("classes/write/imgs/ic_connect_yes.png");
	}

	private void buildTopNavBar() {
		// An invisible actor that only runs the delayed navigation; clearing its actions on each
		// tap restarts the delay, so only the last tap navigates.
		final Actor navigationTimer = new Actor();
		addActor(navigationTimer);
		final TextureImage topicButton = new TextureImage("classes/hh/imgs/wdzp.png");
		// Placed two button widths left of the available width, 5 above the bottom; the free-paint
		// button sits 1.3 of its own widths to the left of it.
		topicButton.setPosition(getAvailableWidth() - topicButton.getWidth() * 2, 5);
		addActor(topicButton);
		topicButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float inputX, float inputY) {
				trackModuleClick("BottomNaviBar", "MyCreation");
				soundManager.stopAll();
				soundManager.playSound("music/wk/svo_wdzp.mp3");
				navigationTimer.clearActions();
				// The 1.6 s delay lets the voice line play before the gallery is pushed and faded
				// in; this page is disposed once the fade ends.
				navigationTimer.addAction(Actions.delay(1.6f, Actions.run(new Runnable() {
					@Override
					public void run() {
						GalleryScreen screen3 = new GalleryScreen();
						LoginGame.getInstance().sharedResources.push(screen3);
						Transitions.fadeTransition(PaintingSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
							@Override
							public void run() {
								dispose();
							}
						});
					}
				})));
			}
		});
		final TextureImage rotateButton = new TextureImage("classes/hh/imgs/fhh.png");
		rotateButton.setPosition(topicButton.getX() - rotateButton.getWidth() * 1.3f, 5);
		addActor(rotateButton);
		rotateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent inputEvent, float inputX, float inputY) {
				trackModuleClick("BottomNaviBar", "FreePainting");
				soundManager.stopAll();
				soundManager.playSound("music/wk/svo_zyh.mp3");
				navigationTimer.clearActions();
				// Same flow as the gallery button, with a 1.3 s delay before opening the paint
				// screen.
				navigationTimer.addAction(Actions.delay(1.3f, Actions.run(new Runnable() {
					@Override
					public void run() {
						PaintScreen screen = new PaintScreen();
						LoginGame.getInstance().sharedResources.push(screen);
						Transitions.fadeTransition(PaintingSelectScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
							@Override
							public void run() {
								dispose();
							}
						});
					}
				})));
			}
		});
	}

	/**
	 * Page changes need no handling on this page.
	 */
	@Override
	public void onPageChanged(int page) {
	}
}
