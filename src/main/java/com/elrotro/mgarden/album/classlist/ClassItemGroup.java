/*
 * Shows one class entry as a tappable tile whose corner badge reflects whether the class is
 * locked, open or completed. A tap plays a click sound and records analytics. It then opens the
 * class through an in-app browser or, when the class is locked, raises a share or purchase unlock
 * dialog. The badge is redrawn by refreshLockIcon whenever the shared ClassInfoBean changes: after
 * a share unlock, when the bean's registered runnable fires, or when updateCompletion finds a
 * completed record. Behaviour depends on the concrete stage type the group sits on, so most paths
 * check getStage() first.
 */
package com.elrotro.mgarden.album.classlist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.videoplayer.VideoPlayerScreen;
import com.elrotro.mgarden.video.VideoGroup;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassItemGroup extends Group {
    protected ClassInfoBean classInfo;
    private TextureImage lockIcon;

    /**
     * Labels for classInfo tags 1 to 4, read at index tag - 1 by trackUnlockDialog; for example
     * tag 3 reports "Reduction".
     */
    private String[] tagNames = new String[]{"Free", "Classic", "Reduction", "Hot"};
    /**
     * Index of this tile in its list, reported as ClassPosition; it stays 0 until setListPosition
     * is called.
     */
    private int position;

    /**
     * A class counts as open when it is free, paid (isPay 1) or enterable (enter 1). An open class
     * launches only if the learning-time control allows it; otherwise a video clip is shown. A
     * locked class with getType 1 gets the share dialog and getType 0 the purchase dialog. Any
     * other getType does nothing beyond tracking.
     */
    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            notifyStage();

            if (classInfo != null) {
                trackCollectionClick();

                if (classInfo.isFree() || 1 == classInfo.getIsPay() || 1 == classInfo.getEnter()) {
                    if (BaseLearningControl.getInstance(Gdx.app).canLearn()) {
                        openLinkClass(classInfo);
                    } else {
                        getStage().addActor(new VideoGroup(false, "videos/time_not_ok.mp4"));
                    }
                } else {

                    if (1 == classInfo.getGetType()) { // 分享解锁
                        trackUnlockDialog(classInfo, "ShareUnlock");

                        // The last argument is 0 for packages containing "sozh" or "soex".
                        // Otherwise it is 3 for the LINK game engine type and 2 for anything else.
                        getStage().addActor(new ShareUnlockDialog(ClassCache.getLastSegment(classInfo.getPkgName()),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful share marks the bean paid locally so the
                                        // badge switches at once; the toast waits 0.2 s on this
                                        // group's own action queue.
                                        classInfo.setIsPay(1);
                                        refreshLockIcon();
                                        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast2.show(getStage(), "解锁成功");
                                            }
                                        })));
                                    }
                                }, (classInfo.getPkgName().contains("sozh") || classInfo.getPkgName().contains("soex")) ? 0
                                : ("LINK".equals(classInfo.getClassGameEngineType()) ? 3 : 2)));
                    } else if (classInfo.getGetType() == 0) { // 购买解锁
                        trackUnlockDialog(classInfo, "PurchaseUnlock");

                        PurchaseDialog dialog = new PurchaseDialog(new Runnable() {
                            @Override
                            public void run() {
                                // The stage is checked again because the tile may have left it
                                // while the dialog was open. Each supported stage type opens its
                                // own purchase page at the class's stay position, and other stages
                                // are ignored.
                                if (classInfo != null && getStage() != null) {
                                    if (getStage() instanceof ClassListScreen) {
                                        ((ClassListScreen) getStage()).openCourseCenter(classInfo.getStayPosition(), "ClassListView");
                                    } else if (getStage() instanceof ElementDetailScreen) {
                                        ((ElementDetailScreen) getStage()).openCourseCenterPage(classInfo.getStayPosition(), "YuErGroupHome");
                                    } else if (getStage() instanceof ElementListScreen) {
                                        ((ElementListScreen) getStage()).openBuyAlbum(classInfo.getStayPosition(), "GuShiGroupHome");
                                    }
                                }
                            }
                        });
                        dialog.setClassInfo(classInfo);
                        getStage().addActor(dialog);
                    }
                }
            }
        }
    };

    /**
     * bgImg fixes the tile's size, and without it the group keeps zero size. classInfo must be
     * non-null, since a runnable is registered on it here.
     */
    public ClassItemGroup(ClassInfoBean classInfo, Actor bgImg) {
        super();
        this.classInfo = classInfo;

        if (bgImg != null) {
            // Size must be set before refreshLockIcon below, because the badge's top-right
            // position is computed only once, when the badge is first created.
            setSize(bgImg.getWidth(), bgImg.getHeight());
            addActor(bgImg);
        }
        addListener(clickListener);

        refreshLockIcon();

        // Lets other code holding the same bean trigger a badge refresh. The refresh is skipped
        // while the tile is off stage and is otherwise handed to NetAction.postRunnable rather
        // than run inline.
        this.classInfo.setRunnable(new Runnable() {
            @Override
            public void run() {
                if (getStage() != null) {
                    NetAction.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            refreshLockIcon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only ClassListScreen and ElementListScreen play a click sound; other stages stay silent.
     */
    private void notifyStage() {
        if (getStage() != null) {
            if (getStage() instanceof ClassListScreen) {
                ((ClassListScreen) getStage()).playClickSound();
            } else if (getStage() instanceof ElementListScreen) {
                ((ElementListScreen) getStage()).playClickSound();
            }
        }
    }

    public void setListPosition(int position) {
        this.position = position;
    }

    /**
     * Fires only on a ClassListScreen that has a selected title, whose name is sent as the tab
     * source.
     */
    private void trackCollectionClick() {
        if (Platform.get() != null && Platform.get().getAppManager() != null
                && getStage() != null && getStage() instanceof ClassListScreen
                && ((ClassListScreen) getStage()).getSelectedTitle() != null) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("CollectionTabSource", ((ClassListScreen) getStage()).getSelectedTitle().getName());
            props.put("ClassPosition", position);
            props.put("ProductName", classInfo.getParentName());
            props.put("ProductID", classInfo.getClassType());
            props.put("CategoryName", classInfo.getName());
            props.put("CategoryID", classInfo.getId());
            props.put("ClassName", classInfo.getClassName());
            props.put("ClazzID", ClassCache.getLastSegment(classInfo.getPkgName()));

            Platform.get().getAppManager().track("CollectionClassClick", props);
        }
    }

    /**
     * Reports the dialog only on ClassListScreen, VideoPlayerScreen or ElementListScreen stages.
     */
    private void trackUnlockDialog(ClassInfoBean classInfo, String fromWay) {
        if (classInfo == null || fromWay == null) return;

        if (Platform.get() != null && Platform.get().getAppManager() != null && getStage() != null) {

            boolean isClassList = getStage() instanceof ClassListScreen;
            isClassList = isClassList ? true : (getStage() instanceof VideoPlayerScreen);
            isClassList = isClassList ? true : getStage() instanceof ElementListScreen;
            if (!isClassList) return;

            String basePkg = classInfo.getPkgName();
            basePkg = basePkg.toUpperCase();

            String classType = classInfo.getClassType();
            // Song class types are matched first. Otherwise the upper-cased package is tested for
            // YC, LI, GE, SE, HI and CH in that order, and the first hit names the page. For
            // example "l00se12" becomes "L00SE12", misses YC, LI and GE, and reports ScienceList.
            // With no hit the page is the class type plus "List".
            String currentPage = "SOZHEX".equalsIgnoreCase(classType) || "SOEX".equalsIgnoreCase(classType) ? "SongList" :
                    (basePkg.contains("YC") ? "YCList" :
                            (basePkg.contains("LI") ? "HabitList" :
                                    (basePkg.contains("GE") ? "GeographyList" :
                                            (basePkg.contains("SE") ? "ScienceList" :
                                                    (basePkg.contains("HI") ? "HistoryList" :
                                                            (basePkg.contains("CH") ? "SinologyList" : String.format("%sList", classInfo.getClassType()))
                                                    )))));
            // VIDEO resources report Video; others report Audio when the package contains ST, and
            // PicBook otherwise.
            String productType = "VIDEO".equals(classInfo.getClassResType()) ? "Video" :
                    (basePkg.contains("ST") ? "Audio" : "PicBook");

            Map<String, Object> props = new HashMap<String, Object>();
            props.put("CurrentPage", currentPage);
            props.put("UnlockType", fromWay);
            props.put("ProductName", classInfo.getParentName());
            props.put("ProductID", classInfo.getClassType());
            props.put("ProductType", productType);
            // Tags outside 1 to 4 leave PositionStatus out rather than index past tagNames.
            if (classInfo.getTag() >= 1 && classInfo.getTag() <= 4)
                props.put("PositionStatus", tagNames[classInfo.getTag() - 1]);
            props.put("ClassName", classInfo.getClassName());
            props.put("ClazzID", ClassCache.getLastSegment(classInfo.getPkgName()));

            Platform.get().getAppManager().track("UnlockProductDialogView", props);
        }
    }

    /**
     * Returns true whenever the class is a LINK resource and Gdx.net exists, even if opening the
     * browser failed; other resource types return false without action. The unlock flag in the URL
     * counts only free or paid, so a class opened through enter 1 alone is sent isPay=0.
     */
    protected boolean openLinkClass(ClassInfoBean classInfoBean) {
        if ("LINK".equalsIgnoreCase(classInfoBean.getClassResType()) && Gdx.net != null) {
            if (1 == classInfoBean.getPlayType()){
                try {
                    boolean unlock = classInfoBean.isFree() || 1 == classInfoBean.getIsPay();
                    String url;
                    // The flag is appended with & when the URL already has a query, else with ?.
                    // For example "page?id=5" becomes "page?id=5&isPay=1" for an unlocked class.
                    if (classInfoBean.getResUrl().contains("?")) {
                        url = String.format("%s&isPay=%d", classInfoBean.getResUrl(), unlock ? 1 : 0);
                    } else {
                        url = String.format("%s?isPay=%d", classInfoBean.getResUrl(), unlock ? 1 : 0);
                    }
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
                } catch (Exception e) {
                    // Failures reach the user as a toast of the exception message instead of
                    // propagating.
                    Toast2.show(getStage(), e.getMessage());
                }
            }
            else {
                try {
                    boolean unlock = classInfoBean.isFree() || 1 == classInfoBean.getIsPay();
                    String url;
                    if (classInfoBean.getResUrl().contains("?")) {
                        url = String.format("%s&isPay=%d", classInfoBean.getResUrl(), unlock ? 1 : 0);
                    } else {
                        url = String.format("%s?isPay=%d", classInfoBean.getResUrl(), unlock ? 1 : 0);
                    }
                    Platform.get().getAppManager().gotoInteriorBrowser(Gdx.app, url);
                } catch (Exception e) {
                    Toast2.show(getStage(), e.getMessage());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the badge lazily on the first call, then picks its state. Open and complete shows
     * the playing icon, and open but incomplete hides it. Locked shows the lock icon, and a null
     * bean hides it.
     */
    public void refreshLockIcon() {
        if (null == lockIcon) {
            lockIcon = new TextureImage("classes/other/imgs/music_ic_lock.png");
            lockIcon.setPosition(getWidth() - lockIcon.getWidth(), getHeight() - lockIcon.getHeight());
            addActor(lockIcon);
        }
        if (classInfo != null) {
            if (classInfo.isFree() || 1 == classInfo.getIsPay() || 1 == classInfo.getEnter()) {
                if (classInfo.isComplete()) {
                    lockIcon.setTextureAsset("classes/other/imgs/music_ic_playing.png");
                    lockIcon.setVisible(true);
                } else {
                    lockIcon.setVisible(false);
                }
            } else {
                lockIcon.setTextureAsset("classes/other/imgs/music_ic_lock.png");
                lockIcon.setVisible(true);
            }
        } else {
            lockIcon.setVisible(false);
        }
    }

    /**
     * Finds the row whose u_cls_id matches this class's last package segment, ignoring case, so
     * each row read must carry u_cls_id. Only "1" in u_cls_is_comp marks the class complete. The
     * first match ends the scan either way, and completion is never cleared here.
     */
    public void updateCompletion(List<Map<String, String>> result) {
        if (result != null) {
            for (Map<String, String> item : result) {
                if (item.get("u_cls_id").equalsIgnoreCase(ClassCache.getLastSegment(classInfo.getPkgName()))) {
                    if ("1".equalsIgnoreCase(item.get("u_cls_is_comp"))) {
                        classInfo.setComplete(true);
                        refreshLockIcon();
                    }
                    break;
                }
            }
        }
    }
}
