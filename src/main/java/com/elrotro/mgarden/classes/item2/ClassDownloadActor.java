/*
 * Shows a progress bar and a percent label over a course button while that lesson's resources are
 * downloaded and, for a full package, unzipped. The constructor builds the visuals, sizes the
 * group over the button, adds it to the button's parent and then starts the Wi-Fi check and the
 * download. The download fetches either the dex alone or the whole zip. Each network callback
 * first checks that its call is still downloadCall, and hands UI work to NetAction.postRunnable.
 * When the work completes, the classInfo update flags are cleared and saved, and the button's
 * state is advanced. remove() cancels any pending call and frees the bar textures, and the static
 * activeCalls list lets cancelAllDownloads stop the downloads of every instance.
 */
package com.elrotro.mgarden.classes.item2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.book.view.ClassEntryButton.ClassButtonState;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.LessonResourceFactory;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import okhttp3.Call;

public class ClassDownloadActor extends Group implements Disposable {
	/**
	 * Created by the first instance and then shared by all; updateProgress stops setting text if
	 * it is null.
	 */
	public static NativeFont sharedFont;
	/**
	 * Holds every call started by any instance; remove() takes out its own call, and
	 * cancelAllDownloads cancels the executed ones and clears the list.
	 */
	private static Array<Call> activeCalls = new Array<Call>();
	private ClassCache.ClassType source;
	private File dexFile;
	private String className, cacheRoot;
	private ClassResult.ClassInfo classInfo;
	private TextureImage progressBg, progressFill;
	private NativeLabel percentLabel;
	private CourseItem button;
	/**
	 * True while the zip is being unpacked; it blocks tap-to-remove and switches the label prefix
	 * from download to unpack.
	 */
	private boolean unpacking;
	boolean disposed;
	/**
	 * The call in flight; it is nulled on success, failure, cancel or remove, so callbacks for any
	 * other call are ignored.
	 */
	private Call downloadCall;
	Texture progressBgTexture;
	Texture progressFillTexture;

	public ClassDownloadActor(ClassCache.ClassType classType, CourseItem courseButton) {
		super();
		source = classType;
		if (cacheRoot == null) cacheRoot = Platform.get().getAppManager().getAbsPath() + "classes" + File.separator;
		Pixmap bgPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		bgPixmap.setColor(new Color(-1077952530));
		bgPixmap.fill();
		(progressBg = new TextureImage(new NinePatchDrawable(new NinePatch(progressBgTexture = new Texture(bgPixmap), 1, 1, 1, 1)))).setHeight(6);
		bgPixmap.dispose();
		Pixmap fillPixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		fillPixmap.setColor(new Color(1537723135));
		fillPixmap.fill();
		(progressFill = new TextureImage(new NinePatchDrawable(new NinePatch(progressFillTexture = new Texture(fillPixmap), 1, 1, 1, 1)))).setHeight(6);
		fillPixmap.dispose();
		if (sharedFont == null) {
			sharedFont = new NativeFont();
			sharedFont.setSize(16);
			sharedFont.setStrokeWidth(2);
		}
		percentLabel = new NativeLabel("下载00%", sharedFont, Color.WHITE);
		addActor(progressBg);
		addActor(progressFill);
		addActor(percentLabel);
		button = courseButton;
		className = courseButton.getName();
		classInfo = (ClassResult.ClassInfo) ClassCache.getInstance().getClassMap(classType).get(className);
		// If the class is missing from the cache map, the overlay is never sized, placed or
		// attached, and no download starts.
		if (classInfo == null) return;
		dexFile = new File(cacheRoot + className + File.separator + className + ".dex");
		setSize(courseButton.getWidth(), courseButton.getHeight());
		setPosition(courseButton.getX(), courseButton.getY());
		progressBg.setWidth(getWidth() * 0.8f);
		// For a 200x100 button the bar is 160 wide from x=20 to x=180 with its top at y=58; the
		// fill starts at the bar's left edge, centred on it vertically, and the label sits just
		// above.
		progressBg.setPosition(getWidth() / 2f, getHeight() * 0.5f + 8, Align.top);
		progressFill.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
		percentLabel.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 10f, Align.bottom);
		updateProgress(0.0f);
		// Must come before checkWifiAndDownload, because both the popup and the resource factory
		// read getStage(), which stays null until the group is attached.
		courseButton.getParent().addActor(this);
		checkWifiAndDownload();
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A tap cancels the download through remove(), but not during unpacking.
				if (!unpacking) remove();
			}
		});
	}

	private void checkWifiAndDownload() {
		// Off Wi-Fi with the data reminder on, the popup's confirm action starts the download and
		// its other action removes the overlay; otherwise the download starts at once.
		if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
			new TipsPopup().setMessage("当前Wifi不可用，继续下载将消耗流量").disposeAfterHide().show((BaseStage) getStage(), new Runnable() {
				@Override
				public void run() {
					startDownload();
				}
			}, new Runnable() {
				@Override
				public void run() {
					remove();
				}
			});
		}
		else {
			startDownload();
		}
	}

	private void updateProgress(float progress) {
		// With progress 0.429 and a 160-wide bar, the fill is about 68.6 wide and the label reads
		// 42%, because the int cast truncates.
		progressFill.setWidth(progressBg.getWidth() * progress);
		if (sharedFont != null && !disposed) {
			percentLabel.setText((unpacking ? "解压" : "下载") + ((int) (progress * 100)) + "%");
		}
	}

	private void startDownload() {
		Platform.get().getAppManager().dynamicSpecificPermission(Gdx.app, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		// When only the dex changed, fetch the dex alone instead of the whole zip
		final boolean dexOnly = (this.classInfo.getZip_update() != 1 && this.classInfo.getDex_update() == 1);
		String url = dexOnly ? this.classInfo.getDex_url() : this.classInfo.getZip_url();
		// The temp file is named by the MD5 of the URL inside a per-class cache folder, so the
		// same URL always maps to the same file.
		final File tempFile = dexOnly
				? new File(Platform.get().getAppManager().getCachePath() + className + File.separator + Md5Utils.md5Hex
				(url) + ".dex")
				: new File(Platform.get().getAppManager().getCachePath() + className + File.separator + Md5Utils
				.md5Hex(url) + ".zip");
		Call temp = downloadCall = NetAction.downloadRange(url, tempFile, new NetAction.DownloadingListener() {
			@Override
			public void success(Call call, final File file) {
				if (call.equals(downloadCall)) {
					downloadCall = null;
					if (dexOnly) {
						// Runtime version 2 stores the file as unity/<class>/<class>.dll; other
						// versions use <class>/<class>.dex.
						File targetFile = new File(ClassCache.getRuntimeVersion(classInfo) == 2 ? cacheRoot + "unity" +
								File.separator + className + File.separator + className + ".dll" : cacheRoot +
								className + File.separator + className + ".dex");
						if ((targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs()) && tempFile
								.renameTo(targetFile)) {
							// The flag is cleared and saved before the UI change is posted.
							classInfo.setDex_update(0);
							ClassCache.getInstance().saveClassInfo(source, className, false);
							NetAction.postRunnable(new Runnable() {
								@Override
								public void run() {
									remove();
									button.setState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
								}
							});
						}
					}
					else {
						// The zip is unpacked from within this callback rather than on the posted
						// UI runnable.
						unpackDownload(file, className);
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
							// Shows the server message if it is non-empty, otherwise a generic
							// failure text.
							Toast2.show(getStage(), message != null && message.length() != 0 ? message : "下载失败");
							remove();
						}
					});
				}
			}

			@Override
			public void cancelled(Call call) {
				if (call.equals(downloadCall)) {
					downloadCall = null;
					NetAction.postRunnable(new Runnable() {
						@Override
						public void run() {
							Toast2.show(getStage(), "取消下载");
							remove();
						}
					});
				}
			}

			@Override
			public void onDownloading(Call call, final float percent) {
				if (call.equals(downloadCall)) NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						updateProgress(percent);
					}
				});
			}
		}, LessonResourceFactory.createResource(getStage(), classInfo, source));
		activeCalls.add(temp);
	}

	private void unpackDownload(final File zipFile, final String className) {
		// Set before unzipping starts, so a tap cannot remove the overlay partway through.
		unpacking = true;
		ZipUtils.unzip(zipFile, new File(ClassCache.getRuntimeVersion(classInfo) == 2 ? cacheRoot + "unity" +
				File.separator + className : cacheRoot + className), true, new ZipUtils.ProgressCallback() {
			@Override
			public void onComplete() {
				// Both flags are cleared, because the full package replaces the dex as well.
				classInfo.setZip_update(0);
				classInfo.setDex_update(0);
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						unpacking = false;
						remove();
						// Unlocked states move to the latest-downloaded state and the locked
						// undownloaded state becomes locked-downloaded; any other state is left as
						// it is.
						if (button.getResult() == ClassButtonState.BUY_UNDOWNLOAD_UNLOCK || button.getResult() ==
								ClassButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
							button.setState(ClassButtonState.BUY_DOWNLOAD_UNLOCK_LATEST);
						}
						else if (button.getResult() == ClassButtonState.BUY_UNDOWNLOAD_LOCK) {
							button.setState(ClassButtonState.BUY_DOWNLOAD_LOCK);
						}
					}
				});
				// Saving and file cleanup run on the unzip callback's thread, after the UI update
				// has been posted.
				ClassCache.getInstance().saveClassInfo(source, className, false);
				ZipUtils.deleteRecursively(zipFile);
				ZipUtils.deleteTarget(zipFile.getParentFile());
			}

			@Override
			public void onProgress(final float percent) {
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						updateProgress(percent);
					}
				});
			}

			@Override
			public void onError(String message) {
				NetAction.postRunnable(new Runnable() {
					@Override
					public void run() {
						unpacking = false;
						remove();
					}
				});
				// The flags stay set, so the next attempt downloads again.
				ZipUtils.deleteTarget(zipFile.getParentFile());
			}
		});
	}

	@Override
	public boolean remove() {
		// Each resource is nulled after release, so a later remove() neither cancels nor disposes
		// anything twice.
		if (downloadCall != null) {
			downloadCall.cancel();
			activeCalls.removeValue(downloadCall, true);
			downloadCall = null;
		}
		if (progressBgTexture != null) {
			progressBgTexture.dispose();
			progressBgTexture = null;
		}
		if (progressFillTexture != null) {
			progressFillTexture.dispose();
			progressFillTexture = null;
		}
		return super.remove();
	}

	public static final void cancelAllDownloads() {
		for (Call call : activeCalls) {
			// Only calls reporting isExecuted are cancelled, but the list is cleared regardless.
			if (call != null && call.isExecuted()) {
				call.cancel();
			}
		}
		activeCalls.clear();
	}


	@Override
	public void dispose() {
		// Only sets the flag, which stops label updates; the textures are released in remove().
		disposed = true;
	}
}
