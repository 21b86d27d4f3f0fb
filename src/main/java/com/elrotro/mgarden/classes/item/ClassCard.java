/*
 * A scene2d card actor that shows one class's cover and works out, from its class info and the
 * files on disk, whether the class can be launched, downloaded, updated or is locked. Adding the
 * card to a stage builds its children (default cover, progress bar with label, download icon) and
 * runs refreshState. refreshState maps engine type, local file presence and the update flags to a
 * ClassButtonState, and setState then tints the cover and attaches one gesture listener. A tap
 * launches the class, starts or cancels a download, or shakes the card; a finished download either
 * moves a dex into place or unzips a package, and posts back to hide the progress bar and
 * recompute state. Removing a staged card from its stage disposes it, which cancels its network
 * calls.
 */
package com.elrotro.mgarden.classes.item;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.pinyin.LayeredImage;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LoginAdManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.login2.LoginGame;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

/**
 * Children are sized from getWidth and getHeight inside setStage, so the caller must set the
 * card's size before adding it to a stage.
 */
public class ClassCard extends Group implements Disposable {

	private ClassResult.ClassInfo classInfo;

	private NativeFont font;
	private TextureRegion[] frames;
	private ActorGestureListener gestureListener;
	/**
	 * In-flight cover image request; it is cleared when the matching call succeeds and cancelled
	 * in dispose.
	 */
	private Call coverCall;
	/**
	 * Non-null while a class download is in flight. Listener callbacks compare their call against
	 * it so a cancelled or replaced call is ignored, and a tap while it is set cancels the
	 * download.
	 */
	private Call downloadCall;

	/**
	 * Set by dispose and checked on both the image executor and the posted runnables, so a late
	 * cover load neither creates a texture nor updates the label after teardown.
	 */
	private boolean disposed;
	/**
	 * Covers are cached here as cover/<md5 of the cover URL>.
	 */
	private static String experienceDir = Platform.get().getAppManager().getAbsPath() + "ExperienceArea" + File.separator;
	/**
	 * Installed classes live under <name>/ for most runtimes and under unity/<name>/ when
	 * ClassCache reports runtime version 2.
	 */
	private static final String classesDir = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;

	private LayeredImage progressBar;
	private NativeLabel progressLabel;
	/**
	 * Stays NOT_CAN_DOWNLOAD until refreshState runs from setStage.
	 */
	private ClassEntryButton.ClassButtonState state = ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD;
	/**
	 * Only ever EA in this class; passed to ClassCache and to the launch calls as the cache area.
	 */
	private ClassCache.ClassType area = ClassCache.ClassType.EA;


	private TextureImage coverImage;
	private Actor downloadIcon;

	/**
	 * True from the start of extractPackage until its completion or error is posted; taps are
	 * ignored while it is set, and the progress label switches its prefix.
	 */
	private boolean extracting;
	/**
	 * Grey applied to the cover in every state other than BUY_DOWNLOAD_UNLOCK_LATEST.
	 */
	private static final Color lockedTint = new Color(0x9c9c9cff);
	/**
	 * Static and shared by all cards, so the music-list check stops a second lock or low-space
	 * clip from overlapping one already playing from any card.
	 */
	private static Music voice;
	/**
	 * Last segment of the package name; it is also set as the actor name, so getName() returns the
	 * same value.
	 */
	private String pkgName;
	/**
	 * Marks that setStage has built the children; it gates the reloads in setClassInfo and the
	 * dispose on removal.
	 */
	private boolean staged;


	/**
	 * Only stores references. frames needs at least two regions for the progress bar layers, and
	 * font is used by the progress label.
	 */
	public ClassCard(ClassResult.ClassInfo classInfo, NativeFont font, TextureRegion[] frames) {
		this.classInfo = classInfo;
		this.font = font;
		this.frames = frames;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A non-null stage means the card was added; null means it was removed.
		if (stage != null) {
			this.staged = true;

			coverImage = new TextureImage(AssetLoader.getInstance().getTexture("classes/ea/imgs/cover_default.png"));
			coverImage.setSize(getWidth(), getHeight());
			addActor(coverImage);
			// A centered origin makes the shake rotation pivot around the card's middle.
			setOrigin(Align.center);
			loadCover();

			initProgressBar();

			addActor(downloadIcon = new TextureImage("classes/common/imgs/ic_download_big.png"));
			// Bottom-right corner, hidden until setState decides whether the class still needs
			// downloading.
			downloadIcon.setPosition(getWidth() - downloadIcon.getWidth(), 0f);
			downloadIcon.setVisible(false);

			refreshState();
		} else {
			// Removal disposes only if children were ever built, so removing a card that was never
			// staged does nothing.
			if (this.staged) {
				dispose();
			}
		}
	}

	/**
	 * Before staging this only stores the info, which setStage picks up. After staging it reloads
	 * the cover (skipped when the same file is already shown) and recomputes the state.
	 */
	public void setClassInfo(ClassResult.ClassInfo classInfo) {
		this.classInfo = classInfo;
		if (this.staged) {
			loadCover();
			refreshState();
		}
	}

	/**
	 * Decision table for the button state. For example, a VIDEO class whose mp4 exists but has
	 * zip_update 1 and a non-null zip_url becomes BUY_DOWNLOAD_UNLOCK_NOLATEST. The same class
	 * with both flags 0 becomes LATEST, and with no mp4 it becomes BUY_UNDOWNLOAD_UNLOCK.
	 */
	private void refreshState() {
		if (classInfo != null) {
			setName(pkgName = ClassCache.getLastSegment(classInfo.getPkg_name()));
			// LINK classes need no local files; zip_url is the address later opened in the
			// browser.
			if ("LINK".equals(classInfo.getClassGameEngineType())) {
				if (classInfo.getZip_url() != null) {
					setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
				} else {
					setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
				}
			} else if ("VIDEO".equals(classInfo.getClassGameEngineType())) {
				// VIDEO counts as installed when classesDir/<name>/<name>.mp4 exists; unlike the
				// branch below, only a null zip_url rules out a download here.
				if (new File(classesDir + getName() + File.separator + getName() + ".mp4").exists()) {
					if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
						setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
					} else if (classInfo.getZip_url() != null) {
						setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
					} else {
						setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
					}
				} else if (classInfo.getZip_url() != null) {
					setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
				} else {
					setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
				}
			} else if ("LIBGDX".equals(classInfo.getClassGameEngineType()) || "U3D".equals(classInfo.getClassGameEngineType())) {
				String destPath;
				// Runtime version 2 installs a Unity dll under the unity subfolder; any other
				// version installs a dex.
				if (2 == ClassCache.getRuntimeVersion(classInfo)) {
					destPath = classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll";
				} else {
					destPath = classesDir + getName() + File.separator + getName() + ".dex";
				}
				if (new File(destPath).exists()) {
					// Both update flags at 0 means the installed copy is current; otherwise an
					// update needs a non-empty zip_url.
					if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
						setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
					} else {
						if (classInfo.getZip_url() != null && classInfo.getZip_url().length() != 0) {
							setState(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST);
						} else {
							setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
						}
					}
				} else {
					if (classInfo.getZip_url() != null && classInfo.getZip_url().length() != 0) {
						setState(ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK);
					} else {
						setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
					}
				}
			} else {
				// Unrecognized engine types cannot be opened or downloaded.
				setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
			}
		} else {
			setState(ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD);
		}
	}

	/**
	 * Records on an ExperienceScreen stage the launched class's name and engine type as pending,
	 * then calls requestLoginAds; on any other stage it does nothing.
	 */
	private void recordLaunch() {
		if (getStage() != null && getStage() instanceof ExperienceScreen) {
			((ExperienceScreen) getStage()).pendingLink = true;
			((ExperienceScreen) getStage()).pendingName = getName();
			((ExperienceScreen) getStage()).pendingTarget = classInfo.getClassGameEngineType();
			LoginAdManager.getInstance().requestLoginAds();
		}
	}

    /**
     * The cover is white and the download icon hidden only for LATEST. The listener is added on
     * the first call only and reads ClassCard.this.state when an event fires, so later state
     * changes take effect without re-registering.
     */
    private void setState(final ClassEntryButton.ClassButtonState state) {
        this.state = state;
        if (coverImage != null) {
            coverImage.setColor(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST == this.state ? Color.WHITE : lockedTint);
        }
        if (downloadIcon != null) {
            downloadIcon.setVisible(ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST != state);
        }

        if (gestureListener == null) {
			addListener(gestureListener = new ActorGestureListener() {
				@Override
				public boolean longPress(Actor actor, float x, float y) {
					if (classInfo != null) {
						if ((ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST ||
							ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) && !ClassCache.isLinkClass(classInfo)) {
							TipsPopup tips = new TipsPopup();
							tips.setMessage("是否删除该课程？").disposeAfterHide()
									.show(((BaseStage) getStage()), new Runnable() {
										@Override
										public void run() {
											File classDir = new File(2 == ClassCache.getRuntimeVersion
													(classInfo) ? classesDir + "unity" + File.separator + getName() :
													classesDir + getName());
											if (classDir.exists() && classDir.isDirectory()) {
												ZipUtils.deleteTarget(classDir);
												ClassResult.ClassInfo info = ClassCache.getInstance().getClassMap(area).get(getName());
												info.setDex_update(1);
												info.setZip_update(1);
												ClassCache.getInstance().saveClassInfo(area, getName(), true);
												refreshState();
											}
										}
									}, null);
						}
					}
					return true;
				}

				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					Stage stage = getStage();
					if (stage != null && stage instanceof ClassPage) {
						((ClassPage) stage).trackClassClick(getName(), "ch1");
					}
					if (getStage() != null && getStage() instanceof ExperienceScreen) {
						((ExperienceScreen) getStage()).blockTouchesBriefly();
					}
					// The three states that can be opened or downloaded; anything else falls
					// through to the locked branch below.
					if (ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK ||
							ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST ||
							ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
						if (getStage() instanceof ClassPage) {
							// Non-link, non-video classes must pass the page's isClassInfoReady
							// check before they can be launched or downloaded; otherwise the tap
							// does nothing.
							if (!ClassCache.isLinkClass(classInfo)
									&& !"VIDEO".equals(classInfo.getClassGameEngineType())
									&& !((ClassPage) getStage()).isClassInfoReady(classInfo)) return;
							if (ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST) {
								((ClassPage) getStage()).setPaused(true);
								if (ClassCache.isLinkClass(classInfo)) {
									// A URL with no query gets ?experience=1 appended; one that
									// already contains ? gets &experience=1.
									Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app,
											classInfo.getZip_url().contains("?") ? classInfo.getZip_url() +
													"&experience=1" : classInfo.getZip_url() + "?experience=1");
									recordLaunch();
								} else if ("VIDEO".equals(classInfo.getClassGameEngineType())) {
									// Video classes play the installed mp4 through the account
									// panel, in experience mode and with this class's id.
									AssetLoader.getInstance().load(R.window.sound.class);
									LoginGame.getInstance().accountPanel.switchClass(getName());

									LoginGame.getInstance().accountPanel.setCourseId(pkgName);
									LoginGame.getInstance().accountPanel.setExperience(true);
									LoginGame.getInstance().accountPanel
											.play(new File(classesDir + getName() + File.separator + getName() + ".mp4").getAbsolutePath());
									recordLaunch();
								} else {
									// Runtime version 2 goes to the Unity launcher; other versions
									// use startClass.
									if (2 == ClassCache.getRuntimeVersion(classInfo)) {
										Platform.get().getAppManager().startClassByUnity(getName(), -1, area);
									} else {
										Platform.get().getAppManager().startClass(getName(), -1, area);
									}
									recordLaunch();
								}
							} else if (ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_UNDOWNLOAD_UNLOCK ||
									ClassCard.this.state == ClassEntryButton.ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
								// A second tap during a download cancels it. The progress bar is
								// hidden at once, and any cancelled callback that follows is
								// handled in startDownload.
								if (downloadCall != null) { // downloading, cancel
									downloadCall.cancel();
									downloadCall = null;
									progressBar.setVisible(false);
								} else {
									if (extracting) { // extracting
										return;
									}

									// 空间不足 ---> 去清理空间提示

									long tCardSpaceViaM = Platform.get().getAppManager().getTCardSpaceViaM();
									// Too little free space: shake the card, play a voice clip and
									// show a notice instead of downloading.
									if (tCardSpaceViaM < 512) {
										// Each repeat rotates -8, +16, -8 degrees (net 0 over 0.12
										// s), so three repeats end at the starting angle after
										// 0.36 s; the size check avoids stacking a second shake.
										if (getActions().size < 1) {
											addAction(Actions.repeat(3, Actions.sequence(
													Actions.rotateBy(-8f, 0.03f),
													Actions.rotateBy(16f, 0.06f),
													Actions.rotateBy(-8f, 0.03f)
											)));
										}
										if (!((BaseStage) getStage()).getMusicList().contains(voice, true)) {
											voice = ((BaseStage) getStage()).playMusic("music/voice/lvo_space_lack.mp3", false, 1.0f, 0);
										}
										// The popup is only created when no actor named
										// CouponResultGroup is present, so repeated taps do not
										// stack popups; its callback does nothing.
										if (getStage().getRoot().findActor("CouponResultGroup") == null) {
											new CouponResultGroup(((BaseStage) getStage()), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
												@Override
												public void run() {

												}
											});
										}
										return;
									}

									// 流量提醒
									confirmDownload();
								}
							}
						}
					} else if (ClassEntryButton.ClassButtonState.NOT_CAN_DOWNLOAD == ClassCard.this.state) {
						// Locked cards give the same shake plus the lock voice clip and nothing
						// else.
						if (getActions().size < 1) {
							addAction((Actions.repeat(3, Actions.sequence(
									Actions.rotateBy(-8f, 0.03f),
									Actions.rotateBy(16f, 0.06f),
									Actions.rotateBy(-8f, 0.03f)
							))));
						}
						if (!((BaseStage) getStage()).getMusicList().contains(voice, true)) {
							voice = ((BaseStage) getStage()).playMusic("music/voice/lvo_lock.mp3", false, 1.0f, 0);
						}
					}
				}
			});
		}
	}

	/**
	 * When not on Wi-Fi and the data reminder is enabled, the popup's confirm starts the download
	 * and its cancel removes the popup; otherwise the download starts at once.
	 */
	private void confirmDownload() {
		if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
			final TipsPopup tips = new TipsPopup();
			tips.setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide()
					.show(((BaseStage) getStage()), new Runnable() {
						@Override
						public void run() {
							startDownload(classInfo);
						}
					}, new Runnable() {
						@Override
						public void run() {
							tips.remove();
						}
					});
		} else {
			startDownload(classInfo);
		}
	}

	/**
	 * Clearing downloadCall makes later success, fail and progress callbacks for that call be
	 * ignored; the cancelled handler still accepts a null field.
	 */
	public void cancelDownload() {
		if (downloadCall != null) {
			downloadCall.cancel();
			downloadCall = null;
		}
	}

	private void startDownload(final ClassResult.ClassInfo info) {
		// Only one download per card: any earlier call is cancelled and extraction state is reset
		// first.
		cancelDownload();
		extracting = false;
		progressBar.setProgress(0f);
		progressBar.setVisible(true);

		Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		// The dex-only download is chosen only when the dex needs updating and the zip does not.
		// For example, zip_update 0 and dex_update 1 fetch dex_url, while zip_update 1 and
		// dex_update 1 fetch zip_url. VIDEO ignores this and uses zip_url.
		final boolean dexMode = info.getZip_update() != 1 && info.getDex_update() == 1;
		String remoteUrl;
		if ("VIDEO".equals(classInfo.getClassGameEngineType()) || !dexMode) {
			remoteUrl = info.getZip_url();
		} else {
			remoteUrl = info.getDex_url();
		}

		final File target;
		// Videos are written straight to their final mp4 path. Dex and zip downloads go to a cache
		// folder named after the class, with an md5-of-URL file name so different URLs do not
		// collide.
		if ("VIDEO".equals(classInfo.getClassGameEngineType())) {
			target = new File(classesDir + getName() + File.separator + getName() + ".mp4");
		} else {
			if (dexMode) {
				target = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(remoteUrl) + ".dex");
			} else {
				target = new File(Platform.get().getAppManager().getCachePath() + getName() + File.separator + Md5Utils.md5Hex(remoteUrl) + ".zip");
			}
		}
		downloadCall = NetAction.downloadRange(remoteUrl, target, new NetAction.DownloadingListener() {
			@Override
			public void success(Call call, final File file) {
				// Stale calls are ignored; UI changes are posted through NetAction.postRunnable.
				if (call.equals(downloadCall)) {
					downloadCall = null;
					if ("VIDEO".equals(classInfo.getClassGameEngineType())) {
						info.setDex_update(0);
						info.setZip_update(0);
						// Both flags are cleared and saved before the posted refresh, so
						// refreshState finds the mp4 with flags 0 and reports LATEST.
						ClassCache.getInstance().saveClassInfo(area, pkgName, false);
						NetAction.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (progressBar != null) {
									progressBar.setVisible(false);
								}
								refreshState();
							}
						});
					} else {
						if (dexMode) {
							String destPath;
							if (2 == ClassCache.getRuntimeVersion(info)) {
								destPath = classesDir + "unity" + File.separator + getName() + File.separator + getName() + ".dll";
							} else {
								destPath = classesDir + getName() + File.separator + getName() + ".dex";
							}
							File destFile = new File(destPath);
							// The dex is renamed into its install path and only the dex flag is
							// cleared. If the folder cannot be created or the rename fails, no
							// flags are saved and no UI update is posted.
							if ((destFile.getParentFile().exists() || destFile.getParentFile().mkdirs()) && target.renameTo(destFile)) {
								info.setDex_update(0);
								ClassCache.getInstance().saveClassInfo(area, pkgName, false);
								NetAction.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (progressBar != null) {
											progressBar.setVisible(false);
										}
										refreshState();
									}
								});
							}
						} else {
							extractPackage(file, getName(), info);
						}
					}
				}
			}

			@Override
			public void fail(Call call, final String message) {
				if (call.equals(downloadCall)) {
					downloadCall = null;
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (progressBar != null) {
								progressBar.setVisible(false);
							}
							Stage stage = getStage();
							// Shows NetAction's message, or the default failure text when it is
							// null or empty.
							Toast2.show(stage, message == null || message.length() == 0 ? "下载失败" : message);
						}
					});
				}
			}

			@Override
			public void cancelled(Call call) {
				// Also accepts a null downloadCall, so a cancel made through cancelDownload or a
				// tap still hides the bar and shows the cancel toast.
				if (downloadCall == null || call.equals(downloadCall)) {
					downloadCall = null;
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (progressBar != null) {
								progressBar.setVisible(false);
							}
							Toast2.show(getStage(), "取消下载");
						}
					});
				}
			}

			@Override
			public void onDownloading(Call call, final float progress) {
				if (call.equals(downloadCall)) {
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							updateProgress(progress);
						}
					});
				}
			}
		}, LessonResourceFactory.createResource(getStage(), classInfo, area));
	}

	/**
	 * Unzips into the same folder that refreshState checks for this runtime version. Flags and
	 * cache cleanup happen on the callback's thread, while UI changes are posted.
	 */
	private void extractPackage(final File orign, final String name, final ClassResult.ClassInfo info) {
		extracting = true; // 是否在解压的标记
		String destDir;
		if (2 == ClassCache.getRuntimeVersion(info)) {
			destDir = classesDir + "unity" + File.separator + name;
		} else {
			destDir = classesDir + name;
		}
		ZipUtils.unzip(orign, new File(destDir), true, new ZipUtils.ProgressCallback() {
			@Override
			public void onComplete() {
				// Flags are set before the refresh is posted, so the refresh sees both at 0 and,
				// once the files are present, reports LATEST.
				info.setZip_update(0);
				info.setDex_update(0);
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						extracting = false;
						if (progressBar != null) {
							progressBar.setVisible(false);
						}
						refreshState();
					}
				});
				ClassCache.getInstance().saveClassInfo(area, name, false);
				// Deletes the downloaded zip and then its per-class cache folder.
				ZipUtils.deleteTarget(orign);
				ZipUtils.deleteTarget(orign.getParentFile());
			}

			@Override
			public void onProgress(final float progress) {
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						updateProgress(progress);
					}
				});
			}

			@Override
			public void onError(String msg) {
				// On error the flags stay unchanged and the downloaded zip is deleted, so the next
				// tap downloads it again; no message is shown.
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						extracting = false;
						if (progressBar != null) {
							progressBar.setVisible(false);
						}
					}
				});
				ZipUtils.deleteTarget(orign);
				ZipUtils.deleteTarget(orign.getParentFile());
			}
		});
	}

	/**
	 * Also makes the bar visible, so the label reappears with the new percentage.
	 */
	private void updateProgress(float progress) {
		if (progressBar != null) {
			progressBar.setVisible(true);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * The cached file is named from the md5 of the cover URL. The cover image's actor name holds
	 * the path of the file it currently shows, which lets an unchanged cover skip reloading.
	 */
	private void loadCover() {
		if (classInfo == null) return;
		File cover = new File(experienceDir + "cover" + File.separator + Md5Utils.md5Hex(classInfo.getGame_cover()));
		if (coverImage.getName() != null && coverImage.getName().equals(cover.getAbsolutePath())) {
			return;
		}
		if (!cover.exists()) {
			if (classInfo.getGame_cover() != null && classInfo.getGame_cover().trim().length() != 0) {
				// Downloads into the cache and then decodes it; coverCall is cleared only if it is
				// still this call.
				coverCall = NetAction.download(classInfo.getGame_cover(), cover, new NetAction.DownloadingListener() {
					@Override
					public void success(Call call, File file) {
						loadCoverImage(file);

						if (call == coverCall) {
							coverCall = null;
						}
					}
				});
			}
		} else {
			loadCoverImage(cover);
		}
	}


	/**
	 * The Pixmap is decoded on the image executor thread, and the Texture is created in a posted
	 * runnable. disposed is checked at each hop so nothing is built after teardown.
	 */
	private void loadCoverImage(final File cover) {
		NetImageView.imageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!disposed && Gdx.app != null) {
						final Pixmap pixmap = new Pixmap(Gdx.files.absolute(cover.getAbsolutePath()));
						if (!disposed && Gdx.app != null) {
							NetAction.postRunnable(new Runnable() {
								@Override
								public void run() {
									try {
										if (!disposed) {
											final Texture texture = new Texture(pixmap);
											if (coverImage != null) {
												if (coverImage.getDrawable() != null && coverImage.getDrawable() instanceof TextureRegionDrawable) {
													// Textures made from a Pixmap, such as an earlier
													// cover, report unmanaged and are freed here;
													// file-loaded textures such as the default cover
													// report managed and are left alone.
													Texture toDispose = ((TextureRegionDrawable) coverImage.getDrawable()).getRegion().getTexture();
													if (!toDispose.isManaged()) {
														toDispose.dispose();
													}
													coverImage.setName(cover.getAbsolutePath());
												}
												coverImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
												coverImage.setSize(getWidth(), getHeight());
											}
										}
										// The pixmap is no longer needed once the texture is
										// created.
										pixmap.dispose();
									} catch (Exception ignore) {
										// A cover that fails to decode or upload is deleted, so it
										// is downloaded again on the next loadCover.
										ZipUtils.deleteRecursively(cover);
									}
								}
							});
						} else {
							pixmap.dispose();
						}
					}
				} catch (Exception ignore) {
					ZipUtils.deleteRecursively(cover);
				}
			}
		});
	}

    @Override
    public void dispose() {
        disposed = true;
        if (coverCall != null) {
            coverCall.cancel();
            coverCall = null;
        }
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (coverImage != null) {
            coverImage.dispose();
        }
    }


	/**
	 * The bar draws frames[0] and frames[1]. Its overrides keep the label's visibility in step
	 * with the bar and rewrite the text as prefix plus percent; for example, progress 0.456 gives
	 * (int) 45.6 = 45, shown as 45%. The label is centered horizontally and sits 10 units above
	 * the bar's vertical middle.
	 */
	private void initProgressBar() {
		progressBar = new LayeredImage(frames[0], frames[1]) {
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
					progressLabel.setText((extracting ? "解压..." : "下载...") + ((int) (progress * 100f)) + "%");
					progressLabel.resetWidthAndHeight();
					progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2f,
							progressBar.getY() + progressBar.getHeight() / 2f - progressLabel.getHeight() / 2f + 10);
				}
			}
		};
		// Horizontally centered, 25 units above the card's bottom edge.
		progressBar.setPosition((getWidth() - progressBar.getWidth()) / 2f, 25f);
		addActor(progressBar);

		progressLabel = new NativeLabel("下载...0%", font, Color.WHITE);
		progressLabel.resetWidthAndHeight();
		progressLabel.setPosition(progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2f,
				progressBar.getY() + progressBar.getHeight() / 2f - progressLabel.getHeight() / 2f + 10);
		addActor(progressLabel);

		// Starts hidden; through the override this also hides the label.
		progressBar.setVisible(false);
	}
}
