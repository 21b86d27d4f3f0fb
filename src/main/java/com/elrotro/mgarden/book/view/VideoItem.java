/*
 * A scene2d overlay for one class video tile: bindVideo sizes it to a given actor and sets
 * buttonState, label text and visibility from purchase data, server video info and the local file.
 * The click listener then branches on buttonState to play a voice prompt, open a purchase dialog,
 * play the local file, or start or cancel a download. Downloads go through NetAction.downloadRange
 * into a temp subfolder and are renamed onto videoFile on success, which moves the state to
 * ready-to-play or downloaded-but-locked. bindVideo must run before any click, because the
 * listener and the download code read the videoId, videoFile, videoInfo and buttonState that it
 * sets.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.dialog.CouponResultGroup;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.password.PasswordDialog;
import com.elrotro.mgarden.by.video.TipsPopup;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;

public class VideoItem extends Group implements Disposable {
    /**
     * bindVideo picks six of these states; BUY_DOWNLOAD_LOCK is only set by a finished download,
     * and the click switch has no case for it, so a tap in that state only reports tracking.
     */
    public enum ButtonState
    {
        NOT_CAN_DOWNLOAD,   //视频不能下载
        BUY_DOWNLOAD_UNLOCK_LATEST, //已购买，已下载，已解锁切是最新的
        BUY_UNDOWNLOAD_UNLOCK,  //已购买，未下载，已解锁
        BUY_UNDOWNLOAD_LOCK,    //已购买，未下载，未解锁
        BUY_DOWNLOAD_LOCK,  //已购买，已下载，未解锁
        UNBUY, //未购买
        BUY_DOWNLOAD_UNLOCK_NOLATEST  //已购买，已下载，已解锁，且是过期的
    }
    /**
     * Null until bindVideo runs. The download callbacks rewrite it, and it decides both the label
     * text and which click branch runs.
     */
    ButtonState buttonState;
    /**
     * Final location of the video. It only ever receives complete files renamed from the temp
     * folder, so exists() marks a finished download.
     */
    File videoFile; //视频文件
    private String videoId; //视频id
    private ClassCache.ClassType subject; //视频所属类目

    private ClassResult.VideoInfo videoInfo; //服务器返回的视频信息
    /**
     * Non-null while a download is running. A tap in a downloadable state cancels this call
     * instead of starting a second one.
     */
    private Call downloadCall; //下载任务

    private Label label;
    private TextureImage background;
    /**
     * Progress overlay built from the label. It is added only by startDownload and removed on
     * rebind, success, failure or cancel.
     */
    private Actor loadingActor;

    /**
     * The screen is captured by the click listener for voice prompts and the space check; subject
     * is fixed here for the item's lifetime.
     */
    public VideoItem(final ClassSelectScreen screen) {
        this.subject = screen.classType;
        TextureAtlas textureAtlas = (TextureAtlas) AssetLoader.getInstance().loadAsset("classes/videos/video.atlas");
        background = new TextureImage(textureAtlas, "video_default");
        // Black at 0.65 alpha darkens the default image so the label stays readable over it.
        background.setColor(new Color(0, 0, 0, 0.65f));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = (BitmapFont) AssetLoader.getInstance().loadAsset("classes/videos/bitmapfont.fnt");

        // Overriding setText re-centres the label each time, because the text length varies; for
        // example, an item 300 wide with a text preferred width of 120 puts the label at x = 90,
        // at 28% of the height.
        label=new Label("获取视频信息",labelStyle){

            @Override
            public void setText(CharSequence newText) {
                super.setText(newText);
                label.setPosition((VideoItem.this.getWidth() - getPrefWidth()) / 2, VideoItem.this.getHeight() * 0.28f);

            }


        };
        // Created once here and reused for every download; it is not shown until startDownload
        // adds it.
        loadingActor = UiUtils.createLoadingOverlay(label);

        addActor(background);
        addActor(label);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Click tracking is sent only when the item sits on a ClassPage stage.
                if (getStage()!=null && getStage() instanceof ClassPage)
                {
                    ((ClassPage)getStage()).trackClassClick(videoId,"ch1");
                }
                switch (buttonState)
                {
                    // A missing file and an outdated file share the download path. A second tap
                    // while downloading cancels the call, and the cancelled callback then restores
                    // the label.
                    case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    case BUY_UNDOWNLOAD_UNLOCK: {
                        if (downloadCall != null) {
                            downloadCall.cancel();
                            downloadCall = null;
                        } else {
                            //剩余空间不足512M，不能下载
                            if (Platform.get().getAppManager().getTCardSpaceViaM() < 512) {
                                // The voice prompt plays only when lockVoice is not already in the
                                // screen's music list, so quick repeated taps do not overlap; the
                                // returned handle replaces lockVoice. The same guard is used in
                                // the other branches.
                                if (!screen.getMusicList().contains(screen.lockVoice, true)) {
                                    screen.lockVoice = screen.playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0f);
                                }
                                // The notice is created only when no actor named CouponResultGroup
                                // exists, so repeated taps do not stack dialogs; its callback does
                                // nothing.
                                if (getStage().getRoot().findActor("CouponResultGroup")==null)
                                {
                                    new CouponResultGroup((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }

                            } else {
                                // confirmDownload may ask about mobile data before it reaches
                                // startDownload.
                                confirmDownload();
                            }
                        }
                        break;
                    }
                    case BUY_DOWNLOAD_UNLOCK_LATEST: {
                        // The panel is switched to this video id before the local file's absolute
                        // path is played.
                        LoginGame.getInstance().accountPanel.switchClass(videoId);
                        LoginGame.getInstance().accountPanel.play(videoFile.getAbsolutePath());
                        break;
                    }
                    case UNBUY: {
                        if (!screen.getMusicList().contains(screen.lockVoice, true)) {
                            screen.lockVoice = screen.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
                        }
                        // The dialog is added only once. Its runnable pauses the stage and then
                        // opens the course centre with "1".
                        if (getStage().getRoot().findActor("BuyDialog")==null)
                        {
                            BuyDialog buyDialog=new BuyDialog(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseStage)getStage()).setPaused(true);
                                    Platform.get().getAppManager().gotoCourseCenter(Gdx.app, "1");
                                }
                            });
                            buyDialog.trackUnlockView(getStage(),videoId,"ch1");
                            getStage().addActor(buyDialog);
                        }
                        break;
                    }
                    case NOT_CAN_DOWNLOAD:{
                        if (!screen.getMusicList().contains(screen.lockVoice, true)) {
                            screen.lockVoice = screen.playMusic("music/voice/lvo_lock.mp3", false, 1f, 0f);
                        }
                        break;
                    }
                    case BUY_UNDOWNLOAD_LOCK: {
                        if (!screen.getMusicList().contains(screen.lockVoice, true)) {
                            screen.lockVoice = screen.playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
                        }
                        break;
                    }
                }
            }
        });
    }

    public void bindVideo(Actor actor, ClassResult.VideoInfo videoInfo,File videoFile, Map<String, List<Map<String, String>>> purchaseMap) {
        // Runs before getIs_pay is read further down.
        PaidClassRegistry.applyPaidStatusToVideo(videoInfo, actor.getName());
        // Holds the highest completed purchase number for this subject. EGEN and EGZH use
        // MAX_VALUE-1, so that maxFreeUpdateID+1 equals MAX_VALUE without overflowing and every id
        // passes the unlock test.
        int maxFreeUpdateID=0;
        if (subject == ClassCache.ClassType.EGEN || subject == ClassCache.ClassType.EGZH){
            maxFreeUpdateID=Integer.MAX_VALUE-1;
        }else {
            if (purchaseMap!=null)
            {
                List<Map<String, String>> clsList = purchaseMap.get("cls");
                if (clsList != null) {
                    // Each entry whose u_cls_id is longer than three characters, contains the
                    // subject name in any case, and has u_cls_is_comp "1" contributes its last
                    // three characters as a number, and the highest is kept. For example, "MA012"
                    // gives 12, which unlocks lessons up to 13.
                    for (Map<String, String> item : clsList) {
                        String u_cls_id = item.get("u_cls_id");
                        if (u_cls_id != null && u_cls_id.length() > 3) {
                            if (u_cls_id.toUpperCase().contains(subject.name().toUpperCase()) &&
                                    item.get("u_cls_is_comp").equalsIgnoreCase("1")) {
                                try {
                                    String substring = u_cls_id.substring(u_cls_id.length() - 3);
                                    int id = Integer.parseInt(substring);
                                    if (id > maxFreeUpdateID) {
                                        maxFreeUpdateID = id;
                                    }
                                } catch (NumberFormatException e) {
                                    // A non-numeric suffix skips that entry after the trace is
                                    // printed; the other entries still count.
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }

            }
        }
        // Rebinding an item stops any download from the earlier binding. The old callbacks compare
        // their captured id with the new videoId before touching the label.
        if (downloadCall!=null)
        {
            downloadCall.cancel();
            downloadCall=null;
        }
        loadingActor.remove();
        this.videoInfo=videoInfo;
        this.videoFile = videoFile;
        // The actor's name serves as the video id, and its last three characters are parsed below
        // as the lesson number.
        this.videoId = actor.getName();
        background.setSize(actor.getWidth(),actor.getHeight());
        setSize(background.getWidth(),background.getHeight());
        //label是变动的，不知道里面有几个字母和数字，需要动态调整lable的位置
        label.setPosition((getWidth() - label.getPrefWidth()) * 0.5f, getHeight() * 0.28f);

        // A missing or empty URL means nothing can be fetched, whatever the purchase state.
        if (videoInfo == null || videoInfo.getUrl() == null || videoInfo.getUrl().length() == 0) {
            buttonState=ButtonState.NOT_CAN_DOWNLOAD;
            // Label and visibility changes go through NetAction.postRunnable here, just as they do
            // in the download callbacks.
            NetAction.postRunnable(new Runnable() {
                @Override
                public void run() {
                    label.setText("视频还不能下载");
                    setVisible(true);
                }
            });
        }else{
            // The id must end in three digits here, for example "...007" gives lesson 7, or
            // Integer.parseInt throws.
            String substring = videoId.substring(videoId.length() - 3);
            int id = Integer.parseInt(substring);
            if (1 == videoInfo.getIs_pay()) {
                // With no completed purchase, only lesson 1 is open; otherwise lessons up to one
                // past the highest completed number are open. For example, with maxFreeUpdateID
                // 12, lesson 13 unlocks and lesson 14 shows as locked.
                if ((maxFreeUpdateID==0 && id==1) || id<=maxFreeUpdateID+1)
                {
                    if (videoFile.exists()) {
                        // A non-zero update flag means the server has a newer version. The local
                        // file is kept and the label offers an update download.
                        if (videoInfo.getUpdate()!=0)
                        {
                            buttonState=ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;//已购买，已下载，已解锁，且是老版本，有更新
                            //发现更新,标识需要更新，标签显示更新视频
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    label.setText("点击更新视频");
                                    setVisible(true);
                                }
                            });
                        }else
                        {
                            // The video is present and current, so the overlay is hidden.
                            buttonState=ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;//已购买，已下载，已解锁切是最新的
                            NetAction.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    setVisible(false);
                                }
                            });
                        }
                    }else{
                        buttonState=ButtonState.BUY_UNDOWNLOAD_UNLOCK; //已购买，未下载，已解锁
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                label.setText("点击下载视频");
                                setVisible(true);
                            }
                        });
                    }
                }else {
                    // Purchased, but the lesson number is beyond the unlocked range.
                    buttonState=ButtonState.BUY_UNDOWNLOAD_LOCK; //已购买，未下载，未解锁
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            label.setText("视频未解锁");
                            setVisible(true);
                        }
                    });
                }

            } else {
                buttonState=ButtonState.UNBUY; //未购买
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        label.setText("未购买");
                        setVisible(true);
                    }
                });

            }
        }
    }

    private void checkParentPassword(final Runnable runnable)
    {
        // The password is required only when the keyboard setting is on and the status is 1, and
        // both default to that when unset. The dialog receives the runnable; otherwise it runs at
        // once.
        if (PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_pwd_keyboard_enable", true) && 1== PreferenceStore.getSettingsPreferences().getInteger("PARENT_PASSWORD_STATUS", 1)) {
            Window.WindowStyle windowStyle=new Window.WindowStyle();
            windowStyle.titleFont=new NativeFont();
            new PasswordDialog("", windowStyle, runnable).show((ClassSelectScreen) getStage());
        }else{
            runnable.run();
        }
    }

    private void confirmDownload()
    {
        // Off Wi-Fi with the data-use reminder enabled, startDownload runs only through the
        // runnable passed to the popup's show; otherwise it starts directly.
        if (!Platform.get().getAppManager().isWifi() && PreferenceStore.isFlowRemindEnabled()) {
            TipsPopup popup = new TipsPopup().disposeAfterHide();
            popup.setMessage("当前wifi不可用，继续下载将消耗流量").show((BaseStage)getStage(), new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            },null);
        }else
            startDownload();
    }

    private void startDownload()
    {
        // The id and type are captured so the callbacks know which binding started this download,
        // even after the item is rebound.
        String id=videoId;
        ClassCache.ClassType type=subject;
        // The progress overlay sits 10 units above the label's top edge.
        loadingActor.setPosition(label.getX(),label.getY(Align.top)+10,Align.bottomLeft);
        addActor(loadingActor);
        label.setText("下载中...0%");
        //创建一个临时文件，正常持续回调，移动到正式路径上
        final File tempFile = new File(videoFile.getParentFile().getAbsolutePath()+File.separator+"temp"+File.separator+videoFile.getName());
        if (!tempFile.getParentFile().exists()) tempFile.getParentFile().mkdirs();
        DownloadResult downloadResult = null;
        // Download metadata is built only on a ClassPage stage with a known subject; in any other
        // case null is passed to downloadRange.
        if (getStage() != null && getStage() instanceof ClassPage) {

            if (type!=null)
            {
                String classSubject;
                // Maps the class type to a subject name for the metadata; types without a case
                // fall back to their enum name.
                switch (type)
                {
                    case LZ: classSubject="Chinese"; break;
                    case NE: classSubject="English";break;
                    case MA: classSubject="Math";break;
                    case EN: classSubject="English36";break;
                    case RZ: classSubject="Chinese36";break;
                    case PINYIN: classSubject="Pinyin"; break;
                    case LO: classSubject="Logic";break;
                    case XZ: classSubject="DepictChinese"; break;
                    case PZ: classSubject="DepictPractice"; break;
                    case NM:classSubject="DepictNum"; break;
                    case ZM: classSubject="DepictLetter"; break;
                    case HH: classSubject="DepictPainting"; break;
                    case PH: classSubject="Phonics"; break;
                    case EE: classSubject="SpeakingEnglish"; break;
                    case HI: classSubject="History"; break;
                    case GE: classSubject="Geography"; break;
                    case SE: classSubject="Science"; break;
                    case CH: classSubject="Sinology"; break;
                    case LI: classSubject="Habit"; break;
                    case EA: classSubject="ExperienceZone"; break;
                    case EGZH:classSubject="SongChinese"; break;
                    case EGEN:classSubject="SongEnglish"; break;
                    case ED: classSubject="PicBookEnglish"; break;
                    case RD: classSubject="PicBookChineseL1"; break;
                    case YB: classSubject="PicBookChineseL2"; break;
                    case PM: classSubject="SongPinyin"; break;
                    default: classSubject=type.name();
                }
                downloadResult = new DownloadResult(classSubject, videoInfo.getClassResType(), "Video", videoInfo.getClass_name(), null, videoInfo.getPkg_name(), videoInfo.getUrl());

            }
            // Marks the return page as Home when the stage is a HomeStage.
            if (getStage() != null && getStage() instanceof HomeStage) {
                downloadResult.setBackwardPage("Home");
            }

        }
        // The returned Call is kept so that a second tap, bindVideo or cancelDownload can stop it;
        // each outcome clears downloadCall again.
        downloadCall= NetAction.downloadRange(videoInfo.getUrl(),tempFile,new NetAction.DownloadingListener() {
            @Override
            public void success(Call call, File file) {
                //移动到正式路径下
                if (videoFile.exists()) videoFile.delete();
                if (file.renameTo(videoFile)) {
                    downloadCall = null;
                    // Clearing the update flag and saving the class info record the local copy as
                    // current, so the next bind sees it as the latest version.
                    videoInfo.setUpdate(0);
                    //将服务最新版本升级到本地版本
                    ClassCache.getInstance().saveClassInfo(type, id, false);
                    // The UI is touched only if the item is still bound to the video that was
                    // downloaded.
                    if (id.equalsIgnoreCase(videoId)) {
                        NetAction.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                loadingActor.remove();
                                // Unlocked states become the latest and hide the overlay; any
                                // other state becomes downloaded-but-locked and shows the locked
                                // text.
                                if (buttonState == ButtonState.BUY_UNDOWNLOAD_UNLOCK || buttonState == ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                                    buttonState = ButtonState.BUY_DOWNLOAD_UNLOCK_LATEST;
                                    setVisible(false);
                                } else {
                                    buttonState = ButtonState.BUY_DOWNLOAD_LOCK;

                                    //视频已下载，未解锁
                                    NetAction.postRunnable(new Runnable() {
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
                }else{
                    // A failed rename goes through fail, so the user sees the same toast and label
                    // restore as for a network error.
                    fail(call,"移动文件失败！");
                }
            }

            @Override
            public void fail(Call call,final String reason) {
                // downloadCall is cleared before the id check, so a rebound item can start its own
                // download.
                downloadCall = null;
                if (id != videoId) return;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadingActor.remove();
                        // A null or empty reason falls back to a generic failure text, and a retry
                        // hint is appended to the toast.
                        String message = String.format("%s,请重试！", reason==null || reason.length() == 0 ? "下载失败" : reason);
                        Toast2.show(getStage(), message);
                        // Only these three states restore a label; other states leave the label
                        // text unchanged.
                        if (buttonState == ButtonState.BUY_UNDOWNLOAD_UNLOCK) {
                            label.setText("下载失败，请重试");
                        } else if (buttonState ==ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                            label.setText("点击更新视频");
                            buttonState = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                        } else if ( buttonState==ButtonState.BUY_UNDOWNLOAD_LOCK) {
                            label.setText("视频未下载未解锁");
                            buttonState = ButtonState.BUY_UNDOWNLOAD_LOCK;
                        }
                    }
                });
            }

            @Override
            public void cancelled(Call call) {
                // Reached from a second tap, a rebind or cancelDownload; it clears the call the
                // same way fail does.
                downloadCall = null;
                if (id != videoId) return;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadingActor.remove();
                        //取消下载
                        Toast2.show(getStage(), "取消下载");
                        if (buttonState == ButtonState.BUY_UNDOWNLOAD_UNLOCK) {
                            label.setText("点击下载视频");
                        } else if (buttonState==ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST) {
                            label.setText("点击更新视频");
                            buttonState = ButtonState.BUY_DOWNLOAD_UNLOCK_NOLATEST;
                        } else if (buttonState==ButtonState.BUY_UNDOWNLOAD_LOCK) {
                            label.setText("视频未下载未解锁");
                            buttonState = ButtonState.BUY_UNDOWNLOAD_LOCK;
                        }
                    }
                });
            }

            @Override
            public void onDownloading(Call call,final float progress) {
                //进度回调
                if (id != videoId) return;
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The progress is a fraction, so 0.437 shows as 43%. Zero or negative
                        // progress shows dots instead of a percentage.
                        if (progress > 0) {
                            label.setText("下载中..." + ((int) (progress * 100)) + "%");
                        } else {
                            label.setText("下载中......");
                        }
                    }
                });

            }
        },downloadResult);
    }

    public String getUpperName() {
        return videoId.toUpperCase();
    }

    /**
     * The call is nulled here as well, so a repeat call does nothing even before the cancelled
     * callback arrives.
     */
    public void cancelDownload() {
        if (downloadCall != null) downloadCall.cancel();
        downloadCall = null;

    }

    @Override
    public void dispose() {
        cancelDownload();
    }
}
