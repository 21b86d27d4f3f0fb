/*
 * Shows a download progress overlay on top of a CourseCard, added to the card's parent, and
 * fetches the lesson files. The constructor draws the bar from two 3x3 textures, then checks
 * Wi-Fi: it downloads at once or asks first. Only a new dex is fetched when just the dex is stale,
 * otherwise the whole zip is fetched and unpacked into the classes folder. Network and unzip
 * callbacks post their scene changes to the render thread. On success the card moves to a
 * downloaded state; on failure or cancel the overlay is removed. The static list lets cancelAll
 * stop every started download.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.chapter.CourseCard.CourseState;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;

import java.io.File;

import okhttp3.Call;
import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class CourseDownloadView extends Group {
	/**
	 * Every started Call is added here and only cancelAll clears the list.
	 */
	private static Array<Call> pendingTasks = new Array<Call>();
	private String classesDir = AppPaths.getInstance().getConfig().getRootDir() + "classes" + File.separator;

	private ClassType dataSource;
	Texture trackTexture;
	private ImageActor track;
	Texture progressTexture;
	private ImageActor progressBar;

	private NativeLabel label;
	private CourseCard course;

	private String className;
	private ClassResult.ClassInfo classInfo;
	private File dexFile;
	public static NativeFont font;
	private boolean unzipping;

	private Call task;

	public static final void cancelAll() {
		for (Call task : pendingTasks) {
			if (task != null && !task.isCanceled()) {
				task.cancel();
			}
		}
		pendingTasks.clear();
	}

	public CourseDownloadView(ClassType userData, CourseCard card) {
		dataSource = userData;
		// A 3x3 pixmap with 1-pixel nine-patch borders leaves the single centre pixel to stretch
		// across the bar; the pixmap can be disposed once it is copied into a Texture.
		Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(0xbfbfbfee));
		pixmap.fill();
		track = new ImageActor(new NinePatchDrawable(new NinePatch(trackTexture = new Texture(pixmap), 1, 1, 1, 1)));
		track.setHeight(6);
		pixmap.dispose();
		pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(0x5ba7caff));
		pixmap.fill();
		progressBar = new ImageActor(
				new NinePatchDrawable(new NinePatch(progressTexture = new Texture(pixmap), 1, 1, 1, 1)));
		progressBar.setHeight(6);
		pixmap.dispose();
		// The font is static and created once, then shared by every download view.
		if (font == null) {
			font = new NativeFont();
			font.setSize(16);
			font.setStrokeWidth(2);
		}
		label = new NativeLabel("下载00%", font, Color.WHITE);
		addActor(track);
		addActor(progressBar);
		addActor(label);
		this.course = card;
		className = course.getName();
		classInfo = (ClassResult.ClassInfo) ClassManager.getInstance().getLessonInfos(userData).get(className);
		if (classInfo == null) {
			// With no ClassInfo for this card, the view is built but never sized, added to the
			// stage or started.
			return;
		}
		dexFile = new File(classesDir + className + "/" + className + ".dex");
		setSize(card.getWidth(), card.getHeight());
		setPosition(card.getX(), card.getY());
		track.setWidth(getWidth() * 0.8f);
		track.setPosition(getWidth() / 2f, getHeight() * 0.5f + 8, Align.top);
		progressBar.setPosition(track.getX(), track.getY(Align.center), Align.left);
		label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 10, Align.bottom);
		updateProgress(0);
		// The view has to be on the stage before checkNetworkAndDownload, because the Wi-Fi dialog
		// is shown on getStage().
		card.getParent().addActor(this);
		checkNetworkAndDownload();
		// Tapping the overlay cancels the running task; the callback for that cancellation then
		// removes the view.
		this.addListener(new ClickListener() {
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (task != null && !task.isCanceled()) {
					task.cancel();
					task = null;
				}
			}
		});
	}

	/**
	 * The fill width is track width times progress, and the label shows the truncated percent:
	 * 0.376 gives 37%, with the prefix switched by unzipping.
	 */
	private void updateProgress(float progress) {
		progressBar.setWidth(track.getWidth() * progress);
		if (font != null) {
			label.setText((unzipping ? "解压" : "下载") + (int) (100 * progress) + "%");
		}
	}

	private void installFromZip(final File zipFile, final String name) {
		unzipping = true;
		// The unzip target is the same classes/<name> folder that CourseCard checks for the dex.
		ZipUtils.unzip(zipFile, new File(classesDir + name), true, new ZipUtils.ProgressCallback() {
			@Override
			public void onProgress(final float progress) {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						updateProgress(progress);
					}
				});
			}

			@Override
			public void onError(String msg) {
				unzipping = false;
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						remove();
					}
				});
			}

			@Override
			public void onFinished() {
				// Both flags are cleared and saved on the unzip callback thread before the UI
				// change is posted, so the next refresh sees the lesson as current.
				classInfo.setZip_update(0);
				classInfo.setDex_update(0);
				ClassManager.getInstance().saveLesson(dataSource, name);
				unzipping = false;
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						remove();
						// Unlocked cards become BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_LOCK
						// becomes BUY_DOWNLOAD_LOCK, and any other state is left alone.
						if (course.getState() == CourseState.BUY_UNDOWNLOAD_UNLOCK || course.getState() == CourseState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
							course.setState(CourseState.BUY_DOWNLOAD_UNLOCK_LATEST);
						} else if (course.getState() == CourseState.BUY_UNDOWNLOAD_LOCK) {
							course.setState(CourseState.BUY_DOWNLOAD_LOCK);
						}
					}
				});
				try {
					// The zip is deleted after the unpack has finished, while the UI update is
					// still queued.
					zipFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void checkNetworkAndDownload() {
		boolean isWifi = AppPaths.getInstance().getConfig().isWifi();
		if (isWifi) {
			startDownloadTask();
		} else {
			TipDialog tip = new TipDialog();
			tip.setMessage("当前Wifi不可用，继续下载将消耗流量").setDisposeOnHide().show((BaseStage) getStage(), new Runnable() {

				@Override
				public void run() {
					startDownloadTask();
				}
			}, new Runnable() {

				@Override
				public void run() {
					// Declining the mobile-data prompt just removes the overlay, and the card
					// keeps its state.
					remove();
				}
			});
		}
	}

	private void startDownloadTask() {
		// Only the dex is outdated: fetch it alone instead of the whole zip
		final boolean onlyDex = classInfo.getZip_update() != 1 && classInfo.getDex_update() == 1;
		String url = onlyDex ? classInfo.getDex_url() : classInfo.getZip_url();
		File target = onlyDex ? dexFile : new File(AppPaths.getInstance().getConfig().getDownloadDir() + className + ".zip");
		task = NetHelper.downloadFile(url, target, new NetHelper.DownloadCallback() {
			@Override
			public void onProgress(final float progress) {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						updateProgress(progress);
					}
				});
			}

			@Override
			public void onCancelled() {
				// Cancelling is handled the same way as a failure: the overlay is removed and no
				// flags change.
				onFailed(null);
			}

			@Override
			public void onDownloaded(File downloaded) {
				task = null;
				if (!onlyDex) {
					installFromZip(downloaded, className);
				} else {
					// Only the dex flag is cleared here; zip_update is already not 1, as onlyDex
					// requires.
					classInfo.setDex_update(0);
					ClassManager.getInstance().saveLesson(dataSource, className);
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							remove();
							course.setState(CourseState.BUY_DOWNLOAD_UNLOCK_LATEST);
						}
					});
				}
			}

			@Override
			public void onFailed(String msg) {
				task = null;
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						remove();
					}
				});
			}
		});
		pendingTasks.add(task);
	}

	@Override
	public boolean remove() {
		// Calls left running are cancelled before removal. The textures are nulled after disposal,
		// so a second remove does not dispose them again.
		if (task != null && !task.isCanceled()) {
			task.cancel();
			task = null;
		}
		if (trackTexture != null) {
			trackTexture.dispose();
			trackTexture = null;
		}
		if (progressTexture != null) {
			progressTexture.dispose();
			progressTexture = null;
		}
		return super.remove();
	}
}
