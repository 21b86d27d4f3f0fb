/*
 * Builds one page of pinyin lesson items for a unit and keeps each item's lock, purchase and
 * download state in step with the class info held by ClassManager. loadLessonData records the user
 * key, unlock level and highest completed chapter. applyClassInfo then maps those, the class info
 * and the presence of the unit's dex file to a ButtonState for every item, and forwards one
 * page-level state to a PinyinPageScene stage. Taps act on that state: shake and voice prompts, a
 * purchase dialog behind a parent check, unlocking, or startDownload, whose callbacks post UI
 * updates to the render thread and re-run applyClassInfo when content lands. playEntryAnimation
 * drops the title in and starts a looping action that reads each item's pinyin in turn; setStage
 * builds the progress bar, so the page must be on a stage before any download, and removing it
 * from the stage disposes it.
 */
package com.elrotro.mgarden.pinyin;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.chapter.LessonScreen;
import com.elrotro.mgarden.parent.PasswordDialog;
import com.elrotro.mgarden.preview.TipDialog;
import com.elrotro.mgarden.ui.widget.ConfirmDialog;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.ads.ZipUtils;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.guide.SpineActor;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import okhttp3.Call;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.elrotro.mgarden.pinyin.PinyinLessonPage.ButtonState.*;

public class PinyinLessonPage extends Group implements Disposable {

    /**
     * Root of the per-unit folders: a page's content lives in classesDir + name, with its dex at
     * classesDir/name/name.dex, and applyClassInfo checks that file to decide whether the unit is
     * downloaded.
     */
    static final String classesDir = AppPaths.getInstance().getConfig().getRootDir() + "classes" + File.separator;
    /**
     * Shared by every page: a new voice prompt starts only when the stage's music list no longer
     * holds the previous one, compared by identity.
     */
    private static Music voiceMusic;
    /**
     * Table backgrounds grouped by item count; the constructor takes the Three list for 3 items,
     * Four for 4 and Five for any other count, then picks one entry at random.
     */
    private static Array<String> bgPathsFour = new Array<>(4);
    private static Array<String> bgPathsThree = new Array<>(1);
    private static Array<String> bgPathsFive = new Array<>(3);

    static {

        bgPathsFour.add("classes/pinyin/imgs/pic_table_first_4.png");
        bgPathsFour.add("classes/pinyin/imgs/pic_table_second_4.png");
        bgPathsFour.add("classes/pinyin/imgs/pic_table_third_4.png");
        bgPathsFour.add("classes/pinyin/imgs/pic_table_fourth_4.png");

        bgPathsThree.add("classes/pinyin/imgs/pic_table_first_3.png");

        bgPathsFive.add("classes/pinyin/imgs/pic_table_first_5.png");
        bgPathsFive.add("classes/pinyin/imgs/pic_table_second_5.png");
        bgPathsFive.add("classes/pinyin/imgs/pic_table_fourth_5.png");
    }


    /**
     * Course items only, in item order; the speech loop cycles through them by soundIndex modulo
     * their count.
     */
    private Array<LessonButton> lessonButtons;
    private ImageActor        titleImage;
    private ProgressIconActor progressBar;
    private NativeLabel       progressLabel;
    /**
     * True only while an archive is being extracted: set by downloadAndExtract, and cleared by its
     * finish and error callbacks and by startDownload. While it is true, taps are ignored, long
     * presses are swallowed and the progress label reads as extraction instead of download.
     */
    private boolean           downloading;
    private BookItem[]        buttons;
    private String            title;
    private NativeFont        font;
    /**
     * Highest unit level the user has unlocked; compared with currentId parsed from the page name,
     * paid units up to unlockedLevel + 1 are reachable.
     */
    private int unlockedLevel = 0;
    /**
     * Largest completed chapter number for this unit, rebuilt by loadLessonData; item i unlocks
     * once this reaches i * 3.
     */
    private int maxCompleted = 0;
    /**
     * Key for ClassManager lookups and saves; only loadLessonData sets it, so that must run before
     * any tap that downloads or deletes.
     */
    private ClassManager.ClassType userKey;
    private ActorGestureListener gestureListener;
    /**
     * Network call of the current download; cleared when it finishes or fails, and a tap on a
     * downloadable item while it is executing cancels it instead of starting another.
     */
    private Call                 downloadTask;
    /**
     * Running position of the speech loop; it keeps growing across playEntryAnimation calls and is
     * reduced modulo the button count on each use.
     */
    int soundIndex;
    Sound currentSound;
    Action speechAction;

    public PinyinLessonPage(NativeFont font, String title, String name, BookItem... buttons) {
        // buttons is read for its length before the null check below, so the array itself must be
        // non-null; the count given here is only an initial capacity.
        lessonButtons = new Array<>(buttons.length - 1);
        this.font = font;
        this.title = title;
        this.buttons = buttons;
        setName(name);
        addActor(new ImageActor("classes/pinyin/imgs/bg_land.png"));

        // Example: 4 items pick from bgPathsFour; 2 or 6 items both fall through to bgPathsFive.
        Array<String> array = 3 == buttons.length ? bgPathsThree : 4 == buttons.length ? bgPathsFour : bgPathsFive;

        ImageActor table = new ImageActor(array.random());

        // Centers the table in a 1423-wide layout with its top edge at y = 316.
        table.setPosition((1423 - table.getWidth()) / 2, 316 - table.getHeight());
        addActor(table);

        if (buttons != null && buttons.length != 0) {

            // One listener instance is shared by every item and reads the tapped actor from the
            // event, so it must exist before the loop attaches it.
            initGestureListener();

            for (int i = 0; i < buttons.length; i++) {
                BookItem button = buttons[i];
                // Course items become LessonButtons named by their index string, which is how
                // applyClassInfo finds them again with findActor; the index is also kept as the
                // user object for unlockLesson.
                if (button.type == BookItem.ItemType.course) {
                    LessonButton lessonButton = new LessonButton(null, button.name);
                    lessonButton.setName("" + i);
                    lessonButton.setUserObject(i);
                    lessonButton.setPosition(button.position.x, button.position.y);
                    // A centered origin makes the shake rotation turn the item about its middle.
                    lessonButton.setOrigin(Align.center);
                    addActor(lessonButton);
                    lessonButton.addListener(gestureListener);
                    lessonButtons.add(lessonButton);
                } else if (button.type == BookItem.ItemType.exercises) {
                    ExerciseButton exerciseButton = new ExerciseButton(null);
                    exerciseButton.setUserObject(i);
                    exerciseButton.setName("exercisesButton");
                    exerciseButton.setPosition(button.position.x, button.position.y);
                    addActor(exerciseButton);
                    exerciseButton.setOrigin(Align.center);
                    exerciseButton.addListener(gestureListener);
                }

            }
        }

        // addTitle parses the page name, so setName must have run first.
        addTitle();

    }

    /**
     * Maps the class info, unlock level, completed chapters and whether the dex file exists onto a
     * ButtonState for every item, then forwards one page-level state through updateButtonState.
     * Every branch sets every item, so calling it again after a download or a deletion fully
     * refreshes the page.
     */
    private void applyClassInfo(ClassResult.ClassInfo classInfo) {
        // No info or no zip URL means nothing can be fetched, so every item shows
        // NOT_CAN_DOWNLOAD.
        if (classInfo == null ||
            classInfo.getZip_url() == null ||
            classInfo.getZip_url().length() == 0) {
            for (int i = 0; i < buttons.length; i++) {
                Actor actor = findActor(Integer.toString(i));
                if (actor != null && actor instanceof LessonButton) {
                    ((LessonButton) actor).setState(NOT_CAN_DOWNLOAD);
                }

            }
            Actor actor = findActor("exercisesButton");
            if (actor != null && actor instanceof ExerciseButton) {
                ((ExerciseButton) actor).setState(NOT_CAN_DOWNLOAD);
            }
            // updateButtonState does nothing unless the page is on a PinyinPageScene.
            updateButtonState(getName(), NOT_CAN_DOWNLOAD);


            return;
        }
        // The presence of this single dex file stands for the whole unit being downloaded; all
        // items of the unit share it.
        File file = new File(classesDir + getName() + File.separator + getName() + ".dex");

        // The name is a five-character prefix followed by the unit number, e.g. l00py07 leaves 07
        // and gives currentId 7.
        int currentId = Integer.parseInt(getName().substring(5));

        if (1 == classInfo.getIs_pay()) {
            // Parsed as (unlockedLevel == 0 && currentId == 1) || currentId <= unlockedLevel + 1.
            // Example: unlockedLevel 2 makes units 1 to 3 reachable, while unit 4 falls to the
            // all-locked branch.
            if (unlockedLevel == 0 && 1 == currentId || currentId <= unlockedLevel + 1) {
                if (file.exists()) {
                    // Either update flag being set means the local content is stale, so unlocked
                    // items become NOLATEST, which a tap treats as downloadable.
                    if (classInfo.getZip_update() != 0 || classInfo.getDex_update() != 0) {//有更新
                        for (int i = 0; i < buttons.length; i++) {
                            Actor actor = findActor(Integer.toString(i));
                            if (actor != null && actor instanceof LessonButton) {
                                // Three completed chapters unlock each further position: with
                                // maxCompleted 6, items 0, 1 and 2 (thresholds 0, 3, 6) unlock and
                                // item 3 (threshold 9) stays locked.
                                if (maxCompleted >= i * 3) {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_NOLATEST);
                                } else {
                                    ((LessonButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                                }
                            }
                        }
                        Actor actor = findActor("exercisesButton");
                        if (actor != null && actor instanceof ExerciseButton) {
                            // The exercise item's threshold uses the last index: with four items
                            // it needs maxCompleted of at least 9.
                            if (maxCompleted >= (buttons.length - 1) * 3) {
                                ((ExerciseButton) actor).setState(BUY_DOWNLOAD_UNLOCK_NOLATEST);
                            } else {
                                ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                            }
                        }
                        // The page-level state sent to the menu follows the exercise item's
                        // threshold, so the unit reads as unlocked only once its last item is.
                        if (maxCompleted >= (buttons.length - 1) * 3) {
                            updateButtonState(getName(), BUY_DOWNLOAD_UNLOCK_NOLATEST);
                        } else {
                            updateButtonState(getName(), BUY_UNDOWNLOAD_LOCK);
                        }

                    } else {                                                      //无更新
                        for (int i = 0; i < buttons.length; i++) {
                            Actor actor = findActor(Integer.toString(i));
                            if (actor != null && actor instanceof LessonButton) {
                                if (maxCompleted >= i * 3) {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_LATEST);
                                } else {
                                    ((LessonButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                                }
                            }
                        }
                        Actor actor = findActor("exercisesButton");
                        if (actor != null && actor instanceof ExerciseButton) {
                            if (maxCompleted >= (buttons.length - 1) * 3) {
                                ((ExerciseButton) actor).setState(BUY_DOWNLOAD_UNLOCK_LATEST);
                            } else {
                                ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                            }
                        }
                        if (maxCompleted >= (buttons.length - 1) * 3) {
                            updateButtonState(getName(), BUY_DOWNLOAD_UNLOCK_LATEST);
                        } else {
                            updateButtonState(getName(), BUY_UNDOWNLOAD_LOCK);
                        }
                    }
                } else {
                    // No dex file yet: reachable items become BUY_UNDOWNLOAD_UNLOCK, which a tap
                    // turns into a download.
                    for (int i = 0; i < buttons.length; i++) {
                        Actor actor = findActor(Integer.toString(i));
                        if (actor != null && actor instanceof LessonButton) {
                            if (maxCompleted >= i * 3) {
                                ((LessonButton) actor).setState(BUY_UNDOWNLOAD_UNLOCK);
                            } else {
                                ((LessonButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                            }
                        }
                    }
                    Actor actor = findActor("exercisesButton");
                    if (actor != null && actor instanceof ExerciseButton) {
                        if (maxCompleted >= (buttons.length - 1) * 3) {
                            ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_UNLOCK);
                        } else {
                            ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                        }
                    }
                    if (maxCompleted >= (buttons.length - 1) * 3) {
                        updateButtonState(getName(), BUY_UNDOWNLOAD_UNLOCK);
                    }else{
                        updateButtonState(getName(), BUY_UNDOWNLOAD_LOCK);
                    }
                }
            } else {
                // Unit beyond the unlock level: everything is locked regardless of downloads or
                // progress.
                for (int i = 0; i < buttons.length; i++) {

                    Actor actor = findActor(Integer.toString(i));
                    if (actor != null && actor instanceof LessonButton) {
                        ((LessonButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                    }

                }
                Actor actor = findActor("exercisesButton");
                if (actor != null && actor instanceof ExerciseButton) {
                    ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_LOCK);
                }
                updateButtonState(getName(), BUY_UNDOWNLOAD_LOCK);
            }
        } else {                                                          //不是付费的
            // The page-level state for an unpaid unit is UNBUY even when some of its items are
            // free.
            updateButtonState(getName(), UNBUY);

            // free_ch counts free items from the start: with 2, items 0 and 1 get download-based
            // states and the rest UNBUY.
            int times = classInfo.getFree_ch();
            if (times > 0) {
                for (int i = 0; i < buttons.length; i++) {
                    Actor actor = findActor(Integer.toString(i));
                    if (actor != null && actor instanceof LessonButton) {
                        if (i < times) {
                            if (file.exists()) {
                                if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_LATEST);
                                } else {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_NOLATEST);
                                }
                            } else {
                                ((LessonButton) actor).setState(BUY_UNDOWNLOAD_UNLOCK);
                            }
                        } else {
                            ((LessonButton) actor).setState(UNBUY);
                        }
                    }
                }
                Actor actor = findActor("exercisesButton");
                if (actor != null && actor instanceof ExerciseButton) {
                    // The exercise item sits at index buttons.length - 1, so it is free only when
                    // free_ch exceeds that index; with four items, free_ch must be at least 4.
                    if (buttons.length - 1 < times) {
                        if (file.exists()) {
                            if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                                ((ExerciseButton) actor).setState(BUY_DOWNLOAD_UNLOCK_LATEST);
                            } else {
                                ((ExerciseButton) actor).setState(BUY_DOWNLOAD_UNLOCK_NOLATEST);
                            }
                        } else {
                            ((ExerciseButton) actor).setState(BUY_UNDOWNLOAD_UNLOCK);
                        }
                    } else {
                        ((ExerciseButton) actor).setState(UNBUY);
                    }
                }
            } else {
                // Without a free count, only the first item of unit 1 is free; everything else
                // asks for purchase.
                for (int i = 0; i < buttons.length; i++) {
                    Actor actor = findActor(Integer.toString(i));
                    if (actor != null && actor instanceof LessonButton) {
                        if (1 == currentId && i == 0) {
                            if (file.exists()) {
                                if (classInfo.getZip_update() == 0 && classInfo.getDex_update() == 0) {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_LATEST);
                                } else {
                                    ((LessonButton) actor).setState(BUY_DOWNLOAD_UNLOCK_NOLATEST);
                                }
                            } else {
                                ((LessonButton) actor).setState(BUY_UNDOWNLOAD_UNLOCK);
                            }
                        } else {
                            ((LessonButton) actor).setState(UNBUY);
                        }
                    }
                }
                Actor actor = findActor("exercisesButton");
                if (actor != null && actor instanceof ExerciseButton) {
                    ((ExerciseButton) actor).setState(UNBUY);
                }
            }
        }
    }

    /**
     * Extracts a downloaded archive into the unit folder; on success it clears the class info's
     * update flags, saves them and refreshes the page.
     */
    private void downloadAndExtract(final File zip, final String classId) {

        // Set before unzipping so taps are ignored and the progress label switches to extraction
        // text while files are written.
        downloading = true;

        ZipUtils.unzip(zip, new File(classesDir + classId), true, new ZipUtils.ProgressCallback() {
            @Override
            public void onFinished() {
                // Both flags are cleared on the info from the lesson map and saveLesson is called,
                // so the following applyClassInfo treats the content as current.
                ClassResult.ClassInfo info = ClassManager.getInstance().getLessonInfos(userKey).get(classId);
                info.setZip_update(0);
                info.setDex_update(0);
                ClassManager.getInstance().saveLesson(userKey, classId);
                downloading = false;
                // UI changes go through postRunnable so they run on the render thread, whichever
                // thread delivers this callback.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisible(false);
                        applyClassInfo(info);
                    }
                });
                try {
                    // The archive is deleted only after a successful extraction; the error path
                    // leaves it in the download directory.
                    zip.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(final float progress) {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Failure only clears the flag and hides the bar; item states stay as they were,
                // so the item can be tapped again to retry.
                downloading = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Strips every occurrence of l00py from the name and picks a two-digit title image: 7 loads
     * title_07.png and 12 loads title_12.png.
     */
    void addTitle() {

        int currentId = Integer.parseInt(getName().replaceAll("l00py", ""));
        if (currentId < 10) {
            titleImage = new ImageActor("classes/pinyin/imgs/title_0" + currentId + ".png");
        } else {
            titleImage = new ImageActor("classes/pinyin/imgs/title_" + currentId + ".png");
        }
        // Top edge at y = 800, horizontally centered; playEntryAnimation moves the title above
        // this spot and back down.
        titleImage.setPosition((1423 - titleImage.getWidth()) / 2, 800 - titleImage.getHeight());
        addActor(titleImage);

    }

    private void runAfterParentCheck(final Runnable runnable) {
        // Runs the action at once when the keyboard option is off or the password status is
        // anything but 1; with both defaults (true and 1) the PasswordDialog is shown and receives
        // the runnable.
        if (!PreferenceStore.getInstance().settingsPrefs.getBoolean("sp_parent_pwd_keyboard_enable", true) ||
            1 != PreferenceStore.getInstance().settingsPrefs.getInteger("PARENT_PASSWORD_STATUS", 1)) {
            runnable.run();
            return;
        }
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = new NativeFont();
        new PasswordDialog("", style, runnable).show(getStage());
    }

    private void updateButtonState(String classId, ButtonState state) {
        // Only a PinyinPageScene has a menu to forward to; on any other stage, or on none, the
        // page-level state is dropped.
        if (getStage() == null || !(getStage() instanceof PinyinPageScene)) {
            return;
        }
        ((PinyinPageScene) getStage()).forwardToMenu(classId, state);
    }

    /**
     * Also makes the bar visible, so the first progress callback reveals it; progressBar exists
     * only after setStage, so the page must already be on a stage.
     */
    void setProgress(float progress) {
        progressBar.setVisible(true);
        progressBar.setProgress(progress);
    }

    private void startDownload(final ClassResult.ClassInfo info) {
        // A new start replaces the previous one: the old call is cancelled so only the newest
        // download keeps running.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // Clearing the flag keeps taps active during the network phase, which lets a second tap
        // cancel the download.
        downloading = false;
        progressBar.setProgress(0);
        progressBar.setVisible(true);
        // only the dex file needs refreshing when the zip itself is current
        final boolean isJustUpdateDex = info.getZip_update() != 1 && info.getDex_update() == 1;

        // Example: zip_update 0 with dex_update 1 fetches dex_url straight into the unit folder;
        // zip_update 1 fetches zip_url as name.zip in the download directory, whatever the dex
        // flag.
        String downloadUrl = isJustUpdateDex ? info.getDex_url() : info.getZip_url();

        final File outFile = isJustUpdateDex ? new File(classesDir + getName() + File.separator + getName() + ".dex") : new File(AppPaths.getInstance().getConfig().getDownloadDir() + getName() + ".zip");

        downloadTask = NetHelper.downloadFile(downloadUrl, outFile, new NetHelper.DownloadCallback() {
            @Override
            public void onProgress(final float progress) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }

            @Override
            public void onCancelled() {
                // Cancellation is handled exactly like failure: the task is cleared and the bar
                // hidden.
                onFailed(null);
            }

            @Override
            public void onDownloaded(File file) {
                downloadTask = null;
                // An archive still has to be extracted, which keeps the bar up and switches it to
                // extraction text; a dex file was written in place, so only its flag needs
                // clearing.
                if (!isJustUpdateDex) {
                    downloadAndExtract(file, getName());

                } else {
                    // Only dex_update is cleared, because zip_update was already not 1 on this
                    // path.
                    info.setDex_update(0);
                    ClassManager.getInstance().saveLesson(userKey, info.getClass_id());

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisible(false);
                            applyClassInfo(info);

                        }
                    });

                }
            }

            @Override
            public void onFailed(final String error) {

                downloadTask = null;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Builds the one listener shared by all items: taps act on the tapped item's current
     * ButtonState, and long presses offer to delete downloaded content.
     */
    private void initGestureListener() {
        gestureListener = new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Taps are ignored only during extraction; during the network phase they stay live
                // so that a tap can cancel.
                if (downloading) {
                    return;
                }


                ((Sound) AssetLoader.getInstance().get("classes/pinyin/sound/sfx_button_in.mp3")).play();
                final BaseStage stage = (BaseStage) getStage();
                // On a LessonScreen nothing further happens unless checkNeedUpdate returns true,
                // although the click sound has already played; other stages skip this check.
                if (stage != null && stage instanceof LessonScreen && !((LessonScreen) stage).checkNeedUpdate()) {
                    return;
                }
                // The default matters only for a listener actor of another type, and then the
                // switch below is never reached.
                ButtonState state = ButtonState.UNBUY;
                Actor actor = event.getListenerActor();
                if (actor != null && (actor instanceof LessonButton || actor instanceof ExerciseButton)) {
                    if (actor instanceof LessonButton) {
                        state = ((LessonButton) actor).getState();
                    } else if (actor instanceof ExerciseButton) {
                        state = ((ExerciseButton) actor).getState();
                    }

                    switch (state) {
                        case NOT_CAN_DOWNLOAD:
                            // A shake is three rounds of -8, +16 and -8 degrees over 0.12 s each,
                            // ending at the starting angle; it is added only when the item has no
                            // running actions, so repeated taps do not pile up shakes.
                            if (actor.getActions().size < 1) {
                                actor.addAction(repeat(3, sequence(
                                    Actions.rotateBy(-8, 0.03f),
                                    Actions.rotateBy(8 * 2, 0.03f * 2),
                                    Actions.rotateBy(-8, 0.03f)
                                                                  )));

                            }


                            // The lock voice starts only if the previous prompt is no longer in
                            // the stage's music list.
                            if (!stage.getMusic().contains(voiceMusic, true)) {
                                voiceMusic = stage.playMusic("music/voice/lvo_lock.mp3", false, 1f, 0f);
                            }


                            break;
                        case BUY_UNDOWNLOAD_LOCK:

                            if (actor.getActions().size < 1) {
                                actor.addAction(repeat(3, sequence(
                                    Actions.rotateBy(-8, 0.03f),
                                    Actions.rotateBy(8 * 2, 0.03f * 2),
                                    Actions.rotateBy(-8, 0.03f)
                                                                  )));

                            }


                            if (!stage.getMusic().contains(voiceMusic, true)) {
                                // Bought-but-locked items use a different lock prompt from items
                                // that cannot be downloaded at all.
                                voiceMusic = stage.playMusic("music/voice/lvo_lock_4.mp3", false, 1f, 0f);
                            }

                            break;
                        case BUY_DOWNLOAD_UNLOCK_LATEST:

                            // The stage is silenced before the report and the unlock below.
                            stage.setSilenced(true);
                            try {
                                // Builds an action code from 01, the three-digit user id, the last
                                // three characters of the name and 13; e.g. id 7 on l00py03 gives
                                // 01007y0313. Any failure is swallowed, so reporting never stops
                                // the unlock below.
                                com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
                                builder.append('0');
                                builder.append('1');

                                // user id padded to three digits
                                builder.append((userKey.id < 10 ? "00" : userKey.id < 100 ? "0" : ""));
                                builder.append(userKey.id);
                                builder.append(getName().substring(getName().length() - 3));
                                builder.append(13);
                                UserActionReporter.reportAction(builder.toString());
                            } catch (Exception e) {
                            }


                            // The item's index, stored as its user object in the constructor,
                            // tells unlockLesson which item of the unit was chosen.
                            AppPaths.getInstance().getConfig().unlockLesson(getName(), (Integer) event.getListenerActor().getUserObject());
                            break;
                        case BUY_UNDOWNLOAD_UNLOCK:
                        case BUY_DOWNLOAD_UNLOCK_NOLATEST:

                            // A tap while a download is running acts as a cancel rather than a
                            // restart.
                            if (downloadTask != null && downloadTask.isExecuted()) {
                                downloadTask.cancel();
                                return;
                            }

                            // When getCoins returns less than 100, a voice prompt and a
                            // ConfirmDialog are shown instead, and that dialog's action still
                            // leads to confirmAndDownload.
                            if (AppPaths.getInstance().getConfig().getCoins() < 100) {
                                if (!stage.getMusic().contains(voiceMusic, true)) {
                                    voiceMusic = stage.playMusic("music/voice/lvo_space_lack.mp3", false, 1f, 0f);
                                }
                                new ConfirmDialog((BaseStage) getStage(), "空间不足", "系统空间不足，建议您\n\n清理后再来下载", new Runnable() {
                                    @Override
                                    public void run() {
                                        confirmAndDownload();
                                    }
                                });
                                addAction(repeat(3, sequence(
                                    Actions.rotateBy(-8, 0.03f),
                                    Actions.rotateBy(8 * 2, 0.03f * 2),
                                    Actions.rotateBy(-8, 0.03f)
                                                    )));
                                return;
                            }

                            // Otherwise the Wi-Fi check in confirmAndDownload decides whether to
                            // ask before downloading.
                            confirmAndDownload();

                            break;

                        case UNBUY:

                            if (actor.getActions().size < 1) {
                                actor.addAction(repeat(3, sequence(
                                    Actions.rotateBy(-8, 0.03f),
                                    Actions.rotateBy(8 * 2, 0.03f * 2),
                                    Actions.rotateBy(-8, 0.03f)
                                                                  )));

                            }


                            if (!stage.getMusic().contains(voiceMusic, true)) {
                                voiceMusic = stage.playMusic("music/voice/lvo_unpay.mp3", false, 1f, 0f);
                            }

                            // Confirming the purchase question still passes through the parent
                            // check before the stage is silenced and purchaseCourse is called.
                            new TipDialog().setMessage("是否购买课程？").setDisposeOnHide().show((BaseStage) getStage(), new Runnable() {
                                @Override
                                public void run() {
                                    runAfterParentCheck(new Runnable() {
                                        @Override
                                        public void run() {
                                            stage.setSilenced(true);
                                            AppPaths.getInstance().getConfig().purchaseCourse(Gdx.app, "1");
                                        }
                                    });
                                }
                            }, null);


                            break;
                        default:
                            break;
                    }

                }


            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Returning true during extraction consumes the press so nothing else handles it.
                if (downloading) {
                    return true;
                }
                // Anything other than an item button is left unhandled.
                if (actor == null || !(actor instanceof LessonButton || actor instanceof ExerciseButton)) {
                    return false;
                }
                ButtonState state;
                if (actor instanceof LessonButton) {
                    state = ((LessonButton) actor).getState();
                } else {
                    state = ((ExerciseButton) actor).getState();
                }
                // Only states with local content offer deletion; a long press on any other item
                // just consumes the press.
                if (state == BUY_DOWNLOAD_UNLOCK_LATEST || state == BUY_DOWNLOAD_LOCK || state == BUY_DOWNLOAD_UNLOCK_NOLATEST) {

                    new TipDialog().setMessage("是否删除该单元课程？").setDisposeOnHide().show((BaseStage) getStage(), new Runnable() {
                        @Override
                        public void run() {
                            // Deletes the whole unit folder, then sets both update flags,
                            // refreshes and saves: applyClassInfo now finds no dex file, and
                            // because zip_update is 1 a later download takes the full-archive
                            // path.
                            File file = new File(classesDir + getName());
                            if (file.exists() && file.isDirectory()) {
                                ZipUtils.deleteFile(file);
                                ClassResult.ClassInfo info = ClassManager.getInstance().getLessonInfos(userKey).get(getName());
                                info.setDex_update(1);
                                info.setZip_update(1);
                                applyClassInfo(info);
                                ClassManager.getInstance().saveLesson(userKey, getName());

                            }
                        }
                    }, null);

                }

                return true;
            }
        };
    }


    /**
     * Removing the page from its stage disposes it; attaching it builds a fresh progress bar and
     * label, so progress-related calls need the page to have been on a stage first.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            dispose();
            return;
        }

        setSize(stage.getWidth(), stage.getHeight());

        // The overrides keep the label in step with the bar: its text and centering follow every
        // progress update, and its visibility follows the bar's.
        progressBar = new ProgressIconActor(
            new TextureRegion(AssetLoader.getInstance().<Texture>get("classes/pinyin/imgs/progress_bar_track.png")),
            new TextureRegion(AssetLoader.getInstance().<Texture>get("classes/pinyin/imgs/progress_bar_scale.png"))
        ) {
            @Override
            public void setProgress(float progress) {
                super.setProgress(progress);
                // The label is assigned only after the bar is built, so both overrides skip it
                // while it is still null.
                if (progressLabel == null) {
                    return;
                }
                // Example: progress 0.457 shows 45%, because the cast to int truncates; the prefix
                // depends on downloading, so it reads as extraction during unzip.
                progressLabel.setText((downloading ? "解压..." : "下载...") + (int) (progress * 100) + "%");
                progressLabel.resetWidthAndHeight();
                // Re-centered after each text change because the width changes with the digits;
                // the +6 raises it slightly within the bar.
                progressLabel.setPosition(
                    progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2,
                    progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6
                                         );
            }

            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (progressLabel == null) {
                    return;
                }
                progressLabel.setVisible(visible);
            }
        };
        progressBar.setPosition(368, 361);
        addActor(progressBar);

        progressLabel = new NativeLabel("下载...0%", font, Color.WHITE);
        progressLabel.resetWidthAndHeight();
        progressLabel.setPosition(
            progressBar.getX() + (progressBar.getWidth() - progressLabel.getWidth()) / 2,
            progressBar.getY() + progressBar.getHeight() / 2 - progressLabel.getHeight() / 2 + 6
                                 );
        addActor(progressLabel);
        // Hidden until startDownload shows it or a download reports progress.
        progressBar.setVisible(false);
    }

    /**
     * Stores the level and key, recounts completed chapters from zero and then applies the state,
     * so calling it again fully refreshes the page.
     */
    public synchronized void loadLessonData(ClassManager.ClassType userKey, Map<String, List<Map<String, String>>> lesson, int unlockedLevel) {

        this.unlockedLevel = unlockedLevel;
        this.userKey = userKey;
        maxCompleted = 0;
        ClassResult.ClassInfo classInfo = ClassManager.getInstance().getLessonInfos(userKey).get(getName());
        try {
            // An unpaid unit counts as paid when the application's loaded files contain its
            // upper-cased name; this changes is_pay on the info taken from ClassManager before it
            // is applied, and any exception is printed and ignored.
            if (classInfo != null && 1 != classInfo.getIs_pay()) {
                // Gdx.app can be null outside a running application, in which case the check is
                // skipped.
                if (Gdx.app != null) {
                    ApplicationListener listener = Gdx.app.getApplicationListener();
                    if (listener != null
                        && listener instanceof GameApplication
                        && ((GameApplication) listener).getLoadedFiles().contains((getName() + "").toUpperCase())) {
                        classInfo.setIs_pay(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lesson != null) {
            List<Map<String, String>> chs = lesson.get("chs");
            if (chs != null) {
                for (Map<String, String> ch : chs) {
                    // Only completed chapters of this unit count: the u_cls_id match ignores case,
                    // and completion must be the string 1.
                    String mapClassId = ch.get("u_cls_id");
                    String chIsComp = ch.get("u_ch_is_comp");
                    if (!mapClassId.equalsIgnoreCase(getName()) || !chIsComp.equalsIgnoreCase("1")) {
                        continue;
                    }
                    // The chapter number is everything after the first two characters, e.g. a tail
                    // of 06 gives 6; the largest such number becomes maxCompleted.
                    String chId = ch.get("u_ch_id").substring(2);
                    int cId = Integer.parseInt(chId);
                    if (maxCompleted < cId) {
                        maxCompleted = cId;
                    }

                }
            }
        }
        // Applied even when classInfo is null, which shows every item as NOT_CAN_DOWNLOAD.
        applyClassInfo(classInfo);
    }

    /**
     * Creates the looping action that reads each course item's pinyin aloud in turn: preload the
     * current sound, wait 0.3 s, play it and make the letters jump, then repeat the play step
     * every 3 s until the action is removed.
     */
    void buildSpeechAction() {

        speechAction = (Actions.sequence(Actions.run(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (lessonButtons == null || lessonButtons.size == 0) {
                                                                 return;
                                                             }
                                                             // Preloads the file for the current index; pinyin is
                                                             // the item name tripled, so an item named a uses
                                                             // svo_aaa.mp3.
                                                             LessonButton lessonButton = lessonButtons.get(soundIndex % lessonButtons.size);
                                                             AssetLoader.getInstance().load("music/py/svo_" + lessonButton.getPinyin() + ".mp3");


                                                         }
                                                     }
                                            ), delay(0.3f),

            Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (lessonButtons == null || lessonButtons.size == 0) {
                                    return;
                                }
                                // Stops the previous sound so two readings never overlap.
                                if (currentSound != null) {
                                    currentSound.stop();
                                }
                                // Post-increment plays index soundIndex mod size and then
                                // advances, e.g. with 3 items the order is 0, 1, 2, 0 and so on.
                                LessonButton lessonButton = lessonButtons.get(soundIndex++ % lessonButtons.size);


                                currentSound = AssetLoader.getInstance().get("music/py/svo_" + lessonButton.getPinyin() + ".mp3");
                                // Plays only when the loader returned a sound.
                                if (currentSound != null) {
                                    currentSound.play();
                                }

                                Actor pinyin = lessonButton.findActor("pinyin");

                                // Only a SkeletonGroup child named pinyin can jump; its completion
                                // callback preloads the next item's sound ahead of the 3-second
                                // repeat.
                                if (pinyin != null && pinyin instanceof SkeletonGroup) {
                                    ((SkeletonGroup) pinyin).playAnimation("jump", false, new Runnable() {
                                        @Override
                                        public void run() {
                                            LessonButton lessonButton = lessonButtons.get(soundIndex % lessonButtons.size);
                                            AssetLoader.getInstance().load("music/py/svo_" + lessonButton.getPinyin() + ".mp3");
                                        }
                                    });
                                }
                            }
                        }
            ),
            Actions.repeat(RepeatAction.FOREVER, sequence(
                delay(3),
                Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The same guard as in the first play step, since this step
                                    // keeps repeating until the action is removed.
                                    if (lessonButtons == null || lessonButtons.size == 0) {
                                        return;
                                    }
                                    if (currentSound != null) {
                                        currentSound.stop();
                                    }
                                    LessonButton lessonButton = lessonButtons.get(soundIndex++ % lessonButtons.size);


                                    currentSound = AssetLoader.getInstance().get("music/py/svo_" + lessonButton.getPinyin() + ".mp3");
                                    if (currentSound != null) {
                                        currentSound.play();
                                    }

                                    Actor pinyin = lessonButton.findActor("pinyin");

                                    if (pinyin != null && pinyin instanceof SkeletonGroup) {
                                        ((SkeletonGroup) pinyin).playAnimation("jump", false, new Runnable() {
                                            @Override
                                            public void run() {
                                                LessonButton lessonButton = lessonButtons.get(soundIndex % lessonButtons.size);
                                                AssetLoader.getInstance().load("music/py/svo_" + lessonButton.getPinyin() + ".mp3");
                                            }
                                        });
                                    }
                                }
                            }
                )
                )
                )

        ));
    }

    /**
     * Restarts the page's entrance: any running speech loop and sound are stopped, the title is
     * placed above its resting spot, then it drops in and starts a new speech loop.
     */
    public void playEntryAnimation() {

        if (currentSound != null) {
            currentSound.stop();
        }
        if (speechAction != null) {
            removeAction(speechAction);
            speechAction = null;
        }


        if (titleImage != null) {
            titleImage.clearActions();
            // Starts two title heights above the resting position: with a height of 100, the
            // bottom moves from 900 down to 700.
            titleImage.setPosition((1423 - titleImage.getWidth()) / 2, 800 + titleImage.getHeight());
            // Timeline: a 0.6 s wait, the drop sound, a 0.6 s move, then the speech loop starts,
            // so readings begin about 1.2 s after the call.
            titleImage.addAction(sequence(
                Actions.delay(0.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((Sound) AssetLoader.getInstance().get("classes/pinyin/sound/sfx_paizidiaoxialai.mp3")).play();
                    }
                }),
                Actions.moveTo((1423 - titleImage.getWidth()) / 2, 800 - titleImage.getHeight(), 0.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A new loop is built each time because any previous one was removed and
                        // nulled above.
                        buildSpeechAction();
                        addAction(speechAction);
                    }
                }))
                                 );
        }
    }

    /**
     * Stops speech and parks the title above its spot without animation, leaving it ready for the
     * next playEntryAnimation.
     */
    public void moveTitleAway() {
        if (currentSound != null) {
            currentSound.stop();
        }
        if (speechAction != null) {
            removeAction(speechAction);
            speechAction = null;
        }
        if (titleImage != null) {
            titleImage.clearActions();
            titleImage.setPosition((1423 - titleImage.getWidth()) / 2, 800 + titleImage.getHeight());
        }
    }

    @Override
    public void dispose() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        try {
            if (currentSound != null) {
                currentSound.stop();
            }
        } catch (Exception e) {

        }

        try {
            // Every declared field of R.music.py is read as a static asset path and unloaded; any
            // exception, such as a field that is not a String, silently ends the loop.
            Class<?> py = R.music.py.class;
            Field[] fields = py.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                String key = (String) f.get(null);
                AssetLoader.getInstance().unload(key);
            }
        } catch (Exception e) {

        }

    }


    /**
     * States shown by item buttons: NOT_CAN_DOWNLOAD has no URL, UNBUY needs purchase, the LOCK
     * states are bought but not yet reached, UNDOWNLOAD_UNLOCK and DOWNLOAD_UNLOCK_NOLATEST can be
     * downloaded, and DOWNLOAD_UNLOCK_LATEST unlocks the lesson on tap.
     */
    public enum ButtonState {
        NOT_CAN_DOWNLOAD,
        BUY_DOWNLOAD_UNLOCK_LATEST,
        BUY_UNDOWNLOAD_UNLOCK,
        BUY_UNDOWNLOAD_LOCK,
        BUY_DOWNLOAD_LOCK,
        UNBUY,
        BUY_DOWNLOAD_UNLOCK_NOLATEST
    }


    /**
     * A course item: a pan with the item's letters as a Spine skeleton above it, plus lock and
     * cart icons at its base that setState toggles.
     */
    static class LessonButton extends Group {

        private static final Color dimColor = new Color(-1667457793);
        private String pinyin;
        ButtonState state = UNBUY;

        public LessonButton(TextureAtlas atlas, String name) {

            // getPinyin returns the name three times, and the speech loop builds sound file names
            // from it.
            this.pinyin = name + name + name;
            ImageActor pan = new ImageActor("classes/pinyin/imgs/pan.png");
            ImageActor tier = new ImageActor("classes/pinyin/imgs/ui_lock.png");
            SkeletonGroup skeletonGroup = new SkeletonGroup(new SpineActor("classes/pinyin/anims/zhimu.json"));
            skeletonGroup.getSkeleton().setSkin(name);
            skeletonGroup.getSkeleton().getSkeleton().setToSetupPose();
            skeletonGroup.fitSize();
            skeletonGroup.setName("pinyin");
            // Names shorter than three characters get a slightly larger skeleton.
            if (name.length() < 3) {
                skeletonGroup.setScale(1.05f);
            }
            tier.setName("tier");
            pan.setName("pan");
            // Width fits the widest part; height fits the taller of the tier and the pan's lower
            // 70% topped by the skeleton. Example: pan 200x100, skeleton 180x150 and tier 200x120
            // give 200 by 220.
            setSize(Math.max(Math.max(pan.getWidth(), tier.getWidth()), skeletonGroup.getWidth()), Math.max(tier.getHeight(), pan.getHeight() * 0.7f + skeletonGroup.getHeight()));
            pan.setPosition((getWidth() - pan.getWidth()) / 2, 0);
            skeletonGroup.setPosition((getWidth() - skeletonGroup.getWidth()) / 2, pan.getHeight() * 0.75f);
            skeletonGroup.setOrigin(Align.center);
            tier.setPosition((getWidth() - tier.getWidth()) / 2, 0);
            // The tier starts fully transparent; setState only toggles its visibility, so it stays
            // unseen unless the group's color is set.
            tier.getColor().a = 0;
            addActor(pan);
            addActor(skeletonGroup);
            addActor(tier);
            ImageActor lock = new ImageActor("classes/pinyin/imgs/ic_lock_big.png");
            lock.setName("lock");
            // Lock and cart share one spot centered at the base, and setState shows at most one of
            // them.
            lock.setPosition((getWidth() - lock.getWidth()) / 2, 5);
            addActor(lock);

            ImageActor buy = new ImageActor("classes/pinyin/imgs/ic_shopping_cart_big.png");
            buy.setName("buy");
            buy.setPosition((getWidth() - buy.getWidth()) / 2, 5);
            addActor(buy);

            // Applies the default UNBUY look.
            setState(state);
        }


        public String getPinyin() {
            return pinyin;
        }

        /**
         * The state is stored even when a child is missing; in that case the visuals stay as they
         * were.
         */
        public void setState(final ButtonState state) {
            this.state = state;

            Actor pinyin = findActor("pinyin");
            Actor pan = findActor("pan");
            Actor tier = findActor("tier");
            Actor lock = findActor("lock");
            Actor buy = findActor("buy");

            if (tier == null || lock == null || buy == null || pinyin == null || pan == null) {
                return;
            }
            // Both tints are reset to white first, so any state below without dimming shows the
            // item at full color.
            pinyin.setColor(Color.WHITE);
            pan.setColor(Color.WHITE);
            switch (state) {
                case NOT_CAN_DOWNLOAD:
                    pinyin.setColor(dimColor);
                    pan.setColor(dimColor);
                    tier.setVisible(false);
                    lock.setVisible(false);
                    buy.setVisible(false);
                    break;
                case BUY_UNDOWNLOAD_LOCK:
                    pinyin.setColor(dimColor);
                    tier.setVisible(true);
                    lock.setVisible(true);
                    buy.setVisible(false);
                    pan.setColor(dimColor);
                    break;
                case UNBUY:
                    pinyin.setColor(dimColor);
                    tier.setVisible(true);
                    lock.setVisible(false);
                    buy.setVisible(true);
                    pan.setColor(dimColor);
                    break;

                case BUY_UNDOWNLOAD_UNLOCK:
                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    pinyin.setColor(dimColor);
                    tier.setVisible(true);
                    lock.setVisible(false);
                    buy.setVisible(false);
                    pan.setColor(dimColor);
                    break;


                // The only state that leaves pinyin and pan undimmed and hides every overlay;
                // BUY_DOWNLOAD_LOCK has no case here, so it keeps the white tint and whatever
                // overlays were already visible.
                case BUY_DOWNLOAD_UNLOCK_LATEST:
                    tier.setVisible(false);
                    lock.setVisible(false);
                    buy.setVisible(false);
                    break;
            }

        }

        public ButtonState getState() {
            return state;
        }

        /**
         * Pushes the group color to every child, so tinting the whole item overrides the per-state
         * dimming until setState runs again.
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
            Actor pan = findActor("pan");
            Actor pinyin = findActor("pinyin");
            super.setPosition(pinyin.getWidth() > pan.getWidth() ? (x - (pinyin.getWidth() - pan.getWidth()) / 2) : x, y);
        }
    }

    /**
     * The unit's exercise item: a single image with lock and cart icons at its base, 10 px left of
     * center, and setState chooses which one shows.
     */
    static class ExerciseButton extends Group {

        private static final Color dimColor = new Color(-1667457793);
        ButtonState state = UNBUY;

        /**
         * No initial setState runs here, so both icons show until applyClassInfo sets a state.
         */
        public ExerciseButton(TextureAtlas atlas) {

            ImageActor dragon = new ImageActor("classes/pinyin/imgs/ic_fuxi.png");

            setSize(dragon.getWidth(), dragon.getHeight());


            dragon.setName("exercises");
            addActor(dragon);
            ImageActor lock = new ImageActor("classes/pinyin/imgs/ic_lock_big.png");
            lock.setName("exercisesLock");
            lock.setPosition((getWidth() - lock.getWidth()) / 2 - 10, 5);
            addActor(lock);

            ImageActor buy = new ImageActor("classes/pinyin/imgs/ic_shopping_cart_big.png");
            buy.setName("exercisesBuy");
            buy.setPosition((getWidth() - buy.getWidth()) / 2 - 10, 5);
            addActor(buy);
        }


        public ButtonState getState() {
            return state;
        }

        /**
         * Follows the same rules as LessonButton.setState, with one image in place of pan and
         * skeleton and no tier.
         */
        public void setState(final ButtonState state) {
            this.state = state;
            Actor dragon = findActor("exercises");
            Actor lock = findActor("exercisesLock");
            Actor buy = findActor("exercisesBuy");


            if (dragon == null || lock == null || buy == null) {
                return;
            }
            // Reset to white first so that only the dimmed states below darken the image.
            dragon.setColor(Color.WHITE);
            switch (state) {
                case NOT_CAN_DOWNLOAD:
                    dragon.setColor(dimColor);
                    lock.setVisible(false);
                    buy.setVisible(false);
                    break;
                case BUY_UNDOWNLOAD_LOCK:
                    dragon.setColor(dimColor);
                    lock.setVisible(true);
                    buy.setVisible(false);
                    break;
                case UNBUY:

                    dragon.setColor(dimColor);
                    lock.setVisible(false);
                    buy.setVisible(true);
                    break;

                case BUY_UNDOWNLOAD_UNLOCK:
                case BUY_DOWNLOAD_UNLOCK_NOLATEST:
                    dragon.setColor(dimColor);
                    lock.setVisible(false);
                    buy.setVisible(false);
                    break;


                case BUY_DOWNLOAD_UNLOCK_LATEST:
                    lock.setVisible(false);
                    buy.setVisible(false);
                    break;
            }

        }
    }

    /**
     * Starts the download at once on Wi-Fi; otherwise a dialog warns that mobile data will be
     * used, where confirming starts the download and cancelling removes the dialog. The class info
     * is fetched from ClassManager at the moment the download starts.
     */
    void confirmAndDownload() {

        if (AppPaths.getInstance().getConfig().isWifiAvailable()) {
            startDownload(ClassManager.getInstance().getLessonInfos(userKey).get(getName()));
        } else {
            final TipDialog dialog = new TipDialog();
            dialog.setMessage("当前Wifi不可用，继续下载将消耗流量").setDisposeOnHide().show((BaseStage) getStage(), new Runnable() {
                @Override
                public void run() {
                    startDownload(ClassManager.getInstance().getLessonInfos(userKey).get(getName()));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    dialog.remove();
                }
            });
        }
    }

}
