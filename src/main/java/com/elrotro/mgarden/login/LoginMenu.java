/*
 * Builds a full-screen login panel on top of a stage: a transparent layer that hides the panel
 * when tapped, a background card, a close icon, and four labelled buttons stacked below one
 * another. Each control has its own click listener, and each listener gets this menu. Hiding works
 * only on a LoginStage: touch is switched off and the stage takes the panel away. Adding the menu
 * to a stage again switches touch back on. The menu owns its native font, which dispose()
 * releases.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.guide.AssetLoader;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The older version's login menu on {@link LoginStage}: web login, phone login, register, third-party
 * login and close. Its click handlers are this package's {@code *ClickListener} classes and {@link ThirdPartyLoginListener}.
 */
public class LoginMenu extends Group implements Disposable {
    /**
     * Owned by this menu and shared by all four button labels through one LabelStyle.
     */
    private final NativeFont font;

    public LoginMenu(Stage stage) {
        setSize(stage.getWidth(), stage.getHeight());
        // Colour 0 is fully transparent, so this layer is invisible but catches every tap outside
        // the card.
        ImageActor overlay = new ImageActor(ImageActor.createSolidRegion(new Color(0), 4, 4));
        overlay.setSize(getWidth(), getHeight());
        overlay.addListener(new HideClickListener(this));
        addActor(overlay);

        TextureAtlas atlas = AssetLoader.getInstance().get("login/img/login.atlas");
        ImageActor background = new ImageActor(atlas, "bg");
        // Positions are measured down from the top edge, so the layout stays top-anchored on
        // screens of any height.
        background.setPosition(213, getHeight() - 719);
        addActor(background);
        ImageActor close = new ImageActor(atlas, "ic_back");
        close.setPosition(160, getHeight() - 262);
        close.addListener(new CloseClickListener(this));
        addActor(close);

        font = new NativeFont();
        font.setSize(38);
        font.setTextColor(Color.WHITE);
        font.setBold(true);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        style.background = new TextureRegionDrawable(atlas.findRegion("button_background"));

        // Buttons share the card's horizontal centre and stand 110 units apart from a top of
        // height−260.
        float x = background.getX() + background.getWidth() / 2;
        float y = getHeight() - 260;
        NativeLabel enter = button("进    入", style, x, y);
        enter.addListener(new EnterClickListener(this));
        NativeLabel login = button("登    录", style, x, y - 110);
        login.addListener(new LoginClickListener(this));
        NativeLabel register = button("注    册", style, x, y - 220);
        register.addListener(new RegisterClickListener(this));
        NativeLabel thirdParty = button("第三方登录", style, x, y - 330);
        thirdParty.addListener(new ThirdPartyLoginListener(this));
    }

    /**
     * Anchors each 386×86 label by its top centre, so centerX and top place it no matter what text
     * it carries.
     */
    private NativeLabel button(String text, Label.LabelStyle style, float centerX, float top) {
        NativeLabel label = new NativeLabel(text, style);
        label.setAlignment(Align.center);
        label.setSize(386, 86);
        label.setPosition(centerX, top, Align.top);
        addActor(label);
        return label;
    }

    /** The web login page (the platform's browser). */
    public void enter() {
        // Outside a LoginStage nothing opens, but hide() is still called.
        if (getStage() instanceof LoginStage) {
            ((LoginStage) getStage()).openWebLogin();
        }
        hide();
    }

    public void hide() {
        if (getStage() instanceof LoginStage) {
            // Blocks further taps while the stage removes the panel, so a second click can't fire
            // again.
            setTouchable(Touchable.disabled);
            ((LoginStage) getStage()).hidePanel(this);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Adding the menu back to a stage undoes the lock that hide() set.
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        // Only the font is freed. The atlas belongs to AssetLoader.
        font.dispose();
    }
}
