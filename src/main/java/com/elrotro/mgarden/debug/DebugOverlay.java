/*
 * Scene2D group showing four debug lines: frame rate, current stage class name, Java heap and
 * native heap, refreshed on each act. It stays on top, ignores touches, and takes its x from the
 * BaseStage left inset when attached.
 */
package com.elrotro.mgarden.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.BaseStage;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class DebugOverlay extends Group {

    private NativeLabel fpsLabel;
    private NativeLabel stageLabel;
    private NativeLabel javaHeapLabel;
    private NativeLabel nativeHeapLabel;

    public DebugOverlay() {
        NativeFont nf = new NativeFont();
        nf.setSize(20);
        fpsLabel = new NativeLabel("FPS: ",nf);
        stageLabel = new NativeLabel("CurrentStage: ",nf);
        javaHeapLabel = new NativeLabel("JavaHeap: ",nf);
        nativeHeapLabel = new NativeLabel("NativeHeap: ",nf);

        // Lines are stacked 25 units apart from y=5 upward, so the FPS line sits highest at y=80.
        fpsLabel.setPosition(10, 80);
        stageLabel.setPosition(10, 55);
        javaHeapLabel.setPosition(10, 30);
        nativeHeapLabel.setPosition(10, 5);

        addActor(fpsLabel);
        addActor(stageLabel);
        addActor(javaHeapLabel);
        addActor(nativeHeapLabel);

        // Disabled touch lets input pass through to actors beneath the overlay.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        //保证位于顶层
        toFront();

        fpsLabel.setText("FPS: "+ Gdx.graphics.getFramesPerSecond());
        // Requires the LoginGame instance to have a current stage, since its class name is read
        // every frame.
        stageLabel.setText("CurrentStage: "+ LoginGame.getInstance().getCurrentStage().getClass().getSimpleName() );
        javaHeapLabel.setText("JavaHeap: " + Gdx.app.getJavaHeap());
        nativeHeapLabel.setText("NativeHeap: " + Gdx.app.getNativeHeap());
    }

    //按舞台提供的偏移量调整横向位置
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The cast requires every stage this group joins to be a BaseStage; a null stage, as on
        // removal, leaves x unchanged.
        if(stage!=null)setX(((BaseStage) stage).getLeftInset());
    }
}
