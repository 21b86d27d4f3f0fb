/*
 * Overlays a video thumbnail with a status label and turns each click into the action that fits
 * the video's purchase, unlock and download state. bind copies a thumbnail actor's size and name
 * and works out a ButtonState from payment, completed-lesson attributes and whether the local file
 * exists. It then queues the matching label text and visibility on the render thread. The click
 * listener switches on that state to play a voice prompt, start or cancel a download, hand the
 * file to the session, or ask to buy behind an optional parent password. Download callbacks post
 * label and state changes back only while the button still shows the same video.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.parent.PasswordDialog;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.ui.widget.ConfirmDialog;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.WidgetUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

/**
 * One instance is reused across videos, and each bind replaces the bound video and cancels any
 * download still running for the previous one.
 */
public class VideoButton extends Group implements Disposable {
	File videoFile;
	/**
	 * Null until the first bind, then set synchronously by bind and by the download callbacks.
	 */
	ButtonState state;
	private ClassResult.VideoInfo videoInfo;
	private String videoName;

	/**
	 * Non-null only while a download started by doDownload is pending, and reset by each callback
	 * and each cancel path; the click handler uses it to tell a cancelling second click from a
	 * starting first one.
	 */
	private okhttp3.Call downloadTask;
	/**
	 * Read once from the screen's subject; the EGEN and EGZH channels skip lesson-order locking in
	 * bind.
	 */
	private ClassManager.ClassType channel;
	private ImageActor background;
	private Label label;
	/**
	 * Added as a child only while a download runs; bind removes it, and so do the completed,
	 * cancelled and failed callbacks when the button still shows that video.
	 */
	private Actor loadingIndicator;

	public enum ButtonState{NOT_CAN_DOWNLOAD, BUY_DOWNLOAD_UNLOCK_LATEST, BUY_UNDOWNLOAD_UNLOCK, BUY_UNDOWNLOAD_LOCK, BUY_DOWNLOAD_LOCK, UNBUY, BUY_DOWNLOAD_UNLOCK_NOLATEST}
	public VideoButton(final ClassVideoScreen videoScreen) {
		channel = videoScreen.subject;
		TextureAtlas atlas = AssetLoader.getInstance().get("classes/videos/video.atlas");
		background = new ImageActor(atlas, "video_default");
		background.setColor(new Color(0, 0, 0, 0.65f));
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = AssetLoader.getInstance().get("classes/videos/bitmapfont.fnt");
		// setText is overridden so every text change re-centres the label horizontally at 28% of
		// the button's height, because the messages differ in width.
		label = new Label("获取视频信息", labelStyle) {
			@Override
			public void setText(CharSequence newText) {
				super.setText(newText);
				label.setPosition((VideoButton.this.getWidth() - getPrefWidth()) / 2, VideoButton.this.getHeight() * 0.28f);
			}
		};
		loadingIndicator = WidgetUtils.attachLoading(label);

		addActor(background);
		addActor(label);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Each voice prompt is guarded by the screen's playing list, so repeated clicks
				// don't stack copies of a clip that is still playing.
				switch (state) {
					case NOT_CAN_DOWNLOAD: {
						//视频还不能下载
						if (!videoScreen.getPlayingMusics().contains(videoScreen.voiceMusic, true)){
							videoScreen.voiceMusic=videoScreen.playMusic("music/voice/lvo_lock.mp3", false, 1f, 0f);
						}
						break;
					}
					// Both unlocked-but-not-current states share one toggle: a click during a
					// running download cancels it. Otherwise a download starts if the platform
					// reports free space of at least 100; if not, a dialog whose confirm action
					// does nothing is shown.
					case BUY_DOWNLOAD_UNLOCK_NOLATEST:
					case BUY_UNDOWNLOAD_UNLOCK:
						//视频可以下载，但是未下载
						if (downloadTask != null && !downloadTask.isCanceled()) {
							//正在下载，点击取消
							downloadTask.cancel();
							downloadTask = null;
						} else {
							if (AppPaths.getInstance().getPlatform().getFreeSpace()>=100){//空间足够
								startDownload();
							}else{  //空间不足
								if (!videoScreen.getPlayingMusics().contains(videoScreen.voiceMusic, true)){
									videoScreen.voiceMusic=videoScreen.playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0f);
								}

								new ConfirmDialog(((BaseStage)getStage()), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
									@Override
									public void run() {

									}
								});
							}
						}
						break;
					case BUY_UNDOWNLOAD_LOCK:
						//视频已购买，但是未下载
						if (!videoScreen.getPlayingMusics().contains(videoScreen.voiceMusic, true)){
							videoScreen.voiceMusic=videoScreen.playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
						}
						break;
					// Only reached when the local copy is current; its absolute path is handed to
					// userSession.loadImage.
					case BUY_DOWNLOAD_UNLOCK_LATEST:
						//视频已购买，已下载播放
						GameApplication.getInstance().userSession.loadImage(videoFile.getAbsolutePath());
						break;
					// The purchase call runs only after the user confirms the tip dialog and
					// passes verifyParentPassword, and the stage is then silenced when it is a
					// BaseStage.
					case UNBUY:
						//未购买
						if (!videoScreen.getPlayingMusics().contains(videoScreen.voiceMusic, true)){
							videoScreen.voiceMusic=videoScreen.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
						}
						new TipDialog().setMessage("是否购买视频？").setDisposeOnHide().show((BaseStage)getStage(), new Runnable() {
							@Override
							public void run() {
								verifyParentPassword(new Runnable() {
									@Override
									public void run() {
										AppPaths.getInstance().getPlatform().purchase(Gdx.app, "1");
										if (VideoButton.this.getStage()!=null&&VideoButton.this.getStage() instanceof BaseStage){
											((BaseStage) VideoButton.this.getStage()).setSilenced(true);
										}
									}
								});
							}
						}, null);
						break;
					default:

				}
			}
		});
	}

	/**
	 * Shows the password dialog only when the keyboard preference is enabled and
	 * PARENT_PASSWORD_STATUS equals 1, both of which count as on when unset; otherwise success
	 * runs at once. The dialog is shown on the stage cast to ClassVideoScreen, so the button must
	 * sit on such a stage.
	 */
	private void verifyParentPassword(final Runnable success) {
		if (PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true)
				&& 1 == PreferenceStore.getInstance().settingsPrefs.getInteger("PARENT_PASSWORD_STATUS", 1)) {
			Window.WindowStyle windowStyle = new Window.WindowStyle();
			windowStyle.titleFont = new NativeFont();
			PasswordDialog dialog = new PasswordDialog("", windowStyle, success);
			dialog.show(((ClassVideoScreen)getStage()));
		} else {
			success.run();
		}
	}

	/**
	 * On Wi-Fi the download starts directly; otherwise it waits for the user to confirm a
	 * mobile-data warning, and dismissing that dialog starts nothing.
	 */
	private void startDownload() {
		if (AppPaths.getInstance().getPlatform().isWifiConnected()) {
			doDownload();
		} else {
			new TipDialog().setDisposeOnHide().setMessage("当前wifi不可用，继续下载将消耗流量").show((BaseStage) getStage(), new Runnable() {
				@Override
				public void run() {
					doDownload();
				}
			}, null);
		}

	}

	private void doDownload() {
		// Places the spinner 10 units above the label's top edge before the first progress text
		// replaces the label.
		loadingIndicator.setPosition(label.getX(), label.getY(Align.top) + 10, Align.bottomLeft);
		addActor(loadingIndicator);
		label.setText("下载中...0%");
		// The name and channel are captured so the callbacks save the lesson for the video this
		// download began with. Comparing currentName with videoName by reference skips UI updates
		// once bind has switched the button to another name object.
		final String currentName = videoName;
		final ClassManager.ClassType classType = channel;
		NetHelper.DownloadCallback downloadCallback = new NetHelper.DownloadCallback() {

			@Override
			public void onDownloaded(File x) {
				downloadTask = null;
				// Update flag 0 marks the local copy as current, which makes a later bind choose
				// BUY_DOWNLOAD_UNLOCK_LATEST rather than NOLATEST.
				videoInfo.setUpdate(0);
				ClassManager.getInstance().saveLesson(classType, currentName);
				if (currentName == videoName) {
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							loadingIndicator.remove();
							// An unlocked video becomes playable and the overlay hides so the
							// thumbnail shows through; any other state, such as
							// BUY_UNDOWNLOAD_LOCK, is marked downloaded but locked and keeps the
							// overlay visible.
							if (state == ButtonState.BUY_UNDOWNLOAD_UNLOCK || state == ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
								state = ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
								setVisible(false);

							} else {
								state = ButtonState.BUY_DOWNLOAD_LOCK;
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										label.setText("视频未解锁");
										setVisible(true);

									}
								});
							}
						}
					});
				}
			}

			@Override
			public void onCancelled() {
				downloadTask = null;
				if (currentName == videoName) {
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							loadingIndicator.remove();
							// Restores the label for the state the download began from and leaves
							// the state itself as it was.
							if (state == ButtonState.BUY_UNDOWNLOAD_UNLOCK) {
								label.setText("点击下载视频");
							} else if (state == ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
								label.setText("点击更新视频");
								state = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
							} else if (state == ButtonState.BUY_UNDOWNLOAD_LOCK) {
								label.setText("视频未下载未解锁");
								state = ButtonState.BUY_UNDOWNLOAD_LOCK;

							}
						}
					});

				}
			}

			@Override
			public void onProgress(final float progress) {
				if (currentName == videoName) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Progress is a fraction, so 0.456 shows as 45% because the int cast
							// truncates; zero or negative values show dots with no percentage.
							if (progress > 0) {

								label.setText("下载中..." + (int) (progress * 100) + "%");
							} else {
								label.setText("下载中......");
							}
						}

					});
				}

			}

			@Override
			public void onFailed(String msg) {
				downloadTask = null;
				// The reason only goes to the log; the user sees a retry prompt when the video had
				// never been downloaded.
				Gdx.app.log("downloadVideoFailed", msg);
				if (currentName == videoName) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							loadingIndicator.remove();
							if (state == ButtonState.BUY_UNDOWNLOAD_UNLOCK) {
								label.setText("下载失败,请重试");

							} else if (state == ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
								label.setText("点击更新视频");
								state = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
							} else if (state == ButtonState.BUY_UNDOWNLOAD_LOCK) {
								label.setText("视频未下载未解锁");
								state = ButtonState.BUY_UNDOWNLOAD_LOCK;
							}
						}
					});
				}
			}
		};

		// The returned call is kept so that a second click, bind or dispose can cancel it.
		downloadTask = NetHelper.downloadFile(videoInfo.getUrl(), videoFile, downloadCallback);
	}

	/**
	 * Requires a prior bind, since videoName is set only there.
	 */
	public String getUpperVideoName() {
		return videoName.toUpperCase();
	}

	public void bind(Actor actor, ClassResult.VideoInfo videoInfo, File videoFile, Map<String, List<Map<String, String>>> attr) {
		try {
			// An unpaid video counts as paid when the uppercased actor name is among the
			// application's loaded files; a null name becomes "NULL" through the string
			// concatenation. Any exception in this check is printed and bind continues.
			if (videoInfo!=null&&1 != videoInfo.getIs_pay() ) {
				if (Gdx.app!=null){
					ApplicationListener applicationListener = Gdx.app.getApplicationListener();
					if (applicationListener!=null&&applicationListener instanceof GameApplication){

						System.out.println(((GameApplication) applicationListener).getLoadedFiles());
						if (((GameApplication) applicationListener).getLoadedFiles().contains((actor.getName()+"").toUpperCase())){
							videoInfo.setIs_pay(1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 课程解锁

		int lastId = 0;
		// lastId becomes the highest number parsed from the text after the first five characters
		// of each completed cls entry whose id contains the channel name, ignoring case; entries
		// that fail to parse are skipped.
		if (attr != null && channel != ClassManager.ClassType.EGEN && channel != ClassManager.ClassType.EGZH) {
			List<Map<String, String>> cls = attr.get("cls");
			if (cls != null) {
				for (Map<String, String> clsInfo : cls) {

					if (clsInfo.get("u_cls_id").toUpperCase().contains(channel.name().toUpperCase())) {
						// 判断课程是否可以解锁
						if (clsInfo.get("u_cls_is_comp").equalsIgnoreCase("1")) {
							try {
								String substring = clsInfo.get("u_cls_id").substring(5);
								int parseInt = Integer.parseInt(substring);
								if (parseInt>lastId){
									lastId = parseInt;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// For EGEN and EGZH every lesson unlocks; MAX_VALUE - 1 keeps lastId + 1 from overflowing
		// in the unlock test below.
		if (channel==ClassManager.ClassType.EGEN||channel==ClassManager.ClassType.EGZH){
			lastId=Integer.MAX_VALUE-1;
		}

		// Cancelled before the fields change, so that the old download's callbacks see a different
		// videoName and leave this binding's label alone.
		if (downloadTask != null && !downloadTask.isCanceled()) {
			downloadTask.cancel();
			downloadTask = null;
		}

		loadingIndicator.remove();
		this.videoInfo = videoInfo;
		this.videoFile = videoFile;
		this.videoName = actor.getName();
		background.setSize(actor.getWidth(), actor.getHeight());
		setSize(background.getWidth(), background.getHeight());
		label.setPosition((this.getWidth() - label.getPrefWidth()) * 0.5f, this.getHeight() * 0.28f);
		// A missing or empty URL returns before the lesson number is parsed, so such videos need
		// no numeric name suffix.
		if (videoInfo == null || videoInfo.getUrl() == null || videoInfo.getUrl().length() == 0 ) {
			state = ButtonState.NOT_CAN_DOWNLOAD;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					label.setText("视频还不能下载");
					setVisible(true);
				}
			});
			return;
		}
		// The lesson number is the last three characters of the actor name; names shorter than
		// three characters or with non-digits there throw here.
		int currLessonId = Integer.parseInt(videoName.substring(videoName.length()-3));
		if (1 == videoInfo.getIs_pay()) {//已经付费
			// Example: with lastId 3, lessons ending 001 to 004 unlock and 005 stays locked. With
			// nothing completed, lastId is 0, so only lesson 001 unlocks, through the else branch.
			if (lastId!=0||1!=currLessonId){
				if (currLessonId<=lastId+1) {//可以解锁
					if (videoFile.exists()) {//已经下载
						// A non-zero update flag keeps the overlay visible with an update prompt;
						// onDownloaded clears it.
						if (videoInfo.getUpdate() != 0) {
							state = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
							// The state is set now so clicks respond at once, while the label and
							// visibility change when the posted runnable runs on the render
							// thread.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									label.setText("点击更新视频");
									setVisible(true);

								}
							});
						} else {
							state = ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									setVisible(false);

								}
							});
						}
					} else {
						state = ButtonState.BUY_UNDOWNLOAD_UNLOCK;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								label.setText("点击下载视频");
								setVisible(true);

							}
						});
					}
				} else {
					state = ButtonState.BUY_UNDOWNLOAD_LOCK;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							label.setText("视频未解锁");
							setVisible(true);

						}
					});
				}
			}else{
				if (videoFile.exists()) {//已经下载
					if (videoInfo.getUpdate() != 0) {
						state = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								label.setText("点击更新视频");
								setVisible(true);

							}
						});
					} else {
						state = ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								setVisible(false);

							}
						});
					}
				} else {
					state = ButtonState.BUY_UNDOWNLOAD_UNLOCK;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							label.setText("点击下载视频");
							setVisible(true);

						}
					});
				}
			}
		} else {//没有付费
			// Any video not marked paid, by the server or by the loaded-files check above, ends
			// here regardless of lesson order or local file.
			state = ButtonState.UNBUY;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					label.setText("未购买");
					setVisible(true);
				}
			});
		}
	}

	@Override
	public void dispose() {
		// Cancels a pending download; the reference is cleared whether or not one existed.
		if (downloadTask != null)
			downloadTask.cancel();
		downloadTask = null;
	}

}
