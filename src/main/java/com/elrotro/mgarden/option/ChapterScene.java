/*
 * Builds one chapter tile from the lesson number in the last three digits of its actor name;
 * chapter is that number minus 52. onAttached places six lesson cards at fixed points. For most
 * chapters it also adds a foreground image named prospect, which hit() keeps from taking touches,
 * and initUi adds a background chosen by five-lesson range. onDelayChanged creates the hanging
 * title board once, drops it in, then plays a drop sound and the chapter's title clip. activate
 * preloads that clip and deactivate unloads it, and all three methods build its path the same way.
 */
package com.elrotro.mgarden.option;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.mgarden.book.view.ClassTile;
import com.elrotro.mgarden.book.view.LessonCard;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.utils.SpineGroup;

import net.mwplay.nativefont.NativeFont;

public class ChapterScene extends ClassTile {
    /**
     * Card anchors measured from the top-left: y counts down from the tile top and is flipped in
     * onAttached, so the first card sits at (214, height - 453).
     */
    static Vector2[] positions2 ={
        new Vector2( 214, 453 ),
            new Vector2( 383, 589 ),
            new Vector2( 554, 435 ),
            new Vector2( 725, 589 ),
            new Vector2( 894, 453 ),
            new Vector2( 1060, 589 ),
    };
    /**
     * The chapter is appended zero-padded to two digits, then .mp3; chapter 7 gives
     * svo_title_07.mp3 and chapter 12 gives svo_title_12.mp3.
     */
    private static final String musicPathPrefix = "music/mz/svo_title_";
    private Actor titleAnim; // the chapter title board dropping in from the top

    public ChapterScene(BaseStage screen, String name, ClassType theme, NativeFont nativeFont) {
        super(screen, name, theme, nativeFont);
    }

    @Override
    protected void onAttached() {
    	super.onAttached();
        // The last three characters of the name hold the lesson number
        String iname = getName();
        // substring throws if the name is shorter than three characters, and parseInt on the next
        // line throws if those characters are not digits.
        iname = iname.substring(iname.length()-3);
        // A name ending in 053 gives chapter 1, one ending in 104 gives chapter 52.
        int chapter = Integer.parseInt(iname)-52;
    	for(int i=1;i<=positions2.length;i++){
        	// k turns the chapter back into the lesson number and does not depend on i, so for a
        	// name ending in 053 each card loads classes/mz/anims/v3_6_52_1/erji53.skel.
        	int k = chapter+52;
    		LessonCard card = new LessonCard("classes/mz/anims/v3_6_52_1/erji"+k+".skel", getName(), AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/erji"+k+".skel"));
    		// Cards are named ch1 to ch6 in the order of positions2.
    		card.setName("ch"+(i));
    		addActor(card);
    		card.setPosition(positions2[i-1].x, getHeight()-positions2[i-1].y);
    		items.add(card);
    	}
        // The gesture listener must exist before the loop below attaches it to every collected
        // card.
        initGestureListener();
    	for(LessonCard card:items){
            card.setDownloadState(itemState);
            card.addListener(gestureListener);
    	}
    	final String path;
    	// Chapters 22 to 26 and 47 to 51 get no foreground image.
    	if (chapter>21&&chapter<=26||chapter>46&&chapter<=51) {
    	    path = null;
    	}else{
    	    // Chapter 1 uses bg_qian53, 2 to 6 (and any chapter below 1) bg_qian54_58, 32 to 36
    	    // bg_qian84_88, 42 to 46 bg_qian94_98; every other chapter ends up with bg_qian59_63.
    	    path = 1 == chapter ? "classes/mz/imgs/bg_qian53.png"
                    : chapter <= 6 ? "classes/mz/imgs/bg_qian54_58.png"
    	        : chapter <= 11 ? "classes/mz/imgs/bg_qian59_63.png"
    	                        : chapter <= 16 ? "classes/mz/imgs/bg_qian59_63.png" : chapter <= 21 ? "classes/mz/imgs/bg_qian59_63.png"
    	                                            : chapter <= 26 ? "classes/mz/imgs/bg_qian59_63.png" : chapter <= 31 ? "classes/mz/imgs/bg_qian59_63.png"
    	                                                                : chapter <= 36 ? "classes/mz/imgs/bg_qian84_88.png" : chapter <= 41 ? "classes/mz/imgs/bg_qian59_63.png"
    	                                                                                    : chapter <= 46 ? "classes/mz/imgs/bg_qian94_98.png" : chapter <= 51 ? "classes/mz/imgs/bg_qian59_63.png"
    	                                                                                                        : "classes/mz/imgs/bg_qian59_63.png";
    	}
        if (null != path) {
            TextureImage prospectImage = new TextureImage(path);
            // Centred horizontally with its bottom edge on the tile bottom; added after the cards,
            // so it draws above them.
            prospectImage.setPosition((getWidth() - prospectImage.getWidth()) / 2.0F, 0);
            // hit() matches this exact name.
            prospectImage.setName("prospect");
            addActor(prospectImage);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) { // cheating! don't touch on pinned bg objects
        Actor a = super.hit(x, y, touchable);
        // A null result means the tile reports no actor at that point, even where the prospect
        // overlaps a card.
        if (a != null && a.getName() != null && "prospect".equals(a.getName())) return null;

        return a;
    }

    @Override
    protected void initUi() {
        super.initUi();
        String iname = getName();
        iname = iname.substring(iname.length() - 3);
        int chapter = Integer.parseInt(iname) - 52;
        // One background per five-lesson range: chapter 1 bg.png, 2 to 6 bg54_58, 7 to 11 bg59_63
        // and so on up to 47 to 51 bg99_103; 52 and above get bg104.
        final String path = 1 == chapter ? "classes/mz/imgs/bg.png"
                        : chapter <= 6 ? "classes/mz/imgs/bg54_58.png" : chapter <= 11 ? "classes/mz/imgs/bg59_63.png"
                                            : chapter <= 16 ? "classes/mz/imgs/bg64_68.png" : chapter <= 21 ? "classes/mz/imgs/bg69_73.png"
                                                                : chapter <= 26 ? "classes/mz/imgs/bg74_78.png" : chapter <= 31 ? "classes/mz/imgs/bg79_83.png"
                                                                                    : chapter <= 36 ? "classes/mz/imgs/bg84_88.png" : chapter <= 41 ? "classes/mz/imgs/bg89_93.png"
                                                                                                        : chapter <= 46 ? "classes/mz/imgs/bg94_98.png"
                                                                                                                        : chapter <= 51 ? "classes/mz/imgs/bg99_103.png" : "classes/mz/imgs/bg104.png";
        TextureImage background = new TextureImage(path);
        addActor(background);
    }
    
    @Override
    protected void onDelayChanged(int delay) {
        super.onDelayChanged(delay);
        String iname = getName();
        iname = iname.substring(iname.length() - 3);
        final int m = 52;
        final int chapter = Integer.parseInt(iname) - m;
        // The board is built only on the first call; later calls reuse it and just replay the
        // drop.
        if (titleAnim==null) {
            SkeletonData data = AssetLoader.getInstance().load("classes/mz/anims/v3_6_52_1/diaopai.skel");
            // Skin 53 becomes the default when the skeleton has it, and the chapter's own skin is
            // applied after creation; chapter 8 applies skin 60.
            for (Skin skin : data.getSkins()) {
                if (skin.getName().equals("53")) {
                    data.setDefaultSkin(skin);
                    break;
                }
            }
            titleAnim = new SpineGroup(data);
            addActor(titleAnim);
            ((SpineGroup) titleAnim).getSpine().setSkin("" + (chapter + m));
            ((SpineGroup) titleAnim).playAnim("idle2", true);
        }
        // Resets visibility and alpha, and clearActions cancels any drop still running, so each
        // call starts exactly one fresh sequence.
        titleAnim.setVisible(true);
        titleAnim.getColor().a = 1f;
        titleAnim.clearActions();
        // The title drops to just below the visible top edge
        Vector2 startPoint = screenToLocalCoordinates(new Vector2(0, 0));
        if (startPoint.y > getHeight()) {
            startPoint = new Vector2(0, getHeight());
        }
        // Starts one board height above the tile top, out of view, horizontally centred.
        titleAnim.setPosition((getWidth() - titleAnim.getWidth()) / 2, getHeight() + titleAnim.getHeight());
        // Waits 0.7 s and plays the drop sound, slides down in 0.4 s, then plays the title clip;
        // the board ends with its bottom 0.6 of its height below the target edge, so 60% of it
        // shows.
        titleAnim.addAction(Actions.sequence(
            Actions.delay(0.7f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    Sound sound = AssetLoader.getInstance().load("classes/common/sound/sfx_bandiaoxialai.mp3");
                    if (sound != null) {
                        sound.play();
                    }
                   
                }
            })),
            Actions.moveTo((getWidth() - titleAnim.getWidth()) / 2, startPoint.y - titleAnim.getHeight() * 0.6f, 0.4f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Same path that activate preloads; chapter 3 loads svo_title_03.mp3.
                    sound = (Sound)AssetLoader.getInstance().load(musicPathPrefix + (chapter < 10 ? "0" : "") + chapter + ".mp3");
                    if(sound!=null)sound.play();
                }
            })

        ));

    }

    @Override
    public void deactivate() {
        String iname = getName();
        iname = iname.substring(iname.length()-3);
        final int m = 52;
        final int chapter = Integer.parseInt(iname)-m;
        // Unloads the clip before the superclass deactivates, mirroring activate.
        AssetLoader.getInstance().unload(musicPathPrefix + (chapter < 10 ? "0" : "") + chapter + ".mp3");
        super.deactivate();
    }

    @Override
    public void activate() {
        String iname = getName();
        iname = iname.substring(iname.length() - 3);
        final int m = 52;
        final int chapter = Integer.parseInt(iname) - m;
        // Preloads the clip that the drop sequence in onDelayChanged plays once the board lands.
        AssetLoader.getInstance().preload(musicPathPrefix + (chapter < 10 ? "0" : "") + chapter + ".mp3");
        super.activate();
    }
}
