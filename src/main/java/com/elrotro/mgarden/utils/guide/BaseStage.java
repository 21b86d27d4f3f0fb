/*
 * Base for screen stages. The constructor picks a scaling viewport and camera from the device's
 * aspect ratio and the concrete subclass type. It then measures how much of the design area the
 * screen cuts off, and the inset getters that layouts read are derived from that. Music started
 * through playMusic is kept in musicList so pauseMusic, resumeMusic, setPaused and dispose can
 * mute, restore or release it, while playBgm and playSound each keep a single current track or
 * sound. dispose walks the actor tree to clear actions and dispose disposable actors before
 * releasing audio; other helpers handle the back key, a delayed token check that routes to the
 * login screen, texture release and letter filtering for one input method.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.elrotro.mgarden.dialog.DownloadDialog;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.dialog.LaunchAdScreen;
import com.elrotro.mgarden.dialog.SongSelectScreen;
import com.elrotro.mgarden.album.classlist.ClassListScreen;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.password.ParentCenterScreen;
import com.elrotro.mgarden.by.video.LoadingView;
import com.elrotro.mgarden.by.video.StartupView;
import com.elrotro.mgarden.book.view.ClassSelectScreen;
import com.elrotro.mgarden.calligraphy.level.CalligraphyLevelScreen;
import com.elrotro.mgarden.book.view.carousel.CarouselPage;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.albumsidebar.ElementDetailScreen;
import com.elrotro.mgarden.by.classes.other.ElementListScreen;
import com.elrotro.mgarden.by.classes.other.OtherClassScreen;
import com.elrotro.mgarden.lesson.ee.EnglishLessonScreen;
import com.elrotro.mgarden.classes.item.ExperienceScreen;
import com.elrotro.mgarden.by.if_.math.EdMathScreen;
import com.elrotro.mgarden.phonics.PhonicsScene;
import com.elrotro.mgarden.pinyin.PinyinScreen;
import com.elrotro.mgarden.classes.select.ClassSelectScene;
import com.elrotro.mgarden.videoplayer.VideoPlayerScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base stage with a design-size viewport, safe-area insets and music/sound handling.
 */
public abstract class BaseStage extends Stage {
    protected static boolean debugEnabled = false;
    /**
     * Design resolution in world units; 1423/800 is exactly 1.77875, the threshold the constructor
     * compares the screen's aspect ratio against.
     */
    public static final int DESIGN_WIDTH = 1423;
    public static final int DESIGN_HEIGHT = 800;
    /**
     * Set once in the constructor from where the screen's top-left corner lands in stage
     * coordinates; later viewport changes do not recompute them.
     */
    private float leftInset, bottomInset, topInset;
    private float availableWidth;
    public BaseStage parentScene;

    /**
     * Time in ms of the previous back press; it starts at 0, so the first press always shows the
     * toast rather than exiting.
     */
    private long lastBackPressTime;

    /**
     * The pending delayed logout check, kept so a new call can remove it before scheduling
     * another.
     */
    private Action logoutCheckAction;

    public BaseStage() {
        // Default viewport: fillY keeps the full 800-unit height and crops or extends the width;
        // the branches below may replace it.
        super(new ScalingViewport(Scaling.fillY, DESIGN_WIDTH, DESIGN_HEIGHT), new PolygonSpriteBatch());
        
        // Long side over short side, so the ratio is the same in portrait and landscape; 2340x1080
        // gives about 2.167, 1920x1080 about 1.7778 and 2048x1536 about 1.333.
        float aspectRatio = (Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 1f)
                / (Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // Screens in this list skip the ratio rules and get the fill viewport in the else branch.
        if (!(this instanceof ParentCenterScreen) && !(this instanceof ClassListScreen)
                && !(this instanceof VideoPlayerScreen) && !(this instanceof HomeStage)
                && !(this instanceof EdMathScreen) && !(this instanceof EnglishLessonScreen) && !(this instanceof LoadingView)
              && !(this instanceof ElementDetailScreen)  && !(this instanceof OtherClassScreen)
                && !(this instanceof ElementListScreen)) {
            // At least as wide as the design ratio: only the screens listed below switch to fillX,
            // keeping the full 1423-unit width and cropping height; other screens keep fillY. A
            // 1920x1080 screen falls just below the threshold and skips this branch.
            if (aspectRatio >= 1.77875f) {
                if (this instanceof ExperienceScreen || this instanceof PinyinScreen 
                        || this instanceof SongSelectScreen ||this instanceof ClassSelectScreen
                        || this instanceof CarouselPage || this instanceof ChineseLessonScreen
                        || this instanceof ClassSelectScene || this instanceof com.elrotro.mgarden.option.ClassSelectScreen
                        || this instanceof PhonicsScene || this instanceof StartupView 
                        || this instanceof LaunchAdScreen || this instanceof LoginScreen
                        || this instanceof CalligraphyLevelScreen) {
                	ScalingViewport viewport = new ScalingViewport(Scaling.fillX, BaseStage.DESIGN_WIDTH,
                			BaseStage.DESIGN_HEIGHT);
                    setViewport(viewport);
                    // setViewport does not size the new viewport, so it is updated to the current
                    // screen here, with the camera centred.
                    viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
                }
            } else if (800f * aspectRatio < 1280f) {
            	// Reached when the ratio is below 1.6 (800 times the ratio under 1280); 4:3 gives
            	// 1066.7, so such narrow screens keep the full width and crop the height instead.
            	// At 1920x1080 the product is about 1422, so fillY stays.
            	ScalingViewport viewport = new ScalingViewport(Scaling.fillX, BaseStage.DESIGN_WIDTH,
            			BaseStage.DESIGN_HEIGHT);
                setViewport(viewport);
                viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            }
        } else {
            // Scaling.fill covers the whole screen, cropping whichever axis overflows, over a
            // 1440x832 world except for ChineseLessonScreen and LoadingView, which use the design
            // size.
            OrthographicCamera camera = new OrthographicCamera();
            if (this instanceof EnglishLessonScreen || this instanceof EdMathScreen) {
                // A zoom below 1 shows less of the world, so these two screens draw their content
                // about 5% larger.
                camera.zoom = 0.95f;
            }
            ScalingViewport viewport = new ScalingViewport(Scaling.fill, 
            		this instanceof ChineseLessonScreen || this instanceof LoadingView ? DESIGN_WIDTH : 1440,
            		this instanceof ChineseLessonScreen || this instanceof LoadingView ? DESIGN_HEIGHT : 832, camera);
            setViewport(viewport);
            viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        }
        // A zero vector is screen pixel (0,0), the top-left corner; converted, it gives the stage
        // x of the screen's left edge and the stage y of its top edge.
        Vector2 temp = new Vector2();
        screenToStageCoordinates(temp);
        // A negative x means the screen shows past the stage's left edge, so nothing is cut and
        // the inset is 0; if fillY crops 100 units per side, x is 100 and availableWidth is 1423 -
        // 100 = 1323.
        if(temp.x>=0) {
            leftInset = temp.x;
        }else {
            leftInset=0;
        }
        availableWidth=getWidth()-leftInset;

        // Clamping to the stage height keeps topInset from going negative when the screen's top
        // edge lies above the stage.
        bottomInset=Math.min(temp.y, getHeight());
        topInset=getHeight()-bottomInset;
        this.soundManager = new SoundManager();
    }

    @Override
    public void draw() {
        // Stage.draw only updates the camera, so the viewport is applied here to make the GL
        // viewport match this stage when several are drawn in turn; true also re-centres the
        // camera.
        getViewport().apply(true);
        super.draw();
    }

    /** Stage height cut off above the screen (as much is cut below): the visible part starts at this y. */
    public float getTopInset() {
        return topInset;
    }

    /** The screen's top edge in stage y; minus getTopInset() it is the visible height. */
    public float getBottomInset() {
        return bottomInset;
    }
    public float getContentScale() {
        // Fraction of the stage width left after removing the left inset from both sides: width
        // 1423 with inset 100 gives 1223/1423, about 0.86. Portrait screens get 1.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            // Landscape.
            return 1f * (getWidth() - getLeftInset() * 2) / getWidth();
        } else {
            // Portrait
            return 1f;
        }
    }

    public SoundManager getSafeArea() {
        return soundManager;
    }

    public float getLeftInset() {
        if(leftInset<0) {
            return 0.0f;
        }
        return leftInset;
    }

    /** Right edge of the safe area. */
    public float getRightInset() {
        return getLeftInset() + getAvailableWidth();
    }

    /** Overscroll distance for the stage's scroll panes. */
    public float getBar() {
        return 50f;
    }

    public float getAvailableWidth() {
        if(availableWidth>getWidth()) {
            return getWidth();
        }
        return availableWidth;
    }


    /**
     * Creates a new Music from the file AssetLoader resolves for name and tracks it in musicList.
     * Non-looping tracks remove and dispose themselves on completion; looping ones stay until
     * setPaused or dispose.
     */
    public Music playMusic(String name,boolean loop,float volume,float defaultVolume) {
        Music mp = Gdx.audio.newMusic(AssetLoader.getInstance().getMusicFile(name));
        mp.setLooping(loop);
        mp.setVolume(volume);
        if (!loop) {
            mp.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    // Removal by identity (true), since tracks are told apart by instance.
                    musicList.removeValue(music, true);
                    music.dispose();
                }
            });
        }
        mp.play();
        musicList.add(mp);
        return mp;
    }

    /**
     * Background track from playBgm; it is not in musicList, so pauseMusic, resumeMusic and
     * setPaused leave it alone, while dispose releases it.
     */
    Music currentMusic;

    /**
     * Last sound started by playSound, stopped before the next one plays.
     */
    private Sound currentSound;

    /**
     * Mutes rather than stops: each tracked track's volume is saved in volumeBackup and then set
     * to 0, so playback continues silently and resumeMusic can restore it.
     */
    public void pauseMusic() {
        if(musicList!=null) {
            for (Music m : musicList) {
              if(m!=null){
                  volumeBackup.put(m, m.getVolume());
                    m.setVolume(0);
                }}
        }
    }
    /**
     * Keeps at most one background track: the previous one is stopped and disposed before the new
     * one starts. The track does not loop and disposes itself on completion; currentMusic is
     * cleared only if it still points at that track, so a newer track started meanwhile keeps its
     * reference.
     */
    public Music playBgm(String name) {
        if (currentMusic != null) {
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        }
        Music mp = Gdx.audio.newMusic(AssetLoader.getInstance().getMusicFile(name));
        currentMusic = mp;
        if (currentMusic != null) {
            currentMusic.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music m) {
                    m.dispose();
                    if (m == currentMusic) {
                        currentMusic = null;
                    }
                }
            });
            currentMusic.play();
        }
        return currentMusic;
    }

    /**
     * Volumes saved by pauseMusic, keyed by Music instance and read back by resumeMusic.
     */
    private HashMap<Music, Float> volumeBackup = new HashMap<Music,Float>();
    
    /**
     * Restores each tracked track's saved volume; a track with no saved entry, such as one started
     * after pauseMusic, gets 0.6.
     */
    public void resumeMusic() {
        if(musicList!=null) {
            for (Music m : musicList) {
            	if(m!=null){
            		Float volume = 0.6f;
            		if(volumeBackup.containsKey(m)){
            			volume = volumeBackup.get(m);
            		}
                    m.setVolume(volume);
                }}
        }
       
    }

    /**
     * Tracks started by playMusic; emptied by setPaused, stopAllMusic and dispose.
     */
    protected Array<Music> musicList = new Array<Music>();

    public Array<Music> getMusicList() {
        return musicList;
    }

    /**
     * disposing flag
     */
    protected boolean disposed;
    
    protected AssetLoader assets = AssetLoader.getInstance();

    public abstract void onEnter();
    
    /**
     * Does nothing by default; subclasses may override it to act on a URI.
     */
    public void handleUri(URI uri){
    	
    }

    public void addActors(Actor... actors) {
        for (Actor na : actors) {
            addActor(na);
        }
    }

    /**
     * enable all actors touchable
     */
    public void enableAllTouch() {
        // Exceptions from the walk are printed and swallowed, so a failure can leave the tree
        // partly enabled rather than propagating.
        try {
            enableTouchable(getRoot());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the actor and all its descendants to Touchable.enabled; each child is set before
     * recursing, and the recursive call sets a child group again. Null returns at once.
     */
    static void enableTouchable(Actor actor) {
        if (actor == null) {
            return;
        }
        actor.setTouchable(Touchable.enabled);
        if (actor instanceof Group) {
            for (Actor a : ((Group) actor).getChildren()) {
                a.setTouchable(Touchable.enabled);
                if (a instanceof Group) {
                    enableTouchable(a);
                }
            }
        }
    }

    public boolean paused;

    /**
     * Disposes and forgets every track in musicList whatever p is; sounds are paused only when p
     * is true, and nothing is restarted when p is false.
     */
    public void setPaused(boolean p) {
        paused = p;
        for (Music mp : musicList) {
            mp.dispose();
        }
        musicList.clear();
        if(p){
            soundManager.pauseAll();
         }
    }

    /**
     * Same as setPaused(false): releases all tracked music and clears the paused flag without
     * touching sounds or the playBgm track.
     */
    public void stopAllMusic() {
        setPaused(false);
    }

    public void onVisible() {
    }

    /**
     * 去掉最外面的括号
     */
    public String stripOuterParentheses(String in) {
        // Removes the outermost pair of parentheses, but only when the string consists solely of
        // parentheses: any other character empties the result, and null gives "". For "(())" the
        // first '(' is dropped at depth 0, the inner pair is kept at depths 1 and 2, and the last
        // ')' is dropped on returning to 0, giving "()". Both "(a)" and "()()" give "".
        StringBuilder sb = new StringBuilder();
        if(in!=null){
            char[] array = in.toCharArray();
            int parentCount=0;
            for(char c:array){
                if(c=='('){
                    if(parentCount>0){
                        sb.append('(');
                    }
                    parentCount++;
                }else if(c==')'){
                    parentCount--;
                    if(parentCount>0){
                        sb.append(')');
                    }
                }else{
                    sb.delete(0, sb.length());
                    break;
                }
            }
        }
        return sb.toString();
    }

    

    @Override
    public void dispose() {
        // Marks the stage disposed, then walks the actor tree breadth-first: allgroup grows while
        // the index loop runs, so nested groups are reached too. Actions are cleared before
        // disposal, and exceptions from an actor's dispose are ignored so the rest of the tree is
        // still processed.
        disposed = true;
        final LinkedList<Actor> allgroup = new LinkedList<Actor>();
        allgroup.add(getRoot());
        for (int i = 0; i < allgroup.size(); i++) {
            // The cast holds because only the root and Group children are added to the list.
            final Group group = (Group) allgroup.get(i);
            group.clearActions();
            SnapshotArray<Actor> array = group.getChildren();
            for (Actor child : array) {
                child.clearActions();

                if (child instanceof Disposable) {
                    try {
                        ((Disposable) child).dispose();
                    } catch (Exception e) {
                    }
                }

                if (child instanceof Group) {
                    allgroup.add(child);
                }
            }
        }
        if (getRoot() instanceof Disposable) {
            try {
                ((Disposable) getRoot()).dispose();
            } catch (Exception e) {
            }
        }
        // The sound manager is stopped, then tracked music and the background track are released
        // before Stage.dispose runs.
        if(this.soundManager != null){
            this.soundManager.stopAll();  
        }
        
        for (Music mp : musicList) {
            mp.dispose();
        }
        musicList.clear();
        if (currentMusic != null) {
            currentMusic.dispose();
            currentMusic = null;
        }
        super.dispose();
    }
    
    /**
     * Cached reference to libGDX's internal per-Application lists of managed textures, read once
     * by reflection.
     */
    private static Map<Application, Array<Texture>> managedTextureMap;
    
	/**
	 * Disposes file-backed managed textures of the current Application except those whose path is
	 * null, lies in an activityCoupon, popupAd, launchAd or prize directory, or is among
	 * AssetLoader's protected paths. Textures without file data are left alone, and any exception
	 * ends the pass silently.
	 */
	@SuppressWarnings("unchecked")
	protected void releaseUnusedTextures() {
    	try{
    		Array<String> protectedPaths = AssetLoader.getInstance().getProtectedPaths();
    		if(managedTextureMap == null){
    			// managedTextures is a private static field of Texture, so it is read with a null
    			// instance after setAccessible.
    			Field managedTextures = Texture.class.getDeclaredField("managedTextures");
    			managedTextures.setAccessible(true);
    			managedTextureMap = (Map<Application, Array<Texture>>) managedTextures.get(null);
    		}
    		Application app = Gdx.app;
    		if(app != null){
    			Array<Texture> textures = managedTextureMap.get(app);
    			if(textures != null){
    				for(Texture t : textures){
    					if(t.getTextureData() instanceof FileTextureData){
    						String path = ((FileTextureData) t.getTextureData()).getFileHandle().path();
							// keep coupon, ad and prize textures as well as protected paths
							if (path == null || path.contains(File.separator + "activityCoupon" + File.separator)
									|| path.contains(File.separator + "popupAd" + File.separator)
									|| path.contains(File.separator + "launchAd" + File.separator)
									|| path.contains(File.separator + "prize" + File.separator)
									|| protectedPaths.contains(path, false)) {
								continue;
							}
							t.dispose();
    					}
    				}
    			}
    		}
    	}catch(Exception e){
    	}
	}
    
    /**
     * 登出场景的检测机制
     */
    public void scheduleLogoutCheck() {
    	// Does nothing until AppSettings reports ready. Any earlier pending check is removed
    	// first, so repeated calls leave one check, which runs 0.3 s later on the root's action
    	// timeline and so only while the stage is acted.
    	if(!AppSettings.getInstance().getReady()){
    		return;
    	}
    	if (logoutCheckAction != null) {
    		getRoot().removeAction(logoutCheckAction);
			logoutCheckAction = null;
		}
    	logoutCheckAction = Actions.delay(0.3f, Actions.run(new Runnable() {
    		
    		@Override
    		public void run() {
    			try{
    				String token = PreferenceStore.getUserPreferences().getString("token");
    				// A missing or empty token while the current stage is not already the login
    				// screen is treated as logged out.
    				if((token == null || token.length() == 0) && !(LoginGame.getInstance().getCurrentStage() instanceof LoginScreen) ){
    					Platform.get().getAppManager().showLogoutDialog(Gdx.app, new Runnable() {
    						
    						@Override
    						public void run() {
    							// The screen change is deferred through NetAction.postRunnable
    							// instead of running inside the dialog callback.
    							NetAction.postRunnable(new Runnable() {

    								@Override
    								public void run() {
    									BaseStage current = LoginGame.getInstance().getCurrentStage();
    										// The login screen is created and pushed onto
    										// sharedResources only the first time; later logouts
    										// reuse it and set the logout flag again. After the
    										// fade, the stage that scheduled this check, which
    										// need not be the current one, disposes itself unless
    										// it is a HomeStage.
    										if(LoginGame.getInstance().loadingScreen == null){
    											LoginGame.getInstance().loadingScreen = new LoginScreen();
    											LoginGame.getInstance().loadingScreen.setFromLogout(true);
    											LoginGame.getInstance().sharedResources.push(LoginGame.getInstance().loadingScreen);
    											Transitions.fadeTransition(current, LoginGame.getInstance().sharedResources, new Runnable() {

    												@Override
    												public void run() {
    													if (!(BaseStage.this instanceof HomeStage)) {
															dispose();
														}
    												}
    											});
    										}else{
    											LoginGame.getInstance().loadingScreen.setFromLogout(true);
    											Transitions.fadeTransition(current, LoginGame.getInstance().loadingScreen, new Runnable() {

    												@Override
    												public void run() {
    													if (!(BaseStage.this instanceof HomeStage)) {
															dispose();
														}
    												}
    											});
    										}
    								}
    							});
    						}
    					});
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}));
    	getRoot().addAction(logoutCheckAction);
    }
    
    /**
     * Ignored on startup, launch-ad and loading screens. Two presses under 2500 ms apart exit the
     * app after setting AdManager.nextPopupAdTime to now; otherwise a toast asks for a second
     * press. Presses at 0 and 2000 ms exit, while at 0 and 3000 ms the second one shows the toast
     * again, since every press restarts the window.
     */
    public void handleBackPress() {
    	if(this instanceof StartupView || this instanceof LaunchAdScreen || this instanceof LoadingView)
    		return;
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackPressTime < 2500 ) {// 在2.5秒内点击两次退出应用
            AdManager.nextPopupAdTime= System.currentTimeMillis();
         
			Gdx.app.exit();
		} else {
			Toast2.show(this, "再按一次返回键退出");// 显示提示消息
		}
		lastBackPressTime = currentTime;
	}

    /**
     * Android only: reads the static DEFAULT_INPUT_METHOD_NAME from the application class by
     * reflection on each call and reports whether it contains "FlyIME"; any lookup failure or
     * other platform gives false.
     */
    static boolean isFlyImeEnabled() {

        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            try {
                Class  clazz_Game = Class.forName("com.elrotro.mgarden.MGardenApplication");
                java.lang.reflect.Field field_DEFAULT_INPUT_METHOD_NAME = clazz_Game.getDeclaredField("DEFAULT_INPUT_METHOD_NAME");
                field_DEFAULT_INPUT_METHOD_NAME.setAccessible(true);
                Object default_IME = field_DEFAULT_INPUT_METHOD_NAME.get(null);
                return default_IME.toString().contains("FlyIME");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    protected SoundManager soundManager;

    /**
     * -1 means no pending key; keyTyped resets it to -1 on every path.
     */
    volatile int pendingKeyCode = -1;

    @Override
    public boolean keyTyped(char character) {

        // With that input method active, ASCII letters reach the stage only when pendingKeyCode is
        // set; otherwise they are consumed (true) without reaching any actor. Other characters go
        // to Stage.keyTyped, and an exception there counts as not handled.
        if ((character <= 'z' && character >= 'a') || (character <= 'Z' && character >= 'A')) {
            if (isFlyImeEnabled()) {
                if (-1 != pendingKeyCode) {
                    pendingKeyCode = -1;
                    return super.keyTyped(character);
                } else {
                    pendingKeyCode = -1;
                    return true;
                }
            }
        }
        pendingKeyCode = -1;
        try {
            return super.keyTyped(character);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean keyDown(int keyCode) {
        return super.keyDown(keyCode);
    }

    /**
     * Only one sound is tracked: the previous one is stopped before the next is loaded through
     * AssetLoader and played.
     */
    public void playSound(String file) {
        if (currentSound != null) {
            currentSound.stop();
        }
        currentSound = AssetLoader.getInstance().loadSound(file);
        currentSound.play();
    }

    public void refreshDownloadDialog(){
    	// Finds the actor named DownloadDialog anywhere under the root; the cast assumes any actor
    	// with that name is a DownloadDialog.
    	if(getRoot() != null && getRoot().findActor("DownloadDialog") != null){
    		((DownloadDialog)getRoot().findActor("DownloadDialog")).removeIfReady();
    	}
    }
}
