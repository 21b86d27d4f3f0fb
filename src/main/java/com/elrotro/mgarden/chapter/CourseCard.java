/*
 * Drives one lesson card in the course list: a Spine animation, a number label and a rating bar
 * whose look is chosen by a CourseState. refresh decides that state from the lesson's ClassInfo,
 * the player's progress map and whether the lesson's dex file exists on disk, then setState
 * restyles the card. Taps act on the current state: they shake locked cards, ask to buy, open a
 * CourseDownloadView, or start the lesson. A long press on a downloaded card deletes its files and
 * moves it back to an undownloaded state. Every frame, act keeps the label pinned to the
 * skeleton's "num" bone.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Bone;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.parent.PasswordDialog;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.ui.widget.ConfirmDialog;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.ads.GameSettings;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.SegmentedProgressBar;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

public class CourseCard extends Group implements Disposable {
	private SkeletonGroup animation;
	private NumberLabel icon;
	private Bone numBone;
	/**
	 * Static, so it is shared by every card: a spoken prompt is only started when the stage no
	 * longer holds the last prompt from any card, which keeps rapid taps from stacking voices.
	 */
	private static Music voiceMusic;
	private float offsetX, offsetY;
	/**
	 * Lesson files live in a folder named after the card (getName()) under this root, with the dex
	 * at <name>/<name>.dex.
	 */
	private static final String classesDir = AppPaths.getInstance().getConfig().getRootDir() + "classes" + File.separator;
	private static final Color lockedColor = new Color(0x9C9C9CFF);
	private ClassType userData;
	SegmentedProgressBar ratingBar;

	/**
	 * Runs onOk straight away unless both parent-password preferences are on; with no stored value
	 * the defaults (true and 1) make the dialog appear, and the dialog is then given onOk to run.
	 */
	private void runAfterPasswordCheck(final Runnable onOk) {

		if (PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true) &&
				1 == PreferenceStore.getInstance().settingsPrefs.getInteger("PARENT_PASSWORD_STATUS", 1)) {

			Window.WindowStyle windowStyle = new Window.WindowStyle();
			windowStyle.titleFont = new NativeFont();

			PasswordDialog passwordDlg = new PasswordDialog("", windowStyle, onOk);
			passwordDlg.show((BaseStage) getStage());
		} else {
			onOk.run();
		}
	}

	private void addGestureListener() {
		addListener(new ActorGestureListener() {
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				// Only the three downloaded states can be deleted; for the others the long press
				// is not consumed.
				if (state == CourseState.BUY_DOWNLOAD_UNLOCK_LATEST
						|| state == CourseState.BUY_DOWNLOAD_LOCK
						|| state == CourseState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
					TipDialog tip = new TipDialog();
					tip.setMessage("是否删除该课程？")
							.setDisposeOnHide()
							.show((BaseStage) CourseCard.this.getStage(), new Runnable() {

								@Override
								public void run() {
									File dexOrDownloadDir = new File(classesDir + getName());
									if (dexOrDownloadDir.exists() && dexOrDownloadDir.isDirectory()) {
										ZipUtils.deleteFile(dexOrDownloadDir);
										// Unlocked cards go back to BUY_UNDOWNLOAD_UNLOCK and the
										// locked one to BUY_UNDOWNLOAD_LOCK, so the lock status
										// survives deletion.
										if (getState() == CourseState.BUY_DOWNLOAD_UNLOCK_LATEST || state == CourseState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
											setState(CourseState.BUY_UNDOWNLOAD_UNLOCK);
										} else {
											setState(CourseState.BUY_UNDOWNLOAD_LOCK);
										}
										ClassResult.ClassInfo info = (ClassResult.ClassInfo) ClassManager.getInstance().getLessonInfos(userData).get(getName());
										// Both update flags are set to 1 and saved, so the next
										// download fetches the full zip rather than only the dex.
										info.setDex_update(1);
										info.setZip_update(1);
										ClassManager.getInstance().saveLesson(userData, getName());
									}
								}
							}, null);
					return true;
				}
				return false;
			}

			@Override
			public void tap(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int count, int button) {
				final BaseStage stage = (BaseStage) getStage();
				// On a LessonScreen, a false result from checkNeedUpdate swallows the tap before
				// any state handling.
				if (stage != null && stage instanceof LessonScreen && !((LessonScreen) stage).checkNeedUpdate()) {
					return;
				}
				switch (state) {
				case NOT_CAN_DOWNLOAD:
					// The shake is -8, +16, -8 degrees, so each pass ends at the starting angle;
					// adding it only when no action is running keeps repeated taps from stacking
					// rotations.
					if (getActions().size < 1) {
						addAction(Actions.repeat(3,
								Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
					}
					if (!stage.getMusic().contains(voiceMusic, true)) {
						voiceMusic = stage.playMusic("music/voice/lvo_lock.mp3", false, 1, 0);
					}
					break;
				case BUY_UNDOWNLOAD_LOCK:
					if (getActions().size < 1) {
						addAction(Actions.repeat(3,
								Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
					}
					if (!stage.getMusic().contains(voiceMusic, true)) {
						voiceMusic = stage.playMusic("music/voice/lvo_lock_4.mp3", false, 1, 0);
					}
					break;
				case UNBUY:
					if (getActions().size < 1) {
						addAction(Actions.repeat(3,
								Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
					}
					if (!stage.getMusic().contains(voiceMusic, true)) {
						voiceMusic = stage.playMusic("music/voice/lvo_unpay.mp3", false, 1, 0);
					}
					TipDialog tip = new TipDialog();
					tip.setMessage("是否购买课程？").setDisposeOnHide().show((BaseStage) getStage(), new Runnable() {

						@Override
						public void run() {
							// Buying goes through the parent password check first; once it passes,
							// the stage is silenced and the event is reported.
							runAfterPasswordCheck(new Runnable() {

								@Override
								public void run() {
									stage.setSilenced(true);
									AppPaths.getInstance().getConfig().reportEvent(Gdx.app, "1");
								}

							});
						}
					}, null);
					break;
				case BUY_UNDOWNLOAD_UNLOCK:
				case BUY_DOWNLOAD_UNLOCK_NOLATEST: {
					int spaceMb = AppPaths.getInstance().getConfig().getFreeSpaceMb();
					// Below 100 MB free the download is refused with a voice prompt, a dialog and
					// a shake; at exactly 100 MB it goes ahead.
					if (spaceMb < 100) {
						if (!stage.getMusic().contains(voiceMusic, true)) {
							voiceMusic = stage.playMusic("music/voice/lvo_space_lack.mp3", false, 1, 0);
						}
						new ConfirmDialog((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
							public void run() {
							};
						});
						addAction(Actions.repeat(3,
								Actions.sequence(Actions.rotateBy(-8, 0.03f), Actions.rotateBy(16, 0.06f), Actions.rotateBy(-8, 0.03f))));
						break;
					}
					// The view attaches itself to this card's parent and starts the download from
					// its own constructor, so nothing more is needed here.
					new CourseDownloadView(userData, CourseCard.this);
					break;
				}
				case BUY_DOWNLOAD_UNLOCK_LATEST: {
					// The lesson starts only after the "idle" animation completes: the card's
					// position in the screen's cards list is stored as the current play index,
					// then the stage is silenced.
					animation.playAnimation("idle", false, new Runnable() {
						public void run() {
							int playIndex = ((LessonScreen) getStage()).cards.indexOf(CourseCard.this, true);
							GameSettings.getInstance().setCurrentPlay(userData, playIndex);
							animation.playAnimation("idle3", false);
							stage.setSilenced(true);

							try {
								// "01" + type id padded to three digits + last three characters of the class name + 13
								com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
								// For example, id 7 with a name ending in "012" gives "01" + "00"
								// + "7" + "012" + "13" = "0100701213"; ids of 100 or more get no
								// padding.
								builder.append("01").append(userData.id < 10 ? "00" : (userData.id < 100 ? "0" : "")).append(userData.id)
										.append(getName().substring(getName().length() - 3)).append(13);
								UserActionReporter.reportAction(builder.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}

							AppPaths.getInstance().getConfig().markDownloaded(getName());
						}
					});
					break;
				}
				default:
					break;
				}
			}
		});
	}

	/**
	 * The label shows index using frames from the atlas named by trios, in format fmt. offsetX and
	 * offsetY shift it from the "num" bone in act. The card begins as UNBUY until refresh is
	 * called.
	 */
	public CourseCard(SkeletonGroup animation, int index, String fmt, String trios, float offsetY, float offsetX, float scale) {
		this.animation = animation;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		setSize(animation.getWidth(), animation.getHeight());
		icon = new NumberLabel((TextureAtlas) AssetLoader.getInstance().get(trios), index, fmt);
		icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);
		// May be null when the skeleton has no "num" bone; act then leaves the label where it was
		// placed here.
		numBone = animation.getSkeleton().getSkeleton().findBone("num");
		addActor(animation);
		addActor(icon);
		setScale(scale);
		// Centring the origin makes both the scale above and the tap shake work around the card's
		// middle.
		setOrigin(Align.center);
		addGestureListener();
		ratingBar = new SegmentedProgressBar((Texture) AssetLoader.getInstance().get("main/imgs/rating_bar_null.png"),
				(Texture) AssetLoader.getInstance().get("main/imgs/rating_bar_full.png"));
		ratingBar.setX((getWidth() - ratingBar.getWidth()) / 2);
		addActor(ratingBar);
		setState(CourseState.UNBUY);
	}

	private CourseState state;

	public void setIconFrame(int index) {
		if (icon != null) {
			icon.setNumber(index);
			// Here the centring offsets are multiplied by the card's scale, unlike in the
			// constructor.
			icon.setPosition(getScaleX() * (getWidth() - icon.getWidth()) / 2, getScaleY() * (getHeight() - icon.getHeight()) / 2);
		}
	}

	public CourseState getState() {
		return state;
	}

	/**
	 * Visibility and colours are reset before the switch, so each state starts from the same
	 * white, hidden baseline and only turns on what it needs.
	 */
	public void setState(CourseState state) {
		this.state = state;
		ratingBar.setVisible(false);
		animation.getSkeleton().setColor(Color.WHITE);
		icon.setColor(Color.WHITE);
		icon.setVisible(false);
		switch (state) {
		case NOT_CAN_DOWNLOAD:
			animation.playAnimation("idle2", false);
			break;
		case BUY_DOWNLOAD_UNLOCK_LATEST:
			animation.playAnimation("idle3", false);
			icon.setVisible(true);
			ratingBar.setVisible(true);
			break;
		case BUY_DOWNLOAD_LOCK:
			// BUY_DOWNLOAD_LOCK shows a greyed label, then falls through to share the "idle6"
			// animation with BUY_UNDOWNLOAD_LOCK.
			icon.setColor(lockedColor);
			icon.setVisible(true);
		case BUY_UNDOWNLOAD_LOCK:
			animation.playAnimation("idle6", false);
			break;
		case BUY_UNDOWNLOAD_UNLOCK:
		case BUY_DOWNLOAD_UNLOCK_NOLATEST:
			ratingBar.setVisible(true);
			animation.playAnimation("idle3", false);
			animation.getSkeleton().setColor(lockedColor);
			icon.setColor(lockedColor);
			icon.setVisible(true);
			break;
		case UNBUY:
			animation.playAnimation("idle5", false);
			animation.getSkeleton().setColor(lockedColor);
			break;
		default:
			break;
		}
	}

	public void setUserData(ClassType userData) {
	}

	/**
	 * State is chosen in this order. With no ClassInfo or an empty zip URL, the card is
	 * NOT_CAN_DOWNLOAD. If unpaid, it is UNBUY. A paid lesson beyond the unlock limit is
	 * BUY_UNDOWNLOAD_LOCK. Otherwise the dex file and the update flags pick between the three
	 * unlocked states.
	 */
	public void refresh(ClassType userData, Map<String, List<Map<String, String>>> progress, int currentLessonIndex) {
		this.userData = userData;
		ClassManager cm = ClassManager.getInstance();
		ClassResult.ClassInfo info = (ClassResult.ClassInfo) cm.getLessonInfos(userData).get(getName());
		if (info != null) {
			try {

				// An unpaid lesson is marked paid in memory when the GameApplication's
				// loaded-files list holds the card name in upper case.
				if (1 != info.getIs_pay() && Gdx.app != null) {
					ApplicationListener listener = Gdx.app.getApplicationListener();
					if (listener != null && listener instanceof GameApplication) {
						if (((GameApplication) listener).getLoadedFiles().contains((getName() + "").toUpperCase())) {
							info.setIs_pay(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (progress != null) {
			List<Map<String, String>> maps = progress.get("cls");
			if (maps != null) {
				for (Map<String, String> map : maps) {
					if (map.get("u_cls_id").equalsIgnoreCase(getName())) {
						String status = map.get("u_cls_current_total_exp");
						if (status != null) {
							// Experience is scaled against 3200, so a stored "1600" fills half the
							// bar.
							ratingBar.setProgress(Integer.parseInt(status) / 3200.f);
						}
						break;
					}
				}
			}
		}

		if (info == null || info.getZip_url() == null || info.getZip_url().length() == 0) {
			setState(CourseState.NOT_CAN_DOWNLOAD);
		} else {
			File dexOrDownloadDir = new File(classesDir + getName() + "/" + getName() + ".dex");
			// The lesson number is read from the name's characters from index 5 on; a name whose
			// tail is "04" gives 4.
			int index = Integer.parseInt(getName().substring(5));
			if (1 == info.getIs_pay()) {
				// Lessons up to one past the current lesson are unlocked: with currentLessonIndex
				// 3, lessons 1 to 4 are open and lesson 5 is locked.
				if ((currentLessonIndex == 0 && 1 == index) || index <= currentLessonIndex + 1) {
					if (dexOrDownloadDir.exists()) {
						// The dex exists, but if either update flag is non-zero the card becomes
						// NOLATEST, and a tap downloads again.
						if (info.getZip_update() == 0 && info.getDex_update() == 0) {
							setState(CourseState.BUY_DOWNLOAD_UNLOCK_LATEST);
						} else {
							setState(CourseState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
						}
					} else {
						setState(CourseState.BUY_UNDOWNLOAD_UNLOCK);
					}
				} else {
					setState(CourseState.BUY_UNDOWNLOAD_LOCK);
				}
			} else {
				setState(CourseState.UNBUY);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (numBone == null) return;
		// The bone's scale, rotation and local position are copied each frame, so the number
		// follows the skeleton animation; the position is centred horizontally on the card.
		icon.setScale(numBone.getScaleX(), numBone.getScaleY());
		icon.setRotation(numBone.getRotation());
		icon.setPosition(numBone.getX() + getWidth() / 2 + offsetX, numBone.getY() + offsetY, Align.center);
	}

	@Override
	public void dispose() {
		// Removes all child actors and listeners from the group.
		clear();
	}

	public enum CourseState {
		NOT_CAN_DOWNLOAD, BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_UNLOCK, BUY_UNDOWNLOAD_LOCK, BUY_DOWNLOAD_LOCK, UNBUY, BUY_DOWNLOAD_UNLOCK_NOLATEST
	}
}
