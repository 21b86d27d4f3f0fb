/*
 * Builds a dimmed full-screen choice page of text labels: close, back, phone login, register,
 * WeChat and, when the platform allows it, Huawei. Their clicks go to listener classes that hold
 * this page. Closing goes through the LoginScreen when the page is on one, and dispose frees the
 * single font that all the labels share.
 */
package com.elrotro.mgarden.ui.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The login choice page of {@link LoginScreen}: phone login, register, WeChat and Huawei sign-in, back.
 * Its click handlers are this package's listener classes named for their buttons; {@link HuaweiLoginCallback} takes the Huawei sign-in's answer.
 */
public class LevelListFragment extends Group implements Disposable {
    /** The stage the sign-in leads to while it is being prepared (cleared when the fade is done). */
    BaseStage loadedStage;
    /**
     * The one font every label is drawn with; null after dispose.
     */
    private NativeFont font;

    public LevelListFragment(BaseStage owner) {
        setSize(owner.getWidth(), owner.getHeight());
        // A 60% opaque black backdrop over the whole page; taps outside the labels reach the
        // keyboard-hiding listener.
        TextureImage backdrop = new TextureImage(TextureImage.createColorDrawable(new Color(0, 0, 0, 0.6f), 4, 4));
        backdrop.setSize(getWidth(), getHeight());
        backdrop.addListener(new HideKeyboardListener(this));
        addActor(backdrop);

        font = new NativeFont();
        font.setSize(40);
        font.setTextColor(Color.WHITE);

        NativeLabel close = new NativeLabel("关闭", font, Color.WHITE);
        // Anchored by its top-right corner, 60 units in from the page's top-right; the back label
        // mirrors it at the top-left.
        close.setPosition(getWidth() - 60, getHeight() - 60, Align.topRight);
        close.addListener(new CloseListener(this));
        addActor(close);

        NativeLabel back = new NativeLabel("返回", font, Color.WHITE);
        back.setPosition(60, getHeight() - 60, Align.topLeft);
        back.addListener(new BackListener(this));
        addActor(back);

        // The first choice is centred at 70% of the height and each next one sits 100 lower: with
        // a height of 1000 the centres are 700, 600, 500 and 400.
        float y = getHeight() * 0.7f;
        NativeLabel phoneLogin = new NativeLabel("手机号登录", font, Color.WHITE);
        phoneLogin.setPosition(getWidth() / 2, y, Align.center);
        phoneLogin.addListener(new PhoneLoginListener(this));
        addActor(phoneLogin);

        NativeLabel register = new NativeLabel("注册", font, Color.WHITE);
        register.setPosition(getWidth() / 2, y - 100, Align.center);
        register.addListener(new RegisterListener(this));
        addActor(register);

        NativeLabel wechat = new NativeLabel("微信登录", font, Color.WHITE);
        wechat.setPosition(getWidth() / 2, y - 200, Align.center);
        wechat.addListener(new WechatLoginListener(this));
        addActor(wechat);

        // When this check fails the Huawei label is not built and only three choices show.
        if (Platform.get().getAppManager().isOpenHWLogin(Gdx.app)) {
            NativeLabel huawei = new NativeLabel("华为帐号登录", font, Color.WHITE);
            huawei.setPosition(getWidth() / 2, y - 300, Align.center);
            huawei.addListener(new HuaweiLoginListener(this));
            addActor(huawei);
        }
    }

    /** Starts the Huawei sign-in; {@link HuaweiLoginCallback} takes its answer. */
    static class HuaweiLoginListener extends ClickListener {
        final LevelListFragment fragment;

        HuaweiLoginListener(LevelListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The callback keeps this page so that the sign-in's answer can act on it.
            Platform.get().getAppManager().sendHWOAuthRequest(Gdx.app, new HuaweiLoginCallback(fragment));
        }
    }

    /** Closes the page (back to the login screen's start). */
    public void closeDialog() {
        // On a LoginScreen the screen hides the page while touch stays off; on any other stage the
        // page simply removes itself.
        if (getStage() instanceof LoginScreen) {
            setTouchable(Touchable.disabled);
            ((LoginScreen) getStage()).hidePage(this);
        } else {
            remove();
        }
    }

    public void goBack() {
        closeDialog();
    }

    @Override
    public void dispose() {
        // Nulling the field makes a second dispose do nothing.
        if (font != null) {
            font.dispose();
            font = null;
        }
    }
}
