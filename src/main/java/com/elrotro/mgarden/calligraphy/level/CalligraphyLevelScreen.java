/*
 * Builds a paged level-selection screen for the HW class type. A PagedScroller shows 18
 * ClassListPanel pages, with a ChapterSelector tab bar, a background that changes with the page
 * range and a skeleton actor that drifts across the top. refreshClassProgress loads progress on
 * ClassCache.executor, records completed lessons and lock states, then posts to the render thread.
 * That posted step splits the cached class infos into rows of LevelSlot, hands one row to each
 * panel, pushes progress to every panel, moves the "smallHand" actor to the resume card and
 * enables tabs. Observers on SharedModel and DialogHub move that actor or save the chosen class
 * index, and dispose detaches them. onEnter must run before any page change, because it creates
 * backgroundImage, nativeFont, the grid and the menu used there.
 */
package com.elrotro.mgarden.calligraphy.level;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.dialog.DialogHub;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.ModuleHost;
import com.elrotro.mgarden.book.view.SharedModel;
import com.elrotro.mgarden.pinyin.ItemInfo;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.NoticeHub;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.asset.BaseSprite;
import com.elrotro.mgarden.utils.asset.SpritePool;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.PagedScroller;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import net.mwplay.nativefont.NativeFont;

public class CalligraphyLevelScreen extends ClassPage implements
		ModuleHost.TextCallback, PagedScroller.PageListener {

	/**
	 * Rows of up to four slots, static and so shared by every instance; refreshClassProgress
	 * rebuilds it, row i feeds content child i, and findResumeActor reads row lastPage - 1.
	 */
	private static Array<LevelSlot[]> cardRows = new Array<>();

	/**
	 * Page indices where the background changes: pages 0-4 use bg_1, 5-9 bg_2, 10-13 bg_3 and 14
	 * onward bg_4; onText tabs 2, 3 and 4 jump to pages 5, 10 and 14.
	 */
	private static int[] levelThresholds = { 5, 10, 14, 18 };
	static Vector2[] cardPositions = { new Vector2(118, 425), new Vector2(288, 676),
			new Vector2(548, 425), new Vector2(797, 675), new Vector2(1029, 418) };
	/**
	 * Slot k of each row (k from 0 to 3) is placed at rowPositions.get(k); slot indices are taken
	 * modulo 4, so only these four entries are read.
	 */
	static Array<Vector2> rowPositions = new Array<>(5);

	static {
		rowPositions.add(new Vector2(189, 608));
		rowPositions.add(new Vector2(405, 608));
		rowPositions.add(new Vector2(622, 608));
		rowPositions.add(new Vector2(838, 608));
	}

	private PagedScroller levelGrid;
	private SkeletonGroup handActor;
	private TextureImage backgroundImage;
	private NativeFont nativeFont;
	private Music guideMusic;
	private SpritePool starEffectPool;
	/**
	 * Set by the first moveHandTo that finds a PagedScroller, so only that first move scrolls the
	 * grid to the target's page.
	 */
	private boolean hintShown;
	private List<ClassResult.ClassInfo> classInfoList;
	private ChapterSelector menuWidget;
	private Map<String, ClassResult.ClassInfo> classInfoMap;
	/**
	 * Filled by createPage as pages are built; onPageChanged and the intro hooks index it by page
	 * number.
	 */
	private Array<ClassListPanel> cards = new Array<>(18);
	private Array<Actor> cardActors = new Array<Actor>(18);
	private Actor resumeActor;
	/**
	 * Per-frame step in act(): 1 moves the skeleton left by one unit, -1 moves it right.
	 */
	private int handDirection = 1;
	private Vector2 touchPoint= new Vector2();
	/**
	 * Texture shown now, so onPageChanged only fades when the page moves into another threshold
	 * range.
	 */
	private String backgroundPath = "classes/chinese/imgs/calligraphy_bg_1.png";
	private int currentPage = 0;

	/**
	 * Clearing classInfoMap is what lets the posted refresh step rebuild cardRows, since that
	 * block only runs while the map is null; the cached HW map is emptied and reloaded with
	 * refreshTask.
	 */
	private final Observer classUpdateObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			NetAction.postRunnable(new Runnable() {

				@Override
				public void run() {
					classInfoMap = null;
					ClassCache.getInstance().getClassMap(classType).clear();
					ClassCache.getInstance().loadClasses(ClassCache.ClassType.HW,
							refreshTask);
				}
			});
		}
	};

	/**
	 * Recomputes the resume card by scanning pages 19 down to 1 and moves the pointer actor onto
	 * it, on the thread NetAction posts to.
	 */
	protected Observer focusObserver = new Observer() {

		@Override
		public void update(Observable o, Object arg) {
			NetAction.postRunnable(new Runnable() {

				@Override
				public void run() {
					resumeActor = findResumeActor(18);
					moveHandTo(resumeActor);
				}
			});
		}
	};

	/**
	 * Saves the stored HW_CLASS_INDEX with ClassListPanel.lastOpenTime through the app manager; an
	 * empty stored value means no class was picked, so nothing is saved.
	 */
	protected Observer hwIndexObserver = new Observer() {

		@Override
		public void update(Observable o, Object arg) {
			NetAction.postRunnable(new Runnable() {

				@Override
				public void run() {
					String className = PreferenceStore.getUserPreferences()
							.getString("HW_CLASS_INDEX");
					if (!className.isEmpty()) {
						Platform.get()
								.getAppManager()
								.saveFamilyEducation(
										UserInfo.get().getUid(),
										className,
										ClassListPanel.lastOpenTime,
										0L, 1);
					}
				}
			});
		}
	};

	/**
	 * Queues the animations, images, sounds and voice clip used later by onEnter, moveHandTo and
	 * buildTopNavBar; the pinyin atlas that onEnter reads is queued by loadPinyinAtlas, not here.
	 */
	public CalligraphyLevelScreen() {
		super(ClassCache.ClassType.HW);
		// The shared preload image list gets a new random order each time a screen is constructed.
		ClassListPanel.preloadImages.shuffle();

		AssetLoader.getInstance().loadAsset(
				"classes/common/anims/fufei_a.json");
		AssetLoader.getInstance().loadAsset(
				"classes/common/anims/fufei_b.json");
		AssetLoader.getInstance().loadAssetClass(R.classes.common.imgs.class);
		AssetLoader.getInstance().loadAssetClass(R.classes.common.sound.class);
		AssetLoader.getInstance().loadAsset(
				"music/voice/lvo_guide_hand.mp3");
		AssetLoader.getInstance().loadAsset("main/anims/others/plan.json");
		AssetLoader.getInstance().loadAssetClass(R.classes.chinese.class);
	}

	public static void loadPinyinAtlas() {
		AssetLoader.getInstance().loadAssetClass(R.classes.pinyin.class);
	}

	/**
	 * After the base placement, moves "smallHand" to the horizontal centre of dock's scaled width
	 * and one scaled height below dock's bottom edge. Example: dock at x 100, width 200, scale 1
	 * gives hand x = 100 + 100 = 200 plus the parent's offset.
	 */
	@Override
	protected void showHandAt(String handPath, Actor dock) {
		super.showHandAt(handPath, dock);

		if (dock != null) {

			Vector2 pos = new Vector2(dock.getX(), dock.getY());
			// dock's x and y are already in its parent's space, so mapping through the parent
			// lifts them one level further, into the grandparent's space.
			pos = dock.getParent().localToParentCoordinates(pos);

			final SkeletonGroup handActor = (SkeletonGroup) getRoot()
					.findActor("smallHand");
			if (handActor != null) {
				handActor.setPosition(pos.x + dock.getWidth()
						* dock.getScaleX() / 2, pos.y - dock.getHeight()
						* dock.getScaleY());
				handActor.playAnimation("idle", true);
			}

		}

	}

	/**
	 * Also assigns the inherited scrollPane and contentGroup, so base-class code and moveHandTo's
	 * PagedScroller check act on this grid.
	 */
	private void createLevelGrid() {
		levelGrid = new PagedScroller();
		addActor(levelGrid);

		levelGrid.addPageListener(this);
		levelGrid.setPageSource(new PagedScroller.PageSource() {

			@Override
			public int getPageIndexFor(int modelIndex) {
				return 0;
			}

			@Override
			public int getPageCount() {
				return 18;
			}

			@Override
			public int getInitialPage() {
				return 0;
			}

			@Override
			public Actor createPage(int pageIndex, Group container) {
				long now = ClassListPanel.lastOpenTime;

				String classFirstStr = null;
				// Builds a zero-padded id: page 0 gives "l00hw001", page 9 gives "l00hw010", page
				// 17 gives "l00hw018".
				if ((pageIndex + 1) < 10) {
					classFirstStr = "l00hw00" + (pageIndex + 1);
				} else {
					classFirstStr = "l00hw0" + (pageIndex + 1);
				}

				// Every panel gets the same levelThresholds array and this screen's nativeFont, so
				// the font must exist before the first page is created.
				ClassListPanel unit = new ClassListPanel(
						CalligraphyLevelScreen.this, nativeFont,
						classFirstStr, pageIndex + 1, levelThresholds);
				cards.add(unit);
				return cards.get(pageIndex);
			}
		});

		scrollPane = levelGrid;
		contentGroup = levelGrid.getContent();
	}

	@Override
	public void onIntroHide() {
		// Guards the case where the intro fires before the grid has built the current page.
		if (currentPage < cards.size) {
			cards.get(currentPage).playEntranceAnimation();
		}
		resumeMusic();

	}

	@Override
	public void onIntroReady() {
		if (currentPage < cards.size) {
			cards.get(currentPage).resetAnimations();
		}
		pauseMusic();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Added first, so the grid, menu and other actors added later draw above it.
		backgroundImage = new TextureImage(
				"classes/chinese/imgs/calligraphy_bg_1.png");
		backgroundImage.setSize(getWidth(), getHeight());
		// Centring at half its own size puts the bottom-left corner at 0,0, so the image covers
		// the whole screen.
		backgroundImage.setPosition(backgroundImage.getWidth() / 2,
				backgroundImage.getHeight() / 2, Align.center);
		addActor(backgroundImage);

		nativeFont = new NativeFont();
		nativeFont.setColor(Color.WHITE);
		nativeFont.setSize(16);

		// createLevelGrid runs after nativeFont is set up, because createPage passes that font to
		// each panel.
		createLevelGrid();
		buildTopNavBar();

		TextureAtlas atlas = (TextureAtlas) AssetLoader.getInstance().getAsset(
				"classes/pinyin/imgs/pinyin.atlas");
		addBackButton(atlas, new Runnable() {

			@Override
			public void run() {
				dispose();
			}
		});
		// 导航tab
		String[] one = new String[] { "classes/chinese/imgs/cg_bule_tittle_1.png",
				"classes/chinese/imgs/cg_bule_tittle_2.png",
				"classes/chinese/imgs/cg_bule_tittle_3.png",
				"classes/chinese/imgs/cg_bule_tittle_4.png" };

		String[] two = new String[] { "classes/chinese/imgs/cg_yellow_tittle_1.png",
				"classes/chinese/imgs/cg_yellow_tittle_2.png",
				"classes/chinese/imgs/cg_yellow_tittle_3.png",
				"classes/chinese/imgs/cg_yellow_tittle_4.png" };

		menuWidget = new ChapterSelector(one, two,
				"classes/chinese/imgs/calligraphy_tab_bg.png");
		menuWidget.setName("menu");
		// Horizontally centred; vertically the menu's top edge sits 40 units under the bottom
		// inset.
		menuWidget.setPosition(getWidth() / 2 - menuWidget.getWidth() / 2,
				getBottomInset() - menuWidget.getHeight()
						- 40);
		// Starts on tab 0 to match getInitialPage, which returns page 0.
		menuWidget.setProgress(0);
		menuWidget.setCallback(this);
		addActor(menuWidget);

		setupTopBar();

		// Removing before adding keeps one registration of focusObserver when the screen is
		// entered again.
		SharedModel.INSTANCE.deleteObserver(focusObserver);
		SharedModel.INSTANCE.addObserver(focusObserver);
		DialogHub.getInstance().addObserver(hwIndexObserver);
		// The completion callback is empty; the rows are built in refreshClassProgress, once the
		// class map has entries.
		ClassCache.getInstance().loadClasses(ClassCache.ClassType.HW,
				new Runnable() {

					@Override
					public void run() {

					}
				});
	}

	@Override
	protected FileHandle getIntroVideoFile() {
		return AssetLoader.getInstance().getFileHandle(
				"videos/introduction_py.mp4");
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	/**
	 * Lowercased class id mapped to Integer.MAX_VALUE when the whole class is complete, or else to
	 * the highest completed chapter number. Written from an executor task, hence the concurrent
	 * map.
	 */
	private ConcurrentHashMap<String, Integer> completedLessons = new ConcurrentHashMap<>();

	public ConcurrentHashMap<String, Integer> getCompletedLessons() {
		return this.completedLessons;
	}

	/**
	 * Does work only for lesson and lessonUnity types. The outer executor task just schedules an
	 * inner one; the inner one returns early, with no lock states or UI update, when UserInfo or
	 * Platform is missing.
	 */
	@Override
	protected synchronized void refreshClassProgress() {
		ClassCache.executor.execute(new Runnable() {
			public void run() {
				try {
					if (classType.lessonType == ClassCache.LessonType.lesson
							|| classType.lessonType == ClassCache.LessonType.lessonUnity) {
						ClassCache.executor.execute(new Runnable() {
									public void run() {
										if (UserInfo.get() != null
												&& Platform.get() != null) {
											classProgress = Platform
													.get()
													.getAppManager()
													.getClsAndChProgress(
															UserInfo.get()
																	.getUid());
										} else {
											return;
										}

										if (classProgress != null) {
											// mark completed lessons
											final List<Map<String, Object>> clsInfoList = (List<Map<String, Object>>) (List) classProgress
													.get("cls");

											if (clsInfoList != null) {
												for (Map<String, Object> clsInfo : clsInfoList) {
													// Classes are marked before chapters, so a complete
													// class keeps MAX_VALUE: the later Math.max can
													// never lower it.
													String classId = ((String) clsInfo
															.get("u_cls_id"))
															.toLowerCase();
													String isCompleted = (String) clsInfo
															.get("u_cls_is_comp");
													if ("1"
															.equalsIgnoreCase(isCompleted)) {
														completedLessons.put(
																classId,
																Integer.MAX_VALUE);
													}
												}
											}

											List<Map<String, Object>> chapterInfoList = (List<Map<String, Object>>) (List) classProgress
													.get("chs");
											if (chapterInfoList != null) {
												for (Map<String, Object> chapterInfo : chapterInfoList) {
													String isCompleted = (String) chapterInfo
															.get("u_ch_is_comp");
													if ("1"
															.equalsIgnoreCase(isCompleted)) {
														String classId = ((String) chapterInfo
																.get("u_cls_id"))
																.toLowerCase();
														String chapterId = (String) chapterInfo
																.get("u_ch_id");
														// Only ids starting with "ch" in any case are
														// counted; "CH12" gives 12, and a suffix that does
														// not parse as a number is dropped by the empty
														// catch.
														if (chapterId
																.toLowerCase()
																.startsWith("ch")) {
															try {
																int id = Integer
																		.parseInt(chapterId
																				.substring(2));
																if (completedLessons
																		.containsKey(classId)) {
																	completedLessons
																			.put(classId,
																					Math.max(completedLessons
																							.get(classId),
																							id));
																} else {
																	completedLessons
																			.put(classId, id);
																}
															} catch (Exception e) {
															}
														}
													}
												}
											}
										}
										// Lock states are built even when classProgress came back
										// null, and go to every panel below.
										downloadItems = LockUtils.buildLockStates(
												Gdx.app,
												classProgress, classType);

										onProgressLoaded(classProgress);

										NetAction.postRunnable(new Runnable() {

											@Override
											public void run() {
												// Rows are rebuilt only after classInfoMap has been
												// reset to null and the cache holds classes, so
												// later refreshes reuse the existing rows.
												if (classInfoMap == null
														&& ClassCache
																.getInstance()
																.getClassMap(
																		classType)
																.size() > 0) {
													cardRows.clear();
													List<LevelSlot> currentRow = new ArrayList<LevelSlot>();
													LevelSlot[] cardSlot = new LevelSlot[4];
													classInfoMap = ClassCache
															.getInstance()
															.getClassMap(
																	classType);
													int slotPos = 0;
													// Indices run from 1 to the map size, and each is
													// turned into a key by currentActorName, so the map
													// must hold an entry for every index in that range.
													for (int curCardIndex = 1; curCardIndex <= classInfoMap
															.size(); curCardIndex++) {
														String classCallname = currentActorName(curCardIndex);
														ClassResult.ClassInfo info = classInfoMap
																.get(classCallname);
														slotPos++;
														cardSlot[(slotPos - 1) % 4] = new LevelSlot(
																rowPositions.get(
																		((slotPos - 1) % 4)),
																info.getGame_cover(),
																curCardIndex);
														// a row closes after four slots and at the end of each 17-card block
														if ((slotPos % 4) == 0
																|| curCardIndex == 17
																|| curCardIndex == 34
																|| curCardIndex == classInfoMap
																		.size()) {
															// Resetting slotPos makes the next row start again
															// at rowPositions[0]. With 20 classes the rows hold
															// 4, 4, 4, 4, then 1 (card 17 closes it), then 3
															// (card 20 closes it).
															slotPos = 0;
															currentRow.clear();
															// A fresh array is used for each row, so nulls only
															// appear as unused tail slots in a short row, and
															// these are dropped here.
															for (LevelSlot row : cardSlot) {
																if (row != null) {
																	currentRow
																			.add(row);
																}
															}
															LevelSlot[] slotRows = new LevelSlot[currentRow
																	.size()];
															cardRows.add(currentRow
																	.toArray(slotRows));
															cardSlot = new LevelSlot[4];
														}
													}
													// Gives slots consecutive numbers starting at 1, in
													// row order, across all rows.
													int position = 1;
													for (LevelSlot[] slotRows : cardRows) {
														for (LevelSlot slotInfo : slotRows) {
															if (slotInfo != null) {
																slotInfo.slotIndex = position++;
															}
														}
													}

													// Content child ii gets row ii, so there must be at
													// least as many rows as built pages; begin and end
													// give a snapshot that is safe to read while the
													// children change.
													if (levelGrid != null) {
														SnapshotArray<Actor> actors = levelGrid
																.getContent()
																.getChildren();
														Actor[] items = actors.begin();
														int slotSize = actors.size;
														for (int ii = 0; ii < slotSize; ii++) {
															ClassListPanel panel = (ClassListPanel) items[ii];
															panel.populateCards(cardRows
																	.get(ii));
														}
														actors.end();

														// The initial pointer target is the actor named
														// "l00hw001", the first page's panel.
														showHandAt(
																"classes/common/anims/tu.json",
																(Group) getRoot()
																		.findActor(
																				"l00hw001"));
													}
												}

												// One progress rate is computed for the class type,
												// and every panel gets the same rate, progress map
												// and lock states.
												int classProgressRate = computeProgressValue(
														classProgress,
														classType);
												if (cards != null) {
													for (Iterator<ClassListPanel> iterator = cards
															.iterator(); iterator
															.hasNext();) {
														ClassListPanel unit = iterator
																.next();
														unit.setData(
																classType,
																classProgress,
																classProgressRate,
																downloadItems);

													}
												}

												// Passing 18 makes findResumeActor scan page names
												// 19 down to 1.
												int position = 18;
												resumeActor = findResumeActor(position);
												moveHandTo(resumeActor);

												if (menuWidget != null) {
													// Tabs 1 to 65 are keyed by their number as a
													// string; a tab is enabled only when a class with
													// that index exists and is free.
													for (int classStart = 1; classStart < 66; classStart++) {
														String cellCallname = currentActorName(classStart);
														ClassResult.ClassInfo cell = ClassCache
																.getInstance()
																.getClassMap(
																		classType)
																.get(cellCallname);
														menuWidget
																.setModuleEnabled(
																		"" + classStart,
																		cell != null ? cell
																				.isIs_free()
																				: false);
													}
												}
											}
										});

									}
								});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Any notification from SqljetDatabaseOpenHelper is handled here and never reaches super. On
	 * iOS, "update_class" clears started; "login" reloads the HW classes with refreshTask. Other
	 * observables go to the base update.
	 */
	@Override
	public void update(Observable observable, Object data) {
		synchronized (SqljetDatabaseOpenHelper.class) {

			if (null != observable && observable instanceof SqljetDatabaseOpenHelper) {
				if ("update_class".equals(data)) {
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						if (started) {
							started = false;
						}
					}
				}
				if (observable instanceof SqljetDatabaseOpenHelper) {
					if ("login".equals(data)) {
						ClassCache.getInstance().loadClasses(classType,
								refreshTask);
					}
				}

				return;
			}

		}
		super.update(observable, data);
	}

	/**
	 * Removes the three observers so none of them posts work to this screen after it is gone; an
	 * exception from disposing the font is swallowed, so cleanup goes on.
	 */
	@Override
	public void dispose() {
		super.dispose();
		AssetLoader.getInstance().unloadClass(R.music.py.class);
		cards.clear();
		try {
			if (nativeFont != null) {
				nativeFont.dispose();
			}
		} catch (Exception e) {

		}

		if (guideMusic != null) {
			guideMusic.dispose();
		}
		releaseUnusedTextures();
		SharedModel.INSTANCE.deleteObserver(focusObserver);
		NoticeHub.instance.deleteObserver(classUpdateObserver);
		DialogHub.getInstance().deleteObserver(hwIndexObserver);
	}

	/**
	 * The pool is built on the first tap, then each tap or drag takes a sprite, starts it at the
	 * stage point and brings it to the front so it draws above the grid.
	 */
	private void spawnStarEffect(float tapX, float tapY) {
		try {
			if (null == starEffectPool) {
				starEffectPool = new SpritePool(16, 40,
						"main/imgs/star.plist",
						(Texture) AssetLoader.getInstance().getAsset(
								"main/imgs/star.png"));
			}
			BaseSprite star = (BaseSprite) starEffectPool.obtain();
			star.setPlaying(true);
			star.setPosition(tapX, tapY);
			addActor(star);
			star.toFront();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when called before onEnter has built the menu.
	 */
	public void bindMenuCallback(String classCallname,
			ClassEntryButton.ClassButtonState downloadState) {
		if (null != menuWidget)
			menuWidget.showMessage(classCallname, downloadState);
	}

	@Override
	public void refreshDownloadDialog() {
		super.refreshDownloadDialog();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return super.hit(x, y, touchable);
	}

	/**
	 * Does nothing without a target or a "smallHand" actor. The hand goes to the target's
	 * horizontal centre and its bottom edge, in grandparent coordinates.
	 */
	@Override
	protected void moveHandTo(Actor actor) {
		if (actor != null
				&& getRoot().findActor("smallHand") != null) {
			Vector2 pos = new Vector2(actor.getX(), actor.getY());
			pos = actor.getParent().localToParentCoordinates(pos);

			float x = pos.x + actor.getWidth() * actor.getScaleX() / 2;
			float y = pos.y;
			final SkeletonGroup handActor = (SkeletonGroup) getRoot()
					.findActor("smallHand");
			if (!hintShown) {
				if (null != scrollPane) {
					if (scrollPane instanceof PagedScroller) {
						// On the first move the grid jumps to page floor(x / screen width): x 2700
						// with width 1280 gives page 2. This is skipped while a halo shows, but
						// hintShown is still set.
						hintShown = true;
						if (!isHaloShowing()) {
							((PagedScroller) scrollPane)
									.goToPage((int) (x / getWidth()));
						}
					}
				}
			}
			handActor.clearActions();
			// Moves for 0.5 s, waits 0.5 s, then plays a new voice clip. Each clip sits in
			// musicList until it ends, when it is removed and disposed; guideMusic holds only the
			// newest one.
			handActor.addAction(Actions.sequence(
					Actions.moveTo(x, y, .5f, Interpolation.circleOut),
					Actions.delay(.5f, Actions.run(new Runnable() {

						@Override
						public void run() {
							guideMusic = Gdx.audio
									.newMusic(AssetLoader.getInstance()
											.getFileHandle(
													"music/voice/lvo_guide_hand.mp3"));
							guideMusic.setLooping(false);
							guideMusic.setVolume(1f);
							guideMusic
									.setOnCompletionListener(new Music.OnCompletionListener() {

										@Override
										public void onCompletion(Music music) {
											musicList.removeValue(music, true);
											music.dispose();
										}
									});
							guideMusic.play();
							musicList.add(guideMusic);
						}
					}))));

			// Old listeners are removed so taps are not forwarded twice. A tap on the hand is
			// passed to the target's gesture listeners, with the listener actor set to the target
			// so their handlers see it as the source.
			handActor.clearListeners();
			handActor.addListener(new ActorGestureListener() {

				@Override
				public void tap(InputEvent event, float tapX, float tapY,
						int count, int button) {
					super.tap(event, tapX, tapY, count, button);
					for (EventListener listener : actor.getListeners()) {
						if (listener instanceof ActorGestureListener) {
							event.setListenerActor(actor);
							((ActorGestureListener) listener).tap(event, tapX,
									tapY, count, button);
						}
					}
				}
			});
		}
	}

	@Override
	public void handleBackPress() {
		super.handleBackPress();
		if (null != guideMusic)
			guideMusic.stop();
	}

	@Override
	public void onVisible() {
		super.onVisible();
		if (null != guideMusic)
			guideMusic.pause();
	}

	/**
	 * Scans pages position + 1 down to 1, skipping names that are not ClassListPanel and pages
	 * with no row, and within each row it scans slots last to first. It returns the first card
	 * whose name is contained in the stored HW_CLASS_INDEX; with no match it returns the last
	 * lookup result, which may be null.
	 */
	public Actor findResumeActor(int position) {
		Actor resumeActor = null;
		if (position >= 0) {
			for (int lastPage = position + 1; lastPage > 0; lastPage--) {
				String pageCallname = currentActorName(lastPage);
				Actor pageActor = getRoot().findActor(pageCallname);
				if (null != pageActor && pageActor instanceof ClassListPanel) {
					if (lastPage <= cardRows.size) {
						LevelSlot[] cardData = cardRows.get(lastPage - 1);
						for (int jj = cardData.length - 1; jj >= 0; jj--) {
							ClassListPanel panel = (ClassListPanel) pageActor;
							resumeActor = panel.findActor(panel.buildClassId(
									ClassCache.ClassType.HW, cardData[jj].slotIndex));
							String className = PreferenceStore
									.getUserPreferences().getString("HW_CLASS_INDEX");
							if (null != resumeActor && !className.isEmpty()) {
								// This is a substring test, not an equality test, on the stored
								// class index.
								if (className.contains(resumeActor.getName())) {
									return resumeActor;
								}
							}
						}
					}
				}
			}
		}
		return resumeActor;
	}

	/**
	 * Caches the result, so the scan runs only while resumeActor is still null.
	 */
	public Actor showDownloadPrompt() {
		if (null == resumeActor)
			resumeActor = findResumeActor(18);
		return resumeActor;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		try {
			// Reads the current pointer from Gdx.input instead of the passed screen coordinates,
			// then maps it to stage space for the star effect.
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
			touchPoint = screenToStageCoordinates(touchPoint);
			spawnStarEffect(touchPoint.x, touchPoint.y);
		} catch (Exception e) {
		}
		// Any failure in the effect is ignored, and the event always goes on to the base handler.
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		try {
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY());
			touchPoint = screenToStageCoordinates(touchPoint);
			spawnStarEffect(touchPoint.x, touchPoint.y);
		} catch (Exception e) {
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public void onPageChanged(int pageIndex) {
		this.currentPage = pageIndex;

		// Every other panel is reset, so only the current page plays its entrance animation.
		for (int ii = 0; ii < cards.size; ii++) {
			if (ii != pageIndex) {
				cards.get(ii).resetAnimations();
			}
		}
		cards.get(pageIndex).playEntranceAnimation();
		if (null != menuWidget) {
			menuWidget.setProgress(pageIndex);
		}

		final Actor remindActor = getRoot().findActor("remind");
		// The "remind" actor replays idle2 only when its x lies within the current page's span,
		// from width * pageIndex to width * (pageIndex + 1).
		if (null != remindActor && remindActor.getX() <= getWidth() * (pageIndex + 1)
				&& remindActor.getX() >= getWidth() * (pageIndex)) {
			((SkeletonGroup) remindActor).playAnimationThen("idle2", false,
					new Runnable() {

						@Override
						public void run() {
							((SkeletonGroup) remindActor).playAnimation("idle",
									true);
						}
					});
		}
		backgroundImage.clearActions();
		String bgPath = null;
		// Example: page 7 is not below 5 but is below 10, so bg_2 is chosen.
		if (pageIndex < levelThresholds[0]) {
			bgPath = "classes/chinese/imgs/calligraphy_bg_1.png";
		} else if (pageIndex < levelThresholds[1]) {
			bgPath = "classes/chinese/imgs/calligraphy_bg_2.png";
		} else if (pageIndex < levelThresholds[2]) {
			bgPath = "classes/chinese/imgs/calligraphy_bg_3.png";
		} else {
			bgPath = "classes/chinese/imgs/calligraphy_bg_4.png";
		}
		if (!backgroundPath.equals(bgPath)) {
			backgroundPath = bgPath;
			// Dims to 0.7 alpha over 0.15 s, swaps the texture, then fades back in over 0.15 s;
			// clearActions above stops a fade still running from an earlier page change.
			backgroundImage.addAction(Actions.sequence(Actions.alpha(.7f, .15f), Actions.run(new Runnable() {

				@Override
				public void run() {
					backgroundImage.setTextureAsset(backgroundPath);
				}
			}), Actions.fadeIn(.15f)));
		}
	}

	@Override
	public void onText(String uri) {
		// The click is tracked before parsing. Tabs 2, 3 and 4 jump to pages 5, 10 and 14, any
		// other number goes to page 0, and text that is not a number does nothing.
		trackModuleClick("LevelEntrance", "ClassSelect");
		try {
			if (null != scrollPane) {
				if (scrollPane instanceof PagedScroller) {
					int tag = Integer.parseInt(uri);
					switch (tag) {
					case 2:
						((PagedScroller) scrollPane)
								.goToPage(levelThresholds[0] + 0);
						break;
					case 3:
						((PagedScroller) scrollPane)
								.goToPage(levelThresholds[1] + 0);
						break;
					case 4:
						((PagedScroller) scrollPane)
								.goToPage(levelThresholds[2] + 0);
						break;
					default:
						((PagedScroller) scrollPane).goToPage(0);
						break;
					}

				}
			}
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Builds the drifting skeleton only once, at (500, 580) with scale 1.5, so a repeated call
	 * adds nothing.
	 */
	protected void buildTopNavBar() {
		if (null == handActor) {
			handActor = new SkeletonGroup("main/anims/others/plan.json");
			handActor.setPosition(500, 580);
			addActor(handActor);
			handActor.setScale(1.5f);
			handActor.playAnimation("idle", true);
		}
	}

	/**
	 * Moves the skeleton one unit per call in handDirection. Once it is two widths past either
	 * screen edge, it flips and turns back: with width 100 it turns at x = -200 and at screen
	 * width + 200.
	 */
	@Override
	public void act() {
		super.act();

		if (handActor != null
				&& handActor.getX() <= -handActor.getWidth() * 2) {
			handActor.getActor().getSkeleton()
					.setFlipX(true);
			handDirection = -1;
		} else if (handActor != null
				&& handActor.getX() >= getWidth() + handActor.getWidth() * 2) {
			handActor.getActor().getSkeleton()
					.setFlipX(false);
			handDirection = 1;
		}
		if (null == handActor) {
			return;
		}
		handActor.setX(handActor.getX() - handDirection);
	}

	/**
	 * One card slot: position comes from rowPositions, coverUrl from the class info and slotIndex
	 * is 1-based across all rows; style is set only by the four-argument constructor.
	 */
	public static class LevelSlot {
		public Vector2 position;
		public String coverUrl;
		public int slotIndex;
		public ItemInfo.ItemKind style;

		public LevelSlot(Vector2 startPos, String imgUrl, int coursePos) {
			this.position = startPos;
			this.coverUrl = imgUrl;
			this.slotIndex = coursePos;
		}

		public LevelSlot(Vector2 startPos, ItemInfo.ItemKind lengthMode,
				String imgUrl, int coursePos) {
			this.position = startPos;
			this.style = lengthMode;
			this.coverUrl = imgUrl;
			this.slotIndex = coursePos;
		}
	}
}
