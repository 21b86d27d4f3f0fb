/*
 * Builds one pinyin unit page as a scene2d group. The page holds a background, a row of course
 * buttons and an exercise button, each named with a class id, plus a download progress bar that is
 * added once the group joins a stage. setData stores the lock states and chapter progress, then
 * calls refreshStates, which looks each class up in ClassCache, checks for class files on disk and
 * gives every button a ClassButtonState. A tap branches on that state: it shakes the button, plays
 * a voice prompt, opens a buy, coupon, space or download dialog, or launches the class. Downloads
 * run through NetAction and ZipUtils, post progress and results back with NetAction.postRunnable,
 * and end by refreshing the states. playEntrance and stopEntrance start and stop a looping voice
 * sequence over the course buttons.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.book.view.BuyDialog;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.ActionReporter;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.LockUtils;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class PinyinLessonGroup extends Group implements Disposable {

	/**
	 * Shared by every page. stopOtherSounds rebuilds it from the fields of R.music.py on each
	 * call, while holding the class lock.
	 */
	static Array<String> musicNames;

	/**
	 * Root folder for extracted classes, resolved once when the class loads. Runtime-version-2
	 * classes go into a separate subfolder of it, and all other classes sit directly under it,
	 * each in a folder named by its class id.
	 */
	final static String classesDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
	/**
	 * Chapter numbers, taken from the last three digits of a class id, that appear in this set are
	 * launched through the start calls that take an extra 0 argument. Every other chapter uses the
	 * two-argument form.
	 */
	private static Integer[] zeroStartIndexes = {4, 8, 13, 18, 23, 28, 33, 37, 41, 45, 49, 53, 56, 61, 66, 71, 76, 81,};
    /**
     * Only the length of this array is read, to split the screen width into six steps when placing
     * the buttons.
     */
    static Vector2[] positions = {
		new Vector2(118, 425),
		new Vector2(288, 676),
		new Vector2(548, 425),
		new Vector2(797, 675),
		new Vector2(1029, 418),
	};
    /**
     * Last voice prompt started by a tap. It is static, so all pages share it, and a new prompt is
     * skipped while the stage's music list still holds the previous one.
     */
    private static Music lockSound;
    /**
     * Tab id. It is passed as a string to PinyinScreen.selectTab once the first item's state is
     * known.
     */
    private final int pageId;
    /**
     * Buttons that playEntrance checks against the top navigation bar's name to choose the
     * entrance delay.
     */
    private final Array<Actor> allButtons;
    /**
     * Course buttons in item order. The voice loop cycles through these, so an empty array makes
     * every loop step do nothing.
     */
    private final Array<CourseButton> courseButtons;
    /**
     * Reused by taps, refreshes and state updates, so it holds the last class that was looked up.
     * The download and extract code reads its runtime version.
     */
    ClassResult.ClassInfo classInfo;
	private LayeredImage progressBar;
	/**
	 * True while an archive is being unzipped. During that time taps and long presses are ignored
	 * and the progress label starts with the extraction text.
	 */
	private boolean extracting;
	/**
	 * Built lazily by getCouponGroup and kept after removal, so the same overlay is shown again on
	 * later tourist taps.
	 */
	private Group couponGroup;
	/**
	 * Indexed by class number minus one. For example, class l00np007 reads entry 6.
	 */
	private Array<LockUtils.LockState> lockStates;
	private ClassCache.ClassType classType;
	/**
	 * Chapter progress data. Only its "chs" list is read, and each entry there is a map with the
	 * keys u_cls_id, u_ch_is_comp and u_ch_id.
	 */
	private Map<String, List<Map<String, String>>> chapterMap;
	/**
	 * The active download. Every download callback compares its call with this field and drops
	 * results from any other call.
	 */
	private Call downloadCall;
    private ItemInfo[] items;
	private NativeLabel progressLabel;
	private ActorGestureListener gestureListener;
    private TextureImage background;
	private String unitName;
	private NativeFont labelFont;
    private Action soundAction;
	/**
	 * Set by dispose so that progress callbacks arriving after disposal stop rewriting the label.
	 */
	private boolean disposed;
	/**
	 * Grows without bound. Every read is taken modulo courseButtons.size, so the voice loop wraps
	 * around the buttons.
	 */
	private int soundIndex;
	/**
	 * Sound played by the voice loop. It is stopped before the next one is loaded, so two loop
	 * sounds never play over each other.
	 */
	private Sound currentSound;
    /**
     * Highest completed chapter number found for the item refreshStates handled last. It is reset
     * to 0 for each item, so earlier items do not carry over.
     */
    private int completedChapter = 0;
    private int sortOrder = 0;

	/**
	 * 一个单元课程页面。
	 *
	 * @param unitName 单元名
	 * @param name     类名
	 * @param items    课程列表
	 */
    public PinyinLessonGroup(PinyinScreen pinyinScreen, NativeFont labelFont, String unitName, String name, int pageId, ItemInfo... items) {

		this.labelFont = labelFont;
		this.unitName = unitName;
		this.items = items;
		this.pageId = pageId;
		setName(name);
		// Added first so that the buttons added later draw above it.
		addActor(new TextureImage("classes/pinyin/imgs/pinyin_background.png"));
		courseButtons = new Array<CourseButton>(items.length - 1);
		allButtons = new Array<Actor>(items.length);
		if (items != null && items.length != 0) {
			// The shared listener must exist before the loop below attaches it to each button.
			initGestureListener();
			for (int i = 0; i < items.length; i++) {
				ItemInfo item = items[i];
				if (item.kind == ItemInfo.ItemKind.course) {
					CourseButton courseButton = new CourseButton(null, item.label);
                    // Named by class id so that refreshStates, the tap handler and the download
                    // code can find the button with findActor and look it up in ClassCache. For
                    // example, item index 7 gives l00np007.
                    courseButton.setName(buildClassId(ClassCache.ClassType.PINYIN, item.index));
					// The user object holds the item's position in the array. Taps add one to it
					// and report ch1, ch2 and so on.
					courseButton.setUserObject(i);
					// x = W*0.9*(i+1)/6 + W*0.05 - half the button width, where W is the screen
					// width. With W = 1280, i = 0 gives 192 + 64 = 256 and i = 4 gives 960 + 64 =
					// 1024, minus half the width. The item's y is measured down from the top of
					// the screen.
					courseButton.setPosition(pinyinScreen.getWidth() * 0.9f * ((i + 1f) / (positions.length + 1)) - courseButton.getWidth() / 2 + pinyinScreen.getWidth() * 0.05f, pinyinScreen.getHeight() - item.position.y);
					// A centred origin makes the shake rotation turn the button about its middle.
					courseButton.setOrigin(Align.center);
					addActor(courseButton);
					courseButton.addListener(gestureListener);
					courseButtons.add(courseButton);
					allButtons.addAll(courseButtons);
				} else if (item.kind == ItemInfo.ItemKind.exercises) {
					// Exercise buttons take no label. They are placed on the same spacing formula
					// as course buttons but are not added to courseButtons, so the voice loop
					// skips them.
					ExerciseButton exercisesButton = new ExerciseButton(null);
					exercisesButton.setUserObject(i);
                    exercisesButton.setName(buildClassId(ClassCache.ClassType.PINYIN, item.index));
					exercisesButton.setPosition(pinyinScreen.getWidth() * 0.9f * ((i + 1f) / (positions.length + 1)) - exercisesButton.getWidth() / 2 + pinyinScreen.getWidth() * 0.05f, pinyinScreen.getHeight() - item.position.y);
					addActor(exercisesButton);
					exercisesButton.setOrigin(Align.center);
					exercisesButton.addListener(gestureListener);
					allButtons.add(exercisesButton);
				}
			}
		}
		// Adds an empty TextureImage after the buttons. playEntrance hangs its timing actions on
		// it, and stopEntrance clears them.
		addBackground();
	}

	/**
	 * Clears downloadCall before the cancelled callback arrives. This is why that callback also
	 * accepts a null downloadCall.
	 */
	public void cancelDownload() {
		if (downloadCall != null) {
			downloadCall.cancel();
			downloadCall = null;
		}
	}

	@Override
	public void dispose() {
		// Set first so that progress callbacks still in flight stop touching the label.
		disposed = true;
		// Any exception from stopping the sound is swallowed, so cancelling the download and
		// clearing actions still run.
		try {
			if (null != currentSound) {
				currentSound.stop();
				currentSound = null;
			}
		} catch (Exception e) {
			//ignore
		}
		cancelDownload();
		// Removes the voice loop and any shake actions on this group.
		clearActions();
	}

	/**
	 * Builds ids of the form l00 + type tag + three-digit index. PINYIN uses the tag np, and other
	 * types use their enum name in lower case. Index 7 gives l00np007, 42 gives l00np042 and 120
	 * gives l00np120. The fixed five-character prefix is what lets callers read the number back
	 * with substring(5) or from the last three characters.
	 */
	protected final String buildClassId(ClassCache.ClassType classType, int classIndex) {
		com.badlogic.gdx.utils.StringBuilder classId = new com.badlogic.gdx.utils.StringBuilder("l00");
		if (classType == ClassCache.ClassType.PINYIN) {
			classId.append("np");
		} else {
			classId.append(classType.name().toLowerCase());
		}
        if (classIndex < 10) {
            classId.append("00");
        } else if (classIndex < 100) {
            classId.append("0");
        }
		classId.append(classIndex);
		return classId.toString();
	}

	/**
	 * One listener is shared by every button, so each handler reads the touched button from its
	 * arguments rather than from a captured variable.
	 */
	private void initGestureListener() {
		gestureListener = new ActorGestureListener() {


			@Override
			public boolean longPress(Actor actor, float x, float y) {
				// While extracting, the press is reported as handled so nothing else reacts to it.
				if (extracting) {
					return true;
				}
				if (null != actor) {
					if (actor instanceof CourseButton || actor instanceof ExerciseButton) {
						ClassEntryButton.ClassButtonState btnState;
						if (actor instanceof CourseButton) {
							btnState = ((CourseButton) actor).getState();
						} else {
							btnState = ((ExerciseButton) actor).getState();
						}
						// Only states with class files on disk offer deletion. Other course or
						// exercise states still return true and do nothing.
						if (btnState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST || btnState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_LOCK || btnState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST || btnState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
							final TipsPopup popup = new TipsPopup();
							popup.setMessage("是否删除该单元课程？")
									.disposeAfterHide()
									.show(((BaseStage) getStage()), new Runnable() {
										@Override
										public void run() {
											// On confirmation the class is looked up again by the
											// button's name in the current ClassCache map. Link
											// classes have no local folder and are left alone.
											ClassResult.ClassInfo mClassInfo = ClassCache.getInstance().getClassMap(classType).get(actor.getName());
											if (null != mClassInfo && !ClassCache.isLinkClass(mClassInfo)) {
												// Runtime-version-2 classes live in the separate
												// subfolder. Everything else lives directly under
												// classesDir in a folder named by the class id.
												String path = classesDir + (2 == ClassCache.getRuntimeVersion(mClassInfo) ? "unity" + File.separator : "") + actor.getName();
												File fClass = new File(path);
												if (fClass.exists() && fClass.isDirectory()) {
													// Setting both update flags to 1 marks the class for
													// a full archive download. The refresh that follows
													// finds no file, so an unlocked paid class shows
													// BUY_UNDOWNLOAD_UNLOCK.
													ZipUtils.deleteTarget(fClass);

													mClassInfo.setDex_update(1);
													mClassInfo.setZip_update(1);
													refreshStates();
													// Persists the changed flags under the button's
													// class id.
													ClassCache.getInstance().saveClassInfo(classType, actor.getName(), true);
												}
											}
										}
									}, null);
						}
						// Course and exercise buttons always consume the long press, whatever
						// their state.
						return true;
					}
				}
				// Any other actor leaves the press to the next listener.
				return false;
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {

				// No class is opened or downloaded while files are still being unpacked.
				if (extracting) {
					return;
				}
				Actor tap = event.getListenerActor();
				String className = tap.getName();
				Stage stage = getStage();
				if (stage != null && stage instanceof ClassPage) {
					ClassPage courseStage = (ClassPage) stage;
					if (event != null && event.getListenerActor() != null) {
						// The user object is the item index, so the third item is reported as ch3.
						int index = (Integer) event.getListenerActor().getUserObject() + 1;
						courseStage.trackClassClick(className, "ch" + index);
					}
				}
				// The click sound plays on every tap that gets past the extraction check, before
				// the state is examined.
				Sound clickSound = (Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_button_in.mp3");
				clickSound.play();
				BaseStage stageTmp = (BaseStage) getStage();
				// Stays NOT_CAN_DOWNLOAD unless the tapped actor is a course or exercise button.
				ClassEntryButton.ClassButtonState btn = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
				// Looked up by the button's name with the classType set in setData. The
				// DownloadDialog and launch branches below use the result.
				classInfo = ClassCache.getInstance().getClassMap(classType).get(className);
				ClassResult.CommonInfo commonInfo = null;
				if (stageTmp != null && stageTmp instanceof ClassPage) {
					ClassPage courseStage = (ClassPage) stageTmp;
					// Only ClassPage stages supply this. A non-null result sends taps in the
					// LATEST states through DownloadDialog instead of launching directly.
					commonInfo = courseStage.getMissingCommonInfo(classInfo);
				}
				if (null != tap) {
					if (tap instanceof CourseButton || tap instanceof ExerciseButton) {
						if (tap instanceof CourseButton) {
							btn = ((CourseButton) tap).getState();
						} else if (tap instanceof ExerciseButton) {
							btn = ((ExerciseButton) tap).getState();
						}
						// Rebuilt on each tap from zeroStartIndexes, and captured by the download
						// callbacks below.
						HashSet<Integer> indexSet = new HashSet<Integer>(Arrays.asList(zeroStartIndexes));
						// The last three characters of the class id as a number. For example,
						// l00np037 gives 37, which is then checked against the set.
						int chIndex = Integer.parseInt(className.substring(className.length() - 3));
						switch (btn) {
							case UNBUY:
								// Shakes three times, -8 then +16 then -8 degrees over 0.12 s per
								// cycle, ending at the starting angle. The shake is skipped while
								// the button still has actions, so repeated taps do not stack
								// rotations.
								if (tap.getActions().size < 1) {
								tap.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8f, 0.03f), Actions.rotateBy(8 * 2f, 0.06f), Actions.rotateBy(-8f, 0.03f))));
								}
								// lockSound is replaced only after the previous prompt has left
								// the stage's music list, so prompts do not overlap.
								if (!stageTmp.getMusicList().contains(lockSound, true)) {
									lockSound = stageTmp.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
								}
								// In examine mode no buy dialog opens; the shake and voice prompt
								// still run.
								if (!AppSettings.getInstance().isExamineMode()) {
									// A dialog opens only when no actor named BuyDialog is found
									// under the stage root.
									if (getStage().getRoot().findActor("BuyDialog") == null) {
										BuyDialog mBuyDialog = new BuyDialog(new Runnable() {

											@Override
											public void run() {

												((BaseStage) getStage()).setPaused(true);
												// Pauses this stage before handing over to the
												// course centre.
												Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
											}
										});
										mBuyDialog.trackUnlockView(getStage(), className, "ch" + (((Integer) event.getListenerActor().getUserObject()) + 1));
										getStage().addActor(mBuyDialog);
									}
								}
								break;
							case TOURIST:
                                // getCouponGroup first adds the overlay to this group. Adding it
                                // to the stage root reparents it there, above the whole screen.
                                getStage().getRoot().addActor(getCouponGroup());
								break;
							case UNBOUND_PHONE:
								// 绑定手机弹框
								Platform.get().getAppManager().showBindPhoneDialog(Gdx.app, "绑定手机免费获取2节课程");
								// Shows a toast after requesting the bind-phone dialog.
								Toast2.show(getStage(), "TOURIST");
								break;
							// Same shake as above, with a different voice prompt.
							case BUY_UNDOWNLOAD_LOCK:
                                if (tap.getActions().size < 1) {
								tap.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8f, 0.03f), Actions.rotateBy(8 * 2f, 0.06f), Actions.rotateBy(-8f, 0.03f))));
                                }
								if (!stageTmp.getMusicList().contains(lockSound, true)) {
									lockSound = stageTmp.playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
								}
								break;
							// Same shake. The cast to BaseStage is made directly rather than
							// through stageTmp.
							case PARENTS_LOCK:
                                if (tap.getActions().size < 1) {
								tap.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8f, 0.03f), Actions.rotateBy(8 * 2f, 0.06f), Actions.rotateBy(-8f, 0.03f))));
                                }
								if (!((BaseStage) getStage()).getMusicList().contains(lockSound, true)) {
									lockSound = ((BaseStage) getStage()).playMusic("music/voice/lvo_p_lock.mp3", false, 1f, 0f);
								}
								break;
							case BUY_DOWNLOAD_UNLOCK_NOLATEST:
							case BUY_UNDOWNLOAD_UNLOCK:
								// Free space below 100, in the units getTCardSpaceViaM returns,
								// blocks the download. The space voice and dialog are shown
								// instead.
								if (Platform.get().getAppManager().getTCardSpaceViaM() < 100) { // T 卡空间不足
									if (!stageTmp.getMusicList().contains(lockSound, true)) {
										lockSound = stageTmp.playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0f);
									}
									// The dialog's button does nothing, and an existing
									// CouponResultGroup is not duplicated.
									if (getStage().getRoot().findActor("CouponResultGroup") == null) {
										new CouponResultGroup((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {

											@Override
											public void run() {

											}
										});
									}
									// 抖一抖
									addAction(Actions.repeat(3, Actions.sequence(
											Actions.rotateBy(-8f, 0.03f),
											Actions.rotateBy(8 * 2f, 0.06f),
											Actions.rotateBy(-8f, 0.03f))));

								} else {
									// The download dialog opens only when BaseLearningControl
									// allows learning. Otherwise the time-limit video plays.
									if (getStage().getRoot().findActor("DownloadDialog") == null) {
										if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
											getStage().addActor(
													new DownloadDialog(commonInfo, classInfo, classType, className, new DownloadDialog.DownloadCallback() {
														@Override
														public void onReady(ClassCache.ClassType type, String name, boolean justUnzip) {
															refreshStates();
															stageTmp.setPaused(true);
															classInfo = ClassCache.getInstance().getClassMap(classType).get(className);
															if (ClassCache.isLinkClass(classInfo)) {
																Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
															} else if (2 == ClassCache.getRuntimeVersion(classInfo)) {
																// Chapters listed in zeroStartIndexes pass an extra
																// 0 to the launcher.
																if (indexSet.contains(chIndex))
																	Platform.get().getAppManager().startClassByUnity(className, 0, classType);
															    else
																	Platform.get().getAppManager().startClassByUnity(className, classType);
															} else {
																if (indexSet.contains(chIndex))
																	Platform.get().getAppManager().startClass(className, 0, classType);
															    else
																	Platform.get().getAppManager().startClass(className, classType);
															}
														}
													}));
										} else {
											getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
										}
									}
								}
								break;
							// Classes with no archive URL only shake and play the lock prompt.
							case NOT_CAN_DOWNLOAD:
                                if (tap.getActions().size < 1) {
								tap.addAction(Actions.repeat(3, Actions.sequence(Actions.rotateBy(-8f, 0.03f), Actions.rotateBy(8 * 2f, 0.06f), Actions.rotateBy(-8f, 0.03f))));
                                }
								if (!stageTmp.getMusicList().contains(lockSound, true)) {
									lockSound = stageTmp.playMusic("music/voice/lvo_lock.mp3", false, 1f, 0f);
								}
								break;
							case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
							case BUY_DOWNLOAD_UNLOCK_LATEST:
								// Missing shared resources send the tap through DownloadDialog.
								// Otherwise the class opens straight away.
								if (commonInfo != null) {
									if (getStage().getRoot().findActor("DownloadDialog") == null) {
										if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
											getStage().addActor(
													new DownloadDialog(commonInfo, classInfo, classType, className, new DownloadDialog.DownloadCallback() {
														@Override
														public void onReady(ClassCache.ClassType type, String name, boolean justUnzip) {
															refreshStates();
															stageTmp.setPaused(true);
															classInfo = ClassCache.getInstance().getClassMap(classType).get(className);
															if (ClassCache.isLinkClass(classInfo)) {
																Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
															} else if (2 == ClassCache.getRuntimeVersion(classInfo)) {
																if (indexSet.contains(chIndex))
																	Platform.get().getAppManager().startClassByUnity(className, 0, classType);
																else
																	Platform.get().getAppManager().startClassByUnity(className, classType);
															} else {
																if (indexSet.contains(chIndex))
																	Platform.get().getAppManager().startClass(className, 0, classType);
																else
																	Platform.get().getAppManager().startClass(className, classType);
															}
														}
													}));
										} else {
											getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
										}
									}
								} else {
									// Pauses before launching. The report is built inside a try
									// block, so a failure there never stops the class from
									// opening.
									stageTmp.setPaused(true);
									try {
										// report that the class is being opened
										com.badlogic.gdx.utils.StringBuilder actionCode = new com.badlogic.gdx.utils.StringBuilder();
										actionCode.append("01");
										// Action code is "01", then the type id padded to three
										// digits, then the chapter digits, then 13. For example,
										// type id 5 and class l00np007 give 0100500713.
										actionCode.append(classType.typeId < 10 ? "00" : classType.typeId < 99 ? "0" : "").append(classType.typeId);
										actionCode.append(className.substring(className.length() - 3));
										actionCode.append(13);
										ActionReporter.reportAction(actionCode.toString());
									} catch (Exception e) {
									}
									// Even here, learning time is checked before opening. When it
									// is exhausted, the time-limit video plays instead.
									if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
										if (ClassCache.isLinkClass(classInfo)) {
											Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, classInfo.getZip_url());
										} else if (2 == ClassCache.getRuntimeVersion(classInfo)) {
											if (indexSet.contains(chIndex))
												Platform.get().getAppManager().startClassByUnity(className, 0, classType);
											else
												Platform.get().getAppManager().startClassByUnity(className, classType);
										} else {
											if (indexSet.contains(chIndex))
												Platform.get().getAppManager().startClass(className, 0, classType);
											else
												Platform.get().getAppManager().startClass(className, classType);
										}
									} else {
										getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
									}
								}
								break;
						}
					}
				}
			}
		};
	}

    /**
     * Built once, on first use, and kept afterwards. The close and card listeners only remove it,
     * so later taps show the same instance again.
     */
    private Group getCouponGroup() {
        if (couponGroup == null) {
            couponGroup = new Group();
            couponGroup.setSize(getWidth(), getHeight());
            addActor(couponGroup);
            // A 1x1 image scaled to the group size and tinted 70% black dims everything behind the
            // card.
            TextureImage mask = new TextureImage(1, 1);
            mask.setScale(getWidth(), getHeight());
            mask.setColor(0, 0, 0, 0.7f);
            couponGroup.addActor(mask);
            TextureImage couponBg = new TextureImage("main/imgs/bg_pop_coupon.png");
            couponBg.setSize(couponBg.getWidth(), couponBg.getHeight());
            // The card is centred on this group's size, which setStage set to the stage size.
            couponBg.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            // Tapping the card itself removes the overlay and opens the phone-binding login.
            couponBg.addListener(bindPhoneListener);
            couponGroup.addActor(couponBg);
            TextureImage closeIcon = new TintOnTouchImage("main/imgs/ad_close.png");
            // Placed 20 units in from the card's top-right corner and aligned right.
            closeIcon.setPosition(couponBg.getRight() - 20, couponBg.getTop() - 20, Align.right);
            closeIcon.addListener(closeCouponListener);
            couponGroup.addActor(closeIcon);
        }
        return couponGroup;
    }

    /**
     * Runs the action straight away unless the parent keyboard preference is on (default true) and
     * PARENT_PASSWORD_STATUS is 1 (default 1). In that case the runnable is handed to a
     * PasswordDialog.
     */
    private void verifyParentPassword(Runnable runnable) {
        boolean pwdEnable = PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true);
        if (pwdEnable && 1 == PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1)) {
            Window.WindowStyle ws = new Window.WindowStyle();
            // The window style needs a title font, so an empty NativeFont is supplied.
            ws.titleFont = new NativeFont();
            new PasswordDialog("", ws, runnable).show(getStage());
        } else {
            runnable.run();
        }
    }

	/**
	 * Field initializers run before the constructor body. Both listeners therefore exist by the
	 * time getCouponGroup attaches them.
	 */
	private ClickListener bindPhoneListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
            if (couponGroup != null) {
                couponGroup.remove();
            }
			// The overlay is removed before the login dialog is requested, so the dialog does not
			// open under the dim mask.
			Platform.get().getAppManager().showLoginDialog(Gdx.app, "绑定手机号", 1);
		}
    };

    private ClickListener closeCouponListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (couponGroup != null) {
                couponGroup.remove();
            }
        }
    };

	/**
	 * Package-private so the constructor can call it last. Each call adds another empty image and
	 * replaces the background reference.
	 */
	void addBackground() {
		background = new TextureImage();
		addActor(background);
	}

	/**
	 * Builds the action but does not attach it; playEntrance adds it after the entrance delay. The
	 * sequence plays the current button's voice, pauses 0.3 s, plays that button's sound and
	 * advances the index, then plays the next button every 3 s forever. With three course buttons
	 * the index runs 0, 1, 2, 0 and so on.
	 */
	void startSoundLoop() {
		soundAction = Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (courseButtons != null && courseButtons.size != 0) {
							CourseButton courseButton = courseButtons.get(soundIndex % courseButtons.size);
							// Unloads every other pinyin clip first, so only this one stays loaded
							// while it plays.
							stopOtherSounds("music/py/svo_" + courseButton.getKey() + ".mp3");
							AssetLoader.getInstance().playVoice("music/py/svo_" + courseButton.getKey() + ".mp3");
						}
					}
				}),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (courseButtons != null && courseButtons.size != 0) {
							if (currentSound != null) {
								currentSound.stop();
							}
							// Post-increment: plays button soundIndex, then moves on, so the next
							// cycle plays the following button.
							CourseButton courseButton = courseButtons.get(soundIndex++ % courseButtons.size);
							// The path is built from the tripled key. For example, label "a" gives
							// music/py/svo_aaa.mp3. A null load result skips playback.
							currentSound = (Sound) AssetLoader.getInstance().load("music/py/svo_" + courseButton.getKey() + ".mp3");
							if (currentSound != null) {
								currentSound.play();
							}
							// For skeleton pinyin actors only, a one-shot voice is queued on the
							// actor. By the time it runs, soundIndex has already advanced, so it
							// voices the next button.
							Actor pinyinActor = courseButton.findActor("pinyin");
							if (pinyinActor != null && pinyinActor instanceof SkeletonGroup) {
								pinyinActor.addAction(Actions.run(new Runnable() {
									@Override
									public void run() {
										CourseButton courseButton = courseButtons.get(soundIndex % courseButtons.size);
										stopOtherSounds("music/py/svo_" + courseButton.getKey() + ".mp3");
										AssetLoader.getInstance().playVoice("music/py/svo_" + courseButton.getKey() + ".mp3");
									}
								}));
							}
						}
					}
				}),
				Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
						Actions.delay(3f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								// Same step as the first play, repeated every 3 s. It also stops
								// the previous sound before loading the next.
								if (courseButtons != null && courseButtons.size != 0) {
									if (currentSound != null) {
										currentSound.stop();
									}
									CourseButton courseButton = courseButtons.get(soundIndex++ % courseButtons.size);
									currentSound = (Sound) AssetLoader.getInstance().load("music/py/svo_" + courseButton.getKey() + ".mp3");
									if (currentSound != null) {
										currentSound.play();
									}
									Actor pinyinActor = courseButton.findActor("pinyin");
									if (pinyinActor != null && pinyinActor instanceof SkeletonGroup) {
										pinyinActor.addAction(Actions.run(new Runnable() {
											@Override
											public void run() {
												CourseButton courseButton = courseButtons.get(soundIndex % courseButtons.size);
												stopOtherSounds("music/py/svo_" + courseButton.getKey() + ".mp3");
												AssetLoader.getInstance().playVoice("music/py/svo_" + courseButton.getKey() + ".mp3");
											}
										}));
									}
								}
							}
						})
				))
		);
	}

	/**
	 * Stops only the loop sound. The loop action keeps running and plays again on its next step.
	 */
	public void stopSound() {
		if (currentSound != null) {
			currentSound.stop();
		}
	}

	/**
	 * Collects every value in R.music.py by reflection, reading each field as a static field and
	 * converting it to a string. It then unloads every path except allowPlayPath, comparing
	 * without regard to case.
	 */
	private void stopOtherSounds(String allowPlayPath) {
        Field fields[];
        // The shared static list is rebuilt under the class lock, so two pages calling at once do
        // not add to the same list.
        synchronized (PinyinLessonGroup.class) {
            fields = R.music.py.class.getDeclaredFields();
            musicNames = new Array<String>();
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    // Reading with a null receiver works because these are static fields. A field
                    // that cannot be read is logged and skipped.
                    musicNames.add(f.get(null) + "");

                } catch (IllegalAccessException iae) {
                    iae.printStackTrace();
                }
			}
		}
		for (String path : musicNames) {
			if (!allowPlayPath.equalsIgnoreCase(path)) {
				AssetLoader.getInstance().unload(path);
			}

		}
	}

	/**
	 * Stops the sound, removes any running loop and clears the background timers first, so a
	 * second call does not start a second loop.
	 */
	public void playEntrance() {
		if (currentSound != null) {
			currentSound.stop();
		}
		if (soundAction != null) {
			removeAction(soundAction);
			soundAction = null;
		}
		if (background != null) {
			background.clearActions();
			Vector2 topLeft = screenToLocalCoordinates(new Vector2(0, 0));
			if (topLeft.y > getHeight()) {
                topLeft = localToStageCoordinates(new Vector2(0, getHeight()));
			}
			// Requires the stage to be a PinyinScreen; with any other stage the cast fails.
			Actor topNavBar = ((PinyinScreen) getStage()).buildTopNavBar();
			// The delay becomes 3 when any button's name contains the nav bar's name. The drop
			// sound then comes after 3.6 s instead of 0.6 s.
			int delay = 0;
			for (int i = 0; i < allButtons.size; i++) {
				if (topNavBar != null && allButtons.get(i).getName().contains(topNavBar.getName())) {
					delay = 3;
				}
			}
			// The timing runs on the background actor, so stopEntrance can cancel it with
			// clearActions before the loop starts.
			background.addAction(Actions.sequence(Actions.delay(delay + 0.6f), Actions.run(new Runnable() {
				@Override
				public void run() {
					Sound sound = (Sound) AssetLoader.getInstance().load("classes/common/sound/sfx_paizidiaoxialai.mp3");
					sound.play();
				}
			}), Actions.run(new Runnable() {
				@Override
				public void run() {
					// The loop is attached to this group, not to the background. It is removed
					// through the soundAction reference.
					startSoundLoop();
                    addAction(soundAction);
				}
			})));
		}
	}

	/**
	 * Undoes playEntrance in the same order: sound, loop, then the pending entrance timers.
	 */
	public void stopEntrance() {
		if (currentSound != null) {
			currentSound.stop();
		}
		if (soundAction != null) {
			removeAction(soundAction);
			soundAction = null;
		}
		if (background != null) {
			background.clearActions();
		}
	}

	/**
	 * scene2d calls this when the group joins or leaves a stage. Leaving, with a null stage,
	 * disposes the page.
	 */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			// The page takes the stage's size, which the coupon overlay and progress layout rely
			// on.
			setSize(stage.getWidth(), stage.getHeight());
			TextureRegion track = new TextureRegion((Texture) AssetLoader.getInstance().load("classes/common/imgs/progress_bar_track.png"));
			TextureRegion scale = new TextureRegion((Texture) AssetLoader.getInstance().load("classes/common/imgs/progress_bar_scale.png"));
			// This subclass keeps the percentage label in step with the bar. Visibility is
			// mirrored, and each progress update rewrites and recentres the label.
			progressBar = new LayeredImage(track, scale) {
				@Override
				public void setVisible(boolean visible) {
					super.setVisible(visible);
					if (progressLabel != null) {
						progressLabel.setVisible(visible);
					}
				}

				@Override
				public void setProgress(float progress) {

					super.setProgress(progress);
					if (progressLabel != null && !disposed) {
						// The cast truncates, so 0.456 shows 45%. The prefix switches to the
						// extraction text while extracting is true.
						progressLabel.setText((extracting ? "解压..." : "下载...") + (int) (progress * 100) + "%");
						progressLabel.resetWidthAndHeight();
						// Centred horizontally on the bar, and vertically with a 6-unit upward
						// nudge. The same formula is used for the label's first placement below.
						progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2, progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
					}
				}
            };
			// Fixed position in page coordinates, independent of the stage size.
			progressBar.setPosition(368, 361);
			addActor(progressBar);
			progressLabel = new NativeLabel("下载...0%", labelFont, Color.WHITE);
			progressLabel.resetWidthAndHeight();
			progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2, progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6);
			addActor(progressLabel);
			// Hiding the bar also hides the label through the override above. Both stay hidden
			// until a download starts.
			progressBar.setVisible(false);
		} else {
			dispose();
		}
	}

	/**
	 * Must run before any tap or refresh. classType, lockStates and chapterMap, which those use,
	 * are only set here. The method ends by recomputing every button state.
	 */
	public synchronized void setData(ClassCache.ClassType classType, Map<String, List<Map<String, String>>> chapterMap, int sortOrder, Array<LockUtils.LockState> lockStates) {

        this.sortOrder = sortOrder;
		this.classType = classType;
		// Reads a per-user, per-type flag from the isPrntLockOpen preferences, keyed by uid plus
		// type name, with a default of false.
		this.parentLockOpen = Gdx.app.getPreferences("isPrntLockOpen").getBoolean(UserInfo.get().getUid() + classType.name(), false);
		this.lockStates = lockStates;
		this.classType = classType;
		this.chapterMap = chapterMap;
		refreshStates();
	}

	private boolean parentLockOpen;


    /**
     * Recomputes every button from ClassCache, lockStates, files on disk and chapterMap. The first
     * item's state is then reported as the page tab's state. Afterwards, users with a login config
     * chapter get TOURIST or UNBOUND_PHONE on the buttons past that chapter, depending on how
     * their phone value starts.
     */
    private void refreshStates() {
        if (null != items && items.length != 0) {
            for (int i = 0; i < items.length; i++) {
                ItemInfo itemInfo = items[i];
                String classId = buildClassId(ClassCache.ClassType.PINYIN, itemInfo.index);
                Actor actor = findActor(classId);
                // Looked up with the type from setData, while the id itself is always built with
                // the PINYIN tag.
                classInfo = ClassCache.getInstance().getClassMap(classType).get(classId);
                // Applied before is_pay is read below, so PaidClassRegistry can change the paid
                // status first.
                PaidClassRegistry.applyPaidStatus(classInfo, classId);
                // Reset for each item, so completedChapter reflects only the item currently being
                // processed.
                completedChapter = 0;
                if (null != chapterMap) {
                    List<Map<String, String>> mapList = chapterMap.get("chs");
                    if (null != mapList) {
                        for (Map<String, String> pyDetail : mapList) {
                            // Matches entries whose class id equals this id, or equals the same id
                            // with np replaced by PY, ignoring case. For example, l00np007 matches
                            // l00np007 or l00PY007.
                            if (pyDetail.get("u_cls_id").equalsIgnoreCase(classId) || pyDetail.get("u_cls_id").equalsIgnoreCase(classId.replace("np", "PY"))) {
                                if (pyDetail.get("u_ch_is_comp").equalsIgnoreCase("1")) {
                                    // u_ch_id is read from its third character on, so ch5 gives 5,
                                    // and only the highest completed number is kept. A non-numeric
                                    // tail throws NumberFormatException.
                                    int chapterIndex = Integer.parseInt(pyDetail.get("u_ch_id").substring(2));
                                    if (this.completedChapter < chapterIndex) {
                                        this.completedChapter = chapterIndex;
                                    }
                                }
                            }
                        }
                    }
                }
                // A missing class or an empty archive URL means nothing can be downloaded.
                if (null == classInfo || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
                    applyState(actor, ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
                } else {
                    // Runtime-version-2 classes are looked for as a .dll in the separate
                    // subfolder; the others as a .dex. Both files are named after the class id.
                    File file = new File(2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + classId + File.separator + classId + ".dll" : classesDir + classId + File.separator + classId + ".dex");
                    // Reads the number after the five-character prefix. For example, l00np012
                    // gives 12, which selects lockStates entry 11.
                    int courseIndex = Integer.parseInt(classId.substring(5));
                    if (1 == classInfo.getIs_pay()) {
                        // UNLOCK and HALF_LOCK both count as unlocked.
                        if (lockStates.get(courseIndex - 1) == LockUtils.LockState.UNLOCK || lockStates.get(courseIndex - 1) == LockUtils.LockState.HALF_LOCK) {
                            // LINK classes count as downloaded without any file on disk.
                            if (file.exists() || "LINK".equalsIgnoreCase(classInfo.getClassResType())) {
                                if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                                    applyState(actor, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
                                    // A showDownloadPrompt entry of Integer.MAX_VALUE for the
                                    // lower-cased id raises the state to STUDY_OK.
                                    if (((PinyinScreen) getStage()).showDownloadPrompt().containsKey(classId.toLowerCase()) && Integer.MAX_VALUE == ((Integer) ((PinyinScreen) getStage()).showDownloadPrompt().get(classId.toLowerCase()))) {
                                        applyState(actor, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
                                    }
                                } else {
                                    applyState(actor, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
                                }
                            } else {
                                applyState(actor, ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
                            }
                        } else {
                            // A locked paid class shows the parents' lock icon only for
                            // PARENTS_LOCK. Any other lock state gives BUY_UNDOWNLOAD_LOCK.
                            if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
                                applyState(actor, ClassEntryButton.ClassButtonState.PARENTS_LOCK);
                            } else {
                                applyState(actor, ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
                            }
                        }
                    } else {
                        applyState(actor, ClassEntryButton.ClassButtonState.UNBUY);
                    }
                }
                // Only the first item sets the tab state, and STUDY_OK is shown there as plain
                // LATEST.
                if (i == 0) {
                    ClassEntryButton.ClassButtonState unitState = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
                    if (actor instanceof CourseButton) {
                        unitState = ((CourseButton) actor).state;
                    } else if (actor instanceof PinyinLessonGroup.ExerciseButton) {
                        unitState = ((ExerciseButton) actor).state;
                    }
                    if (unitState == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST) {
                        unitState = ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
                    }
                    setStageState("" + pageId, unitState);
                }
            }
        }

        // phoneChapterId ends up as the value from the last item that has a login config. It stays
        // -1 when none has one, which skips the overrides.
        int phoneChapterId = -1;
        for (int i = 0; i < items.length; i++) {
            String className = buildClassId(ClassCache.ClassType.PINYIN, items[i].index);
            // Skipped when the phone value starts with 1 or the class has no login config entry.
            if (UserInfo.get() != null && !UserInfo.get().getPhone().startsWith("1") &&
                    ClassCache.getInstance().getLoginConfigs().containsKey(className)) {
                if (ClassCache.getInstance().getLoginConfigs().get(className) != null) {
                    String chId = ClassCache.getInstance().getLoginConfigs().get(className).get("chId");
                    if (chId != null && chId.length() == 3) {
                        // chId must be three characters long, and its third character is the
                        // number. For example, ch4 gives 4.
                        phoneChapterId = Integer.parseInt(chId.substring(2));
                    }
                }
            }
        }

        if (-1 != phoneChapterId && UserInfo.get() != null && (UserInfo.get().getPhone().startsWith("8") || UserInfo.get().getPhone().startsWith("4"))) {
            if (UserInfo.get().getPhone().startsWith("8")) {
                for (int i = 0; i < items.length; i++) {
                    Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
                    if (actor != null) {
                        if (actor instanceof CourseButton) {
                            // Course i is overridden when (i+1)*3 >= phoneChapterId. With 4: i = 0
                            // gives 3 and keeps its state, while i = 1 gives 6 and becomes
                            // TOURIST. The exercise button uses items.length*3.
                            if ((i + 1) * 3 >= phoneChapterId) {
                                ((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.TOURIST);
                            }
                        } else if (actor instanceof ExerciseButton) {
                            if (items.length * 3 >= phoneChapterId) {
                                ((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.TOURIST);
                            }
                        }
                    }
                }
            } else if (UserInfo.get().getPhone().startsWith("4")) {
                // Users on either of these two channels keep the states computed above.
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) || "xiaomico".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    return;
                }
                StringBuilder chIndex = new StringBuilder();
                for (int i = 0; i < items.length; i++) {
                    String classId = buildClassId(ClassCache.ClassType.PINYIN, items[i].index);
                    Actor actor = findActor(classId);
                    // Keeps the five-character prefix, then appends the next class number padded
                    // to three digits. For example, l00np007 gives l00np008.
                    chIndex.delete(0, chIndex.length()).append(classId, 0, classId.length() - 3);
                    int chId = Integer.parseInt(classId.substring(classId.length() - 3)) + 1;
                    chIndex.append(chId < 10 ? "00" : chId < 100 ? "0" : "").append(chId);
                    ClassResult.ClassInfo nextChClassInfo = ClassCache.getInstance().getClassMap(ClassCache.ClassType.PINYIN).get(chIndex.toString());
                    // The override applies only when the next class is missing or is not paid. It
                    // uses the same thresholds as the TOURIST branch.
                    if (null != actor && (null == nextChClassInfo || 1 != nextChClassInfo.getIs_pay())) {
                        if (actor instanceof CourseButton) {
                            if ((i + 1) * 3 >= phoneChapterId) {
                                ((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBOUND_PHONE);
                            }
                        } else if (actor instanceof ExerciseButton) {
                            if (items.length * 3 >= phoneChapterId) {
                                ((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBOUND_PHONE);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Non-button or missing actors are ignored.
	 */
	private void applyState(Actor actor, ClassEntryButton.ClassButtonState state) {
		if (actor != null) {
            if (actor instanceof CourseButton) {
                ((CourseButton) actor).setState(state);
            } else if (actor instanceof ExerciseButton) {
                ((ExerciseButton) actor).setState(state);
            }
        }
    }

	/**
	 * Only a PinyinScreen stage receives tab updates; on other stages nothing happens.
	 */
	private void setStageState(String className, ClassEntryButton.ClassButtonState state) {
		Stage stage = getStage();
		if (null != stage) {
			if (stage instanceof PinyinScreen) {
                ((PinyinScreen) stage).selectTab(className, state);
			}
		}
	}

	/**
	 * Like refreshStates, but for unlocked, up-to-date classes it picks a state from
	 * completedChapter. Course i is STUDY_OK at (i+1)*3, LATEST at i*3, and locked below that.
	 * With completedChapter 4: i = 0 gives STUDY_OK, i = 1 gives LATEST, i = 2 stays locked.
	 */
	private void refreshItemStates(ClassResult.ClassInfo mInfo) {
		if (null != items && items.length != 0) {
			for (int i = 0; i < items.length; i++) {
				ItemInfo itemInfo = items[i];
				String classId = buildClassId(ClassCache.ClassType.PINYIN, itemInfo.index);
				Actor actor = findActor(classId);
				classInfo = ClassCache.getInstance().getClassMap(classType).get(classId);
				if (null == classInfo || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
					applyState(actor, ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
				} else {
					// The file checked here is named after this group's own name, not after the
					// item's class id.
					File file = new File(2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll" : classesDir + getName() + File.separator + getName() + ".dex");
					int courseIndex = Integer.parseInt(classId.substring(5));
					// Paid classes reach the lock checks only when AppSettings is not ready or the
					// course index is 0. All others become UNBUY.
					if (1 == classInfo.getIs_pay() && (!AppSettings.getInstance().getReady() || courseIndex == 0)) {
						if (lockStates.get(courseIndex - 1) == LockUtils.LockState.UNLOCK || lockStates.get(courseIndex - 1) == LockUtils.LockState.HALF_LOCK) {
							if (file.exists()) {
								if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
									if (actor != null) {
										if (actor instanceof CourseButton) {
											if (completedChapter >= (i + 1) * 3) {
												((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
											} else if (completedChapter >= i * 3) {
												((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
											} else {
												((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
											}
										} else if (actor instanceof ExerciseButton) {
											// The exercise button opens at (items.length-1)*3
											// completed chapters, and is STUDY_OK only at exactly
											// one more. With 4 items: 9 opens it, and 10 marks it
											// STUDY_OK.
											if (completedChapter >= (items.length - 1) * 3) {
												if (this.completedChapter == (items.length - 1) * 3 + 1) {
													((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
												} else {
													((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
												}
											} else {
												((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
											}
										}
									}
								} else {
									applyState(actor, ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
								}
							} else {
								applyState(actor, ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
							}
						} else {
							// For locked paid classes, PARENTS_LOCK shows the parents' icon and
							// any other lock shows BUY_UNDOWNLOAD_LOCK.
							if (actor instanceof CourseButton) {
								if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.PARENTS_LOCK);
								} else {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
								}
							} else if (actor instanceof ExerciseButton) {
								if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.PARENTS_LOCK);
								} else {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
								}
							}
						}
					} else {
						applyState(actor, ClassEntryButton.ClassButtonState.UNBUY);
					}
				}
			}
		}
	}

    /**
     * Applies one class info, keyed by this group's name, to every button, and reports a matching
     * tab state. Free chapters and phone-based overrides are applied at the end.
     */
    private void updateClassState(ClassResult.ClassInfo info, int id) {
        classInfo = info;
		if (null == classInfo || classInfo.getZip_url() == null || classInfo.getZip_url().length() == 0) {
			for (int i = 0; i < items.length; i++) {
				Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
				if (actor != null) {
					if (actor instanceof CourseButton) {
						((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
					} else if (actor instanceof ExerciseButton) {
						((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
					}
				}
			}
			setStageState(getName(), ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
		} else {
			File file = new File(2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll" : classesDir + getName() + File.separator + getName() + ".dex");
			// The course index is read from this group's name after the five-character prefix.
			int courseIndex = Integer.parseInt(getName().substring(5));
			if (1 == classInfo.getIs_pay() && (!AppSettings.getInstance().getReady() || courseIndex == 0)) {
				if (lockStates.get(courseIndex - 1) == LockUtils.LockState.UNLOCK || lockStates.get(courseIndex - 1) == LockUtils.LockState.HALF_LOCK) {
					if (file.exists()) {
						if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
							for (int i = 0; i < items.length; i++) {
								Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
								if (actor != null) {
									if (actor instanceof CourseButton) {
										if (completedChapter >= (i + 1) * 3) {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
										} else if (completedChapter >= i * 3) {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
										} else {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
										}
									} else if (actor instanceof ExerciseButton) {
										if (completedChapter >= (items.length - 1) * 3) {
											if (this.completedChapter == (items.length - 1) * 3 + 1) {
												((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST);
											} else {
												((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
											}
										} else {
											((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
										}
									}
								}
							}
							// The tab shows STUDY_OK once completedChapter reaches
							// items.length*3+1. For example, 4 items need 13.
							setStageState(getName(), completedChapter >= items.length * 3 + 1 ? ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST : ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
						} else {
							for (int i = 0; i < items.length; i++) {
								Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
								if (actor != null) {
									if (actor instanceof CourseButton) {
										((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
									} else if (actor instanceof ExerciseButton) {
										((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
									}
								}
							}
							setStageState(getName(), ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
						}
					} else {
						for (int i = 0; i < items.length; i++) {
							Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
							if (actor != null) {
								if (actor instanceof CourseButton) {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
								} else if (actor instanceof ExerciseButton) {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
								}
							}
						}
						setStageState(getName(), ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
					}
				} else {
					for (int i = 0; i < items.length; i++) {
						Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
						if (actor != null) {
							if (actor instanceof CourseButton) {
								if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.PARENTS_LOCK);
								} else {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
								}
							} else if (actor instanceof ExerciseButton) {
								if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.PARENTS_LOCK);
								} else {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
								}
							}
						}
					}
					if (lockStates.get(courseIndex - 1) == LockUtils.LockState.PARENTS_LOCK) {
						setStageState(getName(), ClassEntryButton.ClassButtonState.PARENTS_LOCK);
					} else {
						setStageState(getName(), ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_LOCK);
					}
				}

			} else {
				setStageState(getName(), ClassEntryButton.ClassButtonState.UNBUY);

				// Unpaid classes open their first freeCh course buttons. With freeCh 2 and 4
				// items, i = 0 and 1 open. The exercise button opens only when items.length-1 <
				// freeCh, and here 3 < 2 is false.
				int freeCh = info.getFree_ch();
				if (freeCh > 0) {
					for (int i = 0; i < items.length; i++) {
						Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
						if (actor != null) {
							if (actor instanceof CourseButton) {
								if (i < freeCh) {
									if (file.exists()) {

										if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
										} else {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
										}

									} else {
										((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
									}
								} else {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBUY);
								}
							} else if (actor instanceof ExerciseButton) {
								if (items.length - 1 < freeCh) {
									if (file.exists()) {

										if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
											((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
										} else {
											((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
										}

									} else {
										((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
									}
								} else {
									((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBUY);
								}

							}
						}
					}
				} else {
					for (int i = 0; i < items.length; i++) {
						Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
						if (actor != null) {
							if (actor instanceof CourseButton) {
								// Without free chapters, only the first item of course 1 stays
								// open; everything else is UNBUY.
								if (1 == courseIndex && i == 0) {
									if (file.exists()) {
										if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
										} else {
											((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
										}
									} else {
										((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
									}
								} else {
									((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBUY);
								}
							} else if (actor instanceof ExerciseButton) {
								((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBUY);
							}
						}
					}
				}

			}
		}
        // Same phone override as refreshStates, but only this group's own login config entry is
        // read.
        int phoneChapterId = -1;
        if (UserInfo.get() != null && !UserInfo.get().getPhone().startsWith("1") &&
                ClassCache.getInstance().getLoginConfigs().containsKey(getName())) {
            if (ClassCache.getInstance().getLoginConfigs().get(getName()) != null) {
                String chId = ClassCache.getInstance().getLoginConfigs().get(getName()).get("chId");
                if (chId != null && chId.length() == 3) {
                    phoneChapterId = Integer.parseInt(chId.substring(2));
                }
            }
        }

        if (-1 != phoneChapterId && UserInfo.get() != null && (UserInfo.get().getPhone().startsWith("8") || UserInfo.get().getPhone().startsWith("4"))) {
            if (UserInfo.get().getPhone().startsWith("8")) {
                for (int i = 0; i < items.length; i++) {
                    Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
                    if (actor != null) {
                        if (actor instanceof CourseButton) {
                            if ((i + 1) * 3 >= phoneChapterId) {
                                ((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.TOURIST);
                            }
                        } else if (actor instanceof ExerciseButton) {
                            if (items.length * 3 >= phoneChapterId) {
                                ((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.TOURIST);
                            }
                        }
                    }
                }
            } else if (UserInfo.get().getPhone().startsWith("4")) {
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel()) || "xiaomico".equalsIgnoreCase(Platform.get().getAppManager().getChannel())) {
                    return;
                }
                StringBuilder chIndex = new StringBuilder();
                // Builds the next class id from this group's name. For example, l00np007 gives
                // l00np008.
                chIndex.append(getName(), 0, getName().length() - 3);
                int chId = Integer.parseInt(getName().substring(getName().length() - 3)) + 1;
                chIndex.append(chId < 10 ? "00" : chId < 100 ? "0" : "").append(chId);
                ClassResult.ClassInfo nextChClassInfo = ClassCache.getInstance().getClassMap(ClassCache.ClassType.PINYIN).get(chIndex.toString());
                if (null == nextChClassInfo || 1 != nextChClassInfo.getIs_pay()) {
                    for (int i = 0; i < items.length; i++) {
                        Actor actor = findActor(buildClassId(ClassCache.ClassType.PINYIN, items[i].index));
                        if (actor != null) {
                            if (actor instanceof CourseButton) {
                                if ((i + 1) * 3 >= phoneChapterId) {
                                    ((CourseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBOUND_PHONE);
                                }
                            } else if (actor instanceof ExerciseButton) {
                                if (items.length * 3 >= phoneChapterId) {
                                    ((ExerciseButton) actor).setState(ClassEntryButton.ClassButtonState.UNBOUND_PHONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


	/**
	 * Downloads straight away on Wi-Fi or when the data reminder is off. Otherwise it asks first.
	 * The cancel runnable only removes the popup.
	 */
	void startDownload() {
		if (Platform.get().getAppManager().isWifi() || !PreferenceStore.isFlowRemindEnabled()) {
			downloadClass(ClassCache.getInstance().getClassMap(classType).get(getName()));
		} else {
			final TipsPopup popup = new TipsPopup();
			popup.setMessage("当前Wifi不可用，继续下载将消耗流量")
					.disposeAfterHide()
					.show(((BaseStage) getStage()), new Runnable() {
						@Override
						public void run() {
							downloadClass(ClassCache.getInstance().getClassMap(classType).get(getName()));
						}
					}, new Runnable() {
						@Override
						public void run() {
							popup.remove();
						}
					});
		}
	}

	/**
	 * Cancels any previous download and shows an empty bar, then fetches either the .dex alone or
	 * the full archive.
	 */
	private void downloadClass(final ClassResult.ClassInfo info) {
		cancelDownload();
		extracting = false;
		progressBar.setProgress(0);
		progressBar.setVisible(true);
        boolean doneDex = false;
        // Downloads only the .dex when the archive is current (zip_update not 1) and dex_update is
        // 1. Every other combination downloads the full archive.
        if (info.getZip_update() != 1) {
            if (info.getDex_update() == 1) {
                doneDex = true;
            }
        }
        String url;
        if (doneDex) {
            url = info.getDex_url();
        } else {
            url = info.getZip_url();
        }
        File target;
        if (doneDex) {
            // Saved in the cache folder under this group's name, as the MD5 hex of the URL plus
            // .dex or .zip, so the same URL always maps to the same file.
            target = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".dex");
        } else
            target = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(url) + ".zip");
        final File targetFile = target;
        final boolean fDoneDex = doneDex;
        downloadCall = NetAction.downloadRange(url, target, new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, final File downloaded) {
                // Results from an older or cancelled call do not match downloadCall and are
                // dropped.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    if (fDoneDex) {
                        // The .dex or .dll is moved to its final place. If the folder cannot be
                        // created or the rename fails, the flag stays set and the bar is not
                        // hidden.
                        File targetFile2 = new File(2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll" : classesDir + getName() + File.separator + getName() + ".dex");
                        if (targetFile2.getParentFile().exists() || targetFile2.getParentFile().mkdirs()) {
                            if (targetFile.renameTo(targetFile2)) {
                                // Clears the dex flag and persists it, then refreshes on the
                                // render thread, since this callback may arrive on another thread.
                                info.setDex_update(0);
                                ClassCache.getInstance().saveClassInfo(classType, info.getClass_id(), false);
                                NetAction.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisible(false);
                                        refreshStates();
                                    }
                                });
                            }
                        }
                    } else {
                        // A full archive goes on to be unzipped. The bar stays visible and
                        // switches to the extraction text.
                        extractDownload(downloaded, getName(), info);
                    }
                }
            }

            @Override
            public void fail(Call call, final String msg) {
                // A null or empty message is replaced with a generic download-failure text.
                if (call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisible(false);
                            Stage stage = getStage();
                            String msgStr = msg;
                            if (msgStr == null || msgStr.length() == 0) {
                                msgStr = "下载失败";
                            }
                            Toast2.show(stage, msgStr);
                        }
                    });
                }
            }

            @Override
            public void cancelled(Call call) {
                // Also accepts a null downloadCall, because cancelDownload clears the field before
                // this callback runs.
                if (downloadCall == null || call.equals(downloadCall)) {
                    downloadCall = null;
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisible(false);
                            Toast2.show(getStage(), "取消下载！");
                        }
                    });
                }
            }

            @Override
            public void onDownloading(Call call, final float progress) {
                // Progress is forwarded only for the current call and applied on the render
                // thread.
                if (call.equals(downloadCall)) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(progress);
                        }
                    });
                }
            }
        }, LessonResourceFactory.createResource(getStage(), info, classType));
    }

	/**
	 * Shows the bar on every update, so progress still appears if the bar was hidden in between.
	 */
	void updateDownloadProgress(float progress) {
		progressBar.setVisible(true);
		progressBar.setProgress(progress);
	}

	/**
	 * Sets extracting first, which blocks taps and switches the label text, and then unzips into
	 * the class folder.
	 */
	private void extractDownload(final File targetFile, final String name, final ClassResult.ClassInfo info) {

		extracting = true;
        // Runtime-version-2 classes unpack into the separate subfolder, chosen from the classInfo
        // field rather than from info.
        String targetPath = 2 == ClassCache.getRuntimeVersion(classInfo) ? classesDir + "unity" + File.separator + name : classesDir + name;
        ZipUtils.unzip(targetFile, new File(targetPath), true, new ZipUtils.ProgressCallback() {

            @Override
            public void onComplete() {
                // Both update flags are cleared, so the next refresh sees the class as current.
                info.setZip_update(0);
                info.setDex_update(0);
                // The UI reset and refresh are posted to the render thread. The flag save and file
                // cleanup below run in the unzip callback itself.
                NetAction.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        extracting = false;
                        progressBar.setVisible(false);
                        refreshStates();
                    }
                });
                ClassCache.getInstance().saveClassInfo(classType, name, false);
                // Deletes the archive and then its cache folder. Only the extracted class folder
                // is kept.
                ZipUtils.deleteTarget(targetFile);
                ZipUtils.deleteTarget(targetFile.getParentFile());
            }

            @Override
            public void onProgress(final float progress) {
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress(progress);
                    }
                });
            }

            // On failure the UI is reset, but the update flags are left set. The cache folder with
            // the archive is deleted, so a retry downloads it again.
            @Override
            public void onError(String msg) {
                NetAction.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        extracting = false;
                        progressBar.setVisible(false);
                    }
                });
                ZipUtils.deleteTarget(targetFile.getParentFile());
            }
        });
    }

    /**
     * 练习
     */
    static class ExerciseButton extends Group {
        /**
         * Starts as NOT_CAN_DOWNLOAD until a refresh applies a real state.
         */
        ClassEntryButton.ClassButtonState state = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
        /**
         * A fixed grey tint for locked or not-yet-downloaded exercises.
         */
        private static final Color lockedColor = new Color(0x9C9C9CFF);

        /**
         * Icons are layered in order, with each overlay pinned to the bottom-right corner.
         * setState shows at most one overlay at a time.
         */
        public ExerciseButton(TextureAtlas atlas) {
            TextureImage exercises = new TextureImage("classes/pinyin/imgs/ic_fuxi.png");
            setSize(exercises.getWidth(), exercises.getHeight());
            exercises.setName("exercises");
            addActor(exercises);

            TextureImage exercisesBuy = new TextureImage("classes/common/imgs/ic_lock_big.png");
            exercisesBuy.setName("exercisesBuy");
            exercisesBuy.setPosition(getWidth() - exercisesBuy.getWidth(), 0);
            addActor(exercisesBuy);

            TextureImage download = new TextureImage("classes/common/imgs/ic_download_big.png");
            download.setName("download");
            download.setPosition(getWidth() - download.getWidth(), 0);
            addActor(download);


            TextureImage dui = new TextureImage("classes/common/imgs/ic_dui_big.png");
            dui.setName("studyOk");
            dui.setPosition(getWidth() - dui.getWidth(), 0);
            addActor(dui);

            TextureImage parentsLock = new TextureImage("classes/common/imgs/ic_parents_big.png");
            parentsLock.setName("parentsLock");
            parentsLock.setPosition(getWidth() - parentsLock.getWidth(), 0);
            addActor(parentsLock);

            // Applies the default state, so the icon starts grey with no overlay.
            setState(state);
        }

		public ClassEntryButton.ClassButtonState getState() {
            return state;
        }

		/**
		 * Resets the tint to white and hides every overlay, then shows the one the state calls
		 * for. LATEST keeps the plain white icon.
		 */
		public void setState(ClassEntryButton.ClassButtonState state) {
			this.state = state;
			Actor exercisesActor = findActor("exercises");
			Actor exercisesBuyActor = findActor("exercisesBuy");
			Actor exercisesDownloadActor = findActor("download");
			Actor exercisesStudyOkActor = findActor("studyOk");
			Actor parentsLockActor = findActor("parentsLock");
			// Skips everything if any named child is missing, although the stored state is still
			// updated.
			if (exercisesActor != null && exercisesBuyActor != null && exercisesDownloadActor != null && exercisesStudyOkActor != null && parentsLockActor != null) {
				exercisesActor.setColor(Color.WHITE);
				exercisesBuyActor.setVisible(false);
				exercisesDownloadActor.setVisible(false);
				exercisesStudyOkActor.setVisible(false);
				parentsLockActor.setVisible(false);
				switch (state) {
					case UNBUY:
					case UNBOUND_PHONE:
					case TOURIST:
						exercisesActor.setColor(lockedColor);
						exercisesBuyActor.setVisible(true);
						break;
					case NOT_CAN_DOWNLOAD:
						exercisesActor.setColor(lockedColor);
						break;
					case BUY_UNDOWNLOAD_LOCK:
						exercisesActor.setColor(lockedColor);
						exercisesBuyActor.setVisible(false);
						break;
					case BUY_UNDOWNLOAD_UNLOCK:
					case BUY_DOWNLOAD_UNLOCK_NOLATEST:
						exercisesActor.setColor(lockedColor);
						exercisesBuyActor.setVisible(false);
						exercisesDownloadActor.setVisible(true);
						break;
					case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
						exercisesBuyActor.setVisible(false);
						exercisesStudyOkActor.setVisible(true);
						break;
					case PARENTS_LOCK:
						exercisesActor.setColor(lockedColor);
						exercisesBuyActor.setVisible(false);
						parentsLockActor.setVisible(true);
					default:
						break;
				}
			}
		}

	}
	/**
	 * A course button: a pinyin image from the atlas with the same overlay icons as the exercise
	 * button.
	 */
	static class CourseButton extends Group {
		ClassEntryButton.ClassButtonState state = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
        private static final Color lockedColor = new Color(0x9C9C9CFF);
        /**
         * The label written three times. The voice loop builds the clip path music/py/svo_ + key +
         * .mp3 from it.
         */
        private String key;

        public CourseButton(TextureAtlas atlas, String key) {
            // The atlas region is found with the original label, while the stored key is the
            // tripled one. For example, "a" is stored as "aaa".
            this.key = key + key + key;
            // The atlas parameter is not used; the atlas is always loaded from py.atlas.
            TextureImage pinyin = new TextureImage(((TextureAtlas) AssetLoader.getInstance().load("classes/pinyin/imgs/py.atlas")).findRegion(key));
            pinyin.setName("pinyin");
            setSize(pinyin.getWidth(), pinyin.getHeight());
            pinyin.setPosition((getWidth() - pinyin.getWidth()) / 2, 0);
            pinyin.setOrigin(Align.center);
            addActor(pinyin);

            TextureImage buy = new TextureImage("classes/common/imgs/ic_lock_big.png");
            buy.setName("buy");
            buy.setPosition(getWidth() - buy.getWidth(), 0);
            addActor(buy);

            TextureImage download = new TextureImage("classes/common/imgs/ic_download_big.png");
            download.setName("download");
            download.setPosition(getWidth() - download.getWidth(), 0);
            addActor(download);

            TextureImage dui = new TextureImage("classes/common/imgs/ic_dui_big.png");
            dui.setName("studyOk");
            dui.setPosition(getWidth() - dui.getWidth(), 0);
            addActor(dui);

            TextureImage parentsLock = new TextureImage("classes/common/imgs/ic_parents_big.png");
            parentsLock.setName("parentsLock");
            parentsLock.setPosition(getWidth() - parentsLock.getWidth(), 0);
            addActor(parentsLock);
            setState(state);
        }

        public String getKey() {
            return key;
        }

        /**
         * Tinting the group also tints every child, overlays included.
         */
        @Override
        public void setColor(Color color) {
            super.setColor(color);
            for (Actor actor : getChildren()) {
                actor.setColor(color);
            }
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
        }

		public ClassEntryButton.ClassButtonState getState() {
            return state;
        }

		/**
		 * Same scheme as ExerciseButton.setState. If a named child is missing, it returns early
		 * after storing the state.
		 */
		public void setState(ClassEntryButton.ClassButtonState state) {
			this.state = state;
			Actor pinyinActor = findActor("pinyin");
			Actor buyActor = findActor("buy");
			Actor downloadActor = findActor("download");
			Actor studyOkActor = findActor("studyOk");
			Actor parentsLockActor = findActor("parentsLock");
			if (buyActor == null || downloadActor == null || studyOkActor == null || parentsLockActor == null || pinyinActor == null) {
				return;
			}
			buyActor.setVisible(false);
			downloadActor.setVisible(false);
			studyOkActor.setVisible(false);
			parentsLockActor.setVisible(false);
			pinyinActor.setColor(Color.WHITE);
			switch (state) {
				case UNBOUND_PHONE:
				case TOURIST:
				case UNBUY:
					pinyinActor.setColor(lockedColor);
					buyActor.setVisible(true);
					break;
				case NOT_CAN_DOWNLOAD:
					pinyinActor.setColor(lockedColor);
					buyActor.setVisible(false);
					break;
				case BUY_UNDOWNLOAD_LOCK:
					pinyinActor.setColor(lockedColor);
					buyActor.setVisible(false);
					break;
				case PARENTS_LOCK:
					pinyinActor.setColor(lockedColor);
					buyActor.setVisible(false);
					parentsLockActor.setVisible(true);
					break;
				case BUY_UNDOWNLOAD_UNLOCK:
				case BUY_DOWNLOAD_UNLOCK_NOLATEST:
					pinyinActor.setColor(lockedColor);
					buyActor.setVisible(false);
					downloadActor.setVisible(true);
					break;
				case BUY_DOWNLOAD_UNLOCK_STUDY_OK_LATEST:
					buyActor.setVisible(false);
					studyOkActor.setVisible(true);
					break;
				default:
					break;
			}
		}

	}

}
