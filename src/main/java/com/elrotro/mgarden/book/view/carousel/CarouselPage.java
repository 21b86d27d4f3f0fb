/*
 * Shows a class page whose first level depends on the class type: an ED page gets a single entry
 * image and an RD page gets a six-tile carousel. Tapping an entry slides that first-level content
 * below the screen and slides a course carousel down from the top. Course carousels are built on
 * first use, kept in pages by index, and reused on later taps. The switching flag blocks new
 * slides while a 0.5 s animation runs, and a back press reverses the slide or falls through to the
 * parent page. Progress is fetched on ClassCache.executor and then pushed to every cached
 * carousel. Entering the page also records first-study times and registers with EventHub so that
 * its events refresh progress.
 */
package com.elrotro.mgarden.book.view.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.carousel.Carousel;
import com.elrotro.mgarden.carousel.CarouselAdapter;
import com.elrotro.mgarden.carousel.CourseTile;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.EventHub;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.netutils.ClassStudyResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.TimeZone;

import net.mwplay.nativefont.NativeFont;

public class CarouselPage extends ClassPage {
    /**
     * Keys are the indexes passed to scheduleCountdown, 0 or 1 from the click handlers; entries
     * live until dispose, so repeated taps reuse the same carousel and its tiles.
     */
    private final HashMap<Integer,Carousel>pages=new HashMap<Integer, Carousel>();
    /**
     * Set when a slide starts and cleared by the Actions.run at the end of the incoming animation,
     * so taps and back presses during a slide are ignored.
     */
    private boolean switching=false;
    /**
     * Keeps its value after the reverse slide; handleBackPress checks content's y position, not
     * this field alone, to decide whether a carousel is showing.
     */
    private Actor selectedPage;
    private Actor content;
    /**
     * One font shared by every CourseTile this page creates; released in dispose.
     */
    private final NativeFont font;
    public CarouselPage(ClassCache.ClassType classType) {
        super(classType);
        AssetLoader.getInstance().load(R.classes.gr.class);
        font=new NativeFont();
        font.setColor(Color.WHITE);
        font.setSize(16);
        font.appendText("1");
    }
    @Override
    public synchronized void dispose() {
        super.dispose();
        AssetLoader.getInstance().unload(R.classes.gr.class);
        if(font!=null)font.dispose();
        // Every cached carousel is disposed and the map emptied; removing the EventHub observer
        // stops update from starting refreshes after disposal.
        for (Carousel carousel : pages.values()) {
            carousel.dispose();
        }
        pages.clear();
        EventHub.getInstance().deleteObserver(this);
    }
    /**
     * Builds the carousel for index if absent, attaches it, and parks it at y = getHeight(), just
     * above the page, so the caller's moveTo(x, 0) slides it into view. On an RD page index 1
     * builds a YB carousel; otherwise the page's own type is used.
     */
    public void scheduleCountdown(int index){
        if(!pages.containsKey(index)) {
            // This tile is never added to the page; it only supplies item width and height for the
            // carousel.
            CourseTile courseTile = new CourseTile(this, currentActorName(1), ClassCache.ClassType.RD, font);
            final Carousel carousel = new Carousel((index == 1 && classType == ClassCache.ClassType.RD) ? ClassCache.ClassType.YB : classType);
            carousel.setItemWidth(courseTile.getWidth());
            carousel.setItemHeight(courseTile.getHeight());
            carousel.setGap(80);
            carousel.setItems(new CarouselAdapter() {
                @Override
                public int getCount() {
                    // For example, an RD host gives 26 items, YB gives 24, and any other type
                    // gives 21.
                    return carousel.getHost() == ClassCache.ClassType.RD ?
                            26 : carousel.getHost() == ClassCache.ClassType.YB ? 24 : 21;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public Actor createItem(int position, Actor convertView, Group parent) {
                    // Tiles are created only when no recycled view is passed in. A new tile starts
                    // from the last stored progress, which is zero before the first load:
                    // ybProgress for YB tiles and rdProgress otherwise. Position 0 gets the actor
                    // name for number 1.
                    if (null == convertView) {
                        convertView = new CourseTile(CarouselPage.this, actorName(carousel.getHost(), position + 1), carousel.getHost(), font);
                        ((CourseTile) convertView).updateFromData(classProgress, ((CourseTile) convertView).getCourseKind() == ClassCache.ClassType.YB ? ybProgress : rdProgress);
                    }
                    // Set on every call, reused views included, so the user object always matches
                    // the current position.
                    convertView.setUserObject(position);
                    return convertView;
                }
            });
            pages.put(index, carousel);
        }
        Actor actor=pages.get(index);
        addActor(actor);
        // Index 1 places the carousel just above the background image added first in onEnter and
        // below the back button.
        actor.setZIndex(1);
        actor.setPosition(actor.getX(), getHeight());
        actor.setTouchable(Touchable.enabled);
    }

    /**
     * Cached for tiles created after a refresh; rdProgress is computed for the page's classType,
     * which need not be RD.
     */
    private int rdProgress,ybProgress;
    @Override
    protected synchronized void refreshClassProgress() {
        // The progress fetch runs off the caller's thread. Without a user, classProgress keeps its
        // previous value but is still recomputed and applied.
        ClassCache.executor.execute(new Runnable() {
            @Override
            public void run() {
                if(UserInfo.get()!=null) {
                    CarouselPage.this.classProgress = Platform.get().getAppManager()
                            .getClsAndChProgress(UserInfo.get().getUid());
                    onProgressLoaded(classProgress);
                }
                // Carousel updates are handed to NetAction.postRunnable instead of running on the
                // executor thread.
                NetAction.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final int rdProgress=computeProgressValue(classProgress,classType);
                        final int ybProgress=computeProgressValue(classProgress,ClassCache.ClassType.YB);
                        CarouselPage.this.rdProgress=rdProgress;
                        CarouselPage.this.ybProgress=ybProgress;
                        // Only carousels already cached are updated; later ones read the stored
                        // fields in createItem.
                        for(Carousel carousel:pages.values()){
                            carousel.applyData(classProgress,carousel.getHost()== ClassCache.ClassType.YB?ybProgress:rdProgress);
                        }
                    }
                });
            }
        });
    }
    @Override
    public void onEnter() {
        // The background is added first so every later actor draws over it.
        addActor(new TextureImage("classes/gr/imgs/bg.png"));
        if(classType== ClassCache.ClassType.ED) {
            content=new Group();
            content.setSize(getWidth(),getHeight());
            addActor(content);
            TextureImage image = new TextureImage((TextureAtlas) AssetLoader.getInstance().get("classes/gr/imgs/gr.atlas"), "jidu1");
            ((Group)content).addActor(image);
            image.setPosition(content.getWidth() / 2, content.getHeight() / 2, Align.center);
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The isDisposed check stops a late tap from building a carousel on a disposed
                    // page.
                    if (!switching&&!isDisposed) {
                        switching = true;
                        scheduleCountdown(0);//先创建,会添加到当前page
                        selectedPage=pages.get(0);//再获取
                        // Only the incoming carousel's sequence clears switching, so the flag
                        // stays set until the carousel reaches y = 0.
                        content.addAction(Actions.moveTo(content.getX(), -getHeight(), 0.5f));
                        selectedPage.addAction(Actions.sequence(Actions.moveTo(selectedPage.getX(), 0, 0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                switching = false;
                            }
                        })));
                    }
                }
            });
        }else if(classType== ClassCache.ClassType.RD){
            final Carousel content=new Carousel(ClassCache.ClassType.RD);
            this.content=content;
            content.setItems(new CarouselAdapter() {
                @Override
                public int getCount() {
                    return 6;
                }
                @Override
                public Object getItem(int index) {
                    return null;
                }
                @Override
                public Actor createItem(final int index, Actor convertView, Group parent) {
                    if(null==convertView) {
                        // Tiles alternate between two images; even indexes open carousel 0 and odd
                        // indexes open carousel 1. For example, tile 3 gives 3 % 2 = 1, which is
                        // the YB carousel with 24 items.
                        final TextureImage tile = new TextureImage(index % 2 == 0 ? "classes/gr/imgs/img_qi_meng.png" : "classes/gr/imgs/img_ren_zi.png");
                        convertView=tile;
                        tile.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (event.getListenerActor() != tile && !switching) {
                                    switching = true;
                                    scheduleCountdown(index % 2);//先创建,会添加到当前page
                                    selectedPage=pages.get(index % 2) ;//再获取
                                    content.addAction(Actions.moveTo(content.getX(), -getHeight(), 0.5f));
                                    selectedPage.addAction(Actions.sequence(Actions.moveTo(selectedPage.getX(), 0, 0.5f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            switching = false;
                                        }
                                    })));
                                }
                            }
                        });
                        // Set only when the tile is created; reused views keep their first index.
                        convertView.setUserObject(index);
                    }
                    return convertView;
                }
            });
            addActor(content);
        }
        addBackButton((TextureAtlas) AssetLoader.getInstance().get("classes/chinese/imgs/sinology.atlas"), new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
        // Both RD and YB are recorded whatever this page's type is.
        recordFirstStudy(ClassCache.ClassType.RD);
        recordFirstStudy(ClassCache.ClassType.YB);
    }
    // Stores the first study time per class type: the server's value when available, otherwise the current time
    private void recordFirstStudy(final ClassCache.ClassType type){
        if (null != UserInfo.get()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("uid", UserInfo.get().getUid());
            data.put("token", UserInfo.get().getToken());
            data.put("clzType", type.name().toLowerCase());
            // The endpoint is chosen by inspecting NetAction.urlPrefix.
            NetAction.doPost(NetAction.urlPrefix.contains("www.garden-app.example") ?
                    "https://cloud.study-service.example:7776/das/getClassStudyLog" : "http://10.0.1.73:7777/das/getClassStudyLog", data, new NetAction.Callback() {
                @Override
                public void success(NetResult result) {
                    handleResponse((ClassStudyResponse) result);
                }

                public void handleResponse(ClassStudyResponse response) {
                    // Only a result of 1 with non-null info is stored, under a key like
                    // FirstStudyTime#RD#42 built from the response's uid. The server's insert time
                    // overwrites any local fallback, and progress is then refreshed.
                    if(null!=response&&1==response.getResult()&&null!=response.getInfo()){
                        PreferenceStore.getSettingsPreferences().putLong("FirstStudyTime#" + type.name() + "#" +
                                response.getInfo().getUid(), response.getInfo().getInsertTime()).flush();
                        refreshClassProgress();

                    }

                }
            });
        }
        // This runs at once rather than after the response, so a missing key gets the current
        // GMT+08:00 time first and a later server success replaces it.
        if (null != UserInfo.get()) {
            final String key = "FirstStudyTime#" + type.name() + "#" +
                    UserInfo.get().getUid();
            if (!PreferenceStore.getSettingsPreferences().contains(key))
                PreferenceStore.getSettingsPreferences().putLong(key, Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).getTimeInMillis()).flush();
        }
        // Removing before adding keeps a single registration even though this runs once per type.
        EventHub.getInstance().deleteObserver(this);
        EventHub.getInstance().addObserver(this);
    }
    @Override
    protected void addBackButton(TextureAtlas atlas, Runnable callback) {
        // The button is scaled to 0.6 around its centre and placed 20 units in from the left inset
        // and down from the top inset.
        TintOnTouchImage backButton = new TintOnTouchImage(atlas.findRegion("ic_back"));
        backButton.setOrigin(Align.center);
        backButton.setName("backButton");
        backButton.setScale(0.6f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleBackPress();
            }
        });
        backButton.setPosition(getLeftInset() + 20.f, getTopInset() - 20f, Align.topLeft);
        addActor(backButton);
    }
    @Override
    public void handleBackPress() {
        // Back presses do nothing while a child named DownloadDialog exists.
        if (getRoot().findActor("DownloadDialog") != null)
            return;
        // A negative content y means a course carousel is showing, so the slide is reversed. With
        // no carousel showing and no slide running, the parent handles the press; during a slide
        // the press is dropped.
        if(!switching && selectedPage!=null && content.getY()<0f) {
            switching = true;
            content.addAction(Actions.sequence(Actions.moveTo(content.getX(), 0f, 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    switching = false;
                }
            })));
            // removeActor only detaches the carousel; it stays in pages and scheduleCountdown
            // re-adds it on the next tap.
            selectedPage.addAction(Actions.sequence(Actions.moveTo(selectedPage.getX(), getHeight(), 0.5f), Actions.removeActor()));
        }else if(!switching){
            super.handleBackPress();
        }
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        // EventHub notifications refresh progress unless the page is disposed; any other
        // observable goes to the parent.
        if (o instanceof EventHub&&!isDisposed) {
            refreshClassProgress();
        } else {
            super.update(o, arg);
        }
    }
}
