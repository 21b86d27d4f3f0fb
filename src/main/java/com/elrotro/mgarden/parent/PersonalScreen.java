/*
 * Builds a personal-info stage from the parents atlas. It shows a nine-patch title bar and content
 * panel, a back button, an avatar preview that opens an avatar selection dialog, and four text
 * lines read from UserInfo. The constructor queues the asset group, buildUi reads the atlas from
 * it and builds everything once, and dispose unloads the group and frees the font. Leaving
 * cross-fades to the parent stage, or to the application's bottom stage, and disposes this stage
 * only after the fade ends.
 */
package com.elrotro.mgarden.parent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.app.GameApplication;
import com.elrotro.mgarden.ui.widget.AvatarPreview;
import com.elrotro.mgarden.ui.widget.AvatarSelectDialog;
import com.elrotro.mgarden.utils.anim.BaseStage;
import com.elrotro.mgarden.utils.anim.ImageActor;
import com.elrotro.mgarden.utils.anim.SceneTransition;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * The older version's personal centre (opened from {@link ParentCenterPage}): the baby's avatar,
 * which opens the avatar choice, and the baby's nickname, sex, birthday and phone.
 */
public class PersonalScreen extends BaseStage {
    private NativeFont font;
    /**
     * Guards buildUi so a second call adds no duplicate actors.
     */
    private boolean built;

    public PersonalScreen() {
        super();
        // Loading the group here makes the atlas available to buildUi; dispose unloads the same
        // group.
        assets.loadGroup(R.parents.class);
    }

    @Override
    public void buildUi() {
        if (built) {
            return;
        }
        built = true;
        final TextureAtlas atlas = assets.get("parents/parent.atlas");

        // Nine-patch split of left 20, right 20, top 1 and bottom 20, so the edges stay fixed
        // while the middle stretches to the bar size.
        ImageActor title = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_title"), 20, 20, 1, 20)));
        // Spans the width minus the left inset on both sides: a width of 1920 and an inset of 60
        // give 1800.
        title.setSize(getWidth() - getLeftInset() * 2, 111);
        title.setPosition(getLeftInset(), getHeight() - title.getHeight());
        addActor(title);
        ImageActor content = new ImageActor(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_content"), 30, 30, 30, 30)));
        // Fills the height below the 111-high bar with a 5-unit gap: 1080 - 111 - 5 = 964.
        content.setSize(getWidth() - getLeftInset() * 2, getHeight() - 111 - 5);
        content.setPosition(getLeftInset(), 0);
        addActor(content);

        final ImageActor back = new ImageActor(atlas.findRegion("ic_back"));
        back.setPosition(getLeftInset() + 30, getHeight() - 92);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
        addActor(back);

        // Kept in the inherited uriHandler field so the avatar preview can be reached after
        // buildUi returns.
        uriHandler = new AvatarPreview();
        // Centred horizontally at 70% of the content height, for example 0.7 * 964 = 674.8.
        uriHandler.setPosition(getWidth() / 2, content.getHeight() * 0.7f, Align.center);
        uriHandler.setGender(UserInfo.get().getSex());
        uriHandler.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Builds a fresh window style and title font on each tap, then shows a new
                // selection dialog on this stage.
                Window.WindowStyle style = new Window.WindowStyle();
                style.titleFont = new NativeFont();
                new AvatarSelectDialog("", style).show(PersonalScreen.this);
            }
        });
        addActor(uriHandler);

        font = new NativeFont();
        font.setSize(30);
        font.setTextColor(Color.BLACK);
        UserInfo user = UserInfo.get();
        // A birthday of 0 or less counts as unknown and gives an empty string instead of the
        // formatted epoch.
        String birthday = user.getBirthday() > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(user.getBirthday())) : "";
        // A null alias or phone prints as empty rather than "null". Sex 0 picks the first label
        // and any other value picks the second.
        String[] lines = {
                "昵称：" + (user.getAlias() == null ? "" : user.getAlias()),
                "性别：" + (user.getSex() == 0 ? "女孩" : "男孩"),
                "生日：" + birthday,
                "手机：" + (user.getPhone() == null ? "" : user.getPhone())};
        // Labels stack downward from 60 below the avatar, each top-aligned on the centre line; y
        // then drops by the label's height plus 20.
        float y = uriHandler.getY() - 60;
        for (String line : lines) {
            NativeLabel label = new NativeLabel(line, font, Color.BLACK);
            label.setPosition(getWidth() / 2, y, Align.top);
            addActor(label);
            y -= label.getHeight() + 20;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the application's bottom stage when no parent is set. Disposing in the callback
        // keeps this stage drawable until the fade finishes.
        SceneTransition.crossFade(this, parent != null ? parent : GameApplication.getInstance().bottomStage, new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the asset group loaded in the constructor.
        assets.unloadGroup(R.parents.class);
        if (font != null) {
            font.dispose();
            // Nulling the field makes a repeated dispose skip the font.
            font = null;
        }
    }
}
