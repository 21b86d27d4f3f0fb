/*
 * Builds a full-screen settings page where a parent turns a usage-time limit on or off and picks a
 * session length of 15 to 40 minutes. When the panel gets a stage, setStage creates the
 * background, the title and a card holding the switch and six option buttons. It reads the saved
 * on/off flag and minutes from the settings preferences. Option clicks and switch changes save
 * through BaseLearningControl and notify StateObservable observers, while refreshOption keeps each
 * option's colours and checked state in step with the switch. All six options share one
 * ButtonStyle, so a change to it shows on every option.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class LearningTimePanel extends Group {

    private NativeFont minuteFont;
    private NativeFont bodyFont;
    private NativeFont titleFont;
    /**
     * Minutes read from preferences during setup (default 15); refreshOption re-checks the option
     * whose minutes equal this value.
     */
    private int learnMinutes;

    /**
     * Only stores the fonts and the anchor point; the widgets are built in setStage once a stage
     * is set.
     */
    public LearningTimePanel(NativeFont minuteFont, NativeFont bodyFont, NativeFont topTipsFont,
                             Vector2 origin) {
        this.minuteFont = minuteFont;
        this.bodyFont = bodyFont;
        this.titleFont = minuteFont;
        this.origin = origin;
    }

    /**
     * Layout anchor: the title sits in a 90-unit band starting at origin.y, and the card's top
     * edge is placed on origin.y.
     */
    private Vector2 origin;

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // The panel is built only when it is added to a stage; removal passes null and builds
        // nothing.
        if (stage != null) {
            setSize(stage.getWidth(), stage.getHeight());
            // A 3x3 solid pixmap turned into a nine-patch with 1-pixel borders stretches to any
            // size as a flat light-grey fill.
            Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGB565);
            pixmap.setColor(new Color(0xf0f0f0ff));
            pixmap.fill();
            background = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap)
                    , 1, 1, 1, 1)));
            // The Texture holds its own copy of the pixel data, so the pixmap can be freed here.
            pixmap.dispose();
            background.setSize(getWidth(), getHeight());
            addActor(background);
            NativeLabel title = new NativeLabel("时间约定", this.titleFont, new Color(0x585858ff));
            // Centres the title vertically in the 90-unit band: with a 30-unit-tall label, y =
            // origin.y + 30.
            title.setPosition(origin.x + 130f, origin.y + (90f - title.getHeight()) / 2);
            addActor(title);
            TextureAtlas settingAtlas = (TextureAtlas) AssetLoader.getInstance().get("parents2/imgs/settings.atlas");
            Group bodyContent = new Group();
            bodyContent.setSize(1000, 489);
            bodyContent.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
            // Overrides the centred Y so that the card hangs below origin.y, keeping only the
            // horizontal centring.
            bodyContent.setY(origin.y - bodyContent.getHeight());
            TextureImage contentBg = new TextureImage(new NinePatchDrawable(new NinePatch
                    (settingAtlas.findRegion("bg_list_one"), 40, 40, 40, 40)));
            contentBg.setSize(bodyContent.getWidth(), bodyContent.getHeight());
            bodyContent.addActor(contentBg);
            addActor(bodyContent);
            NativeLabel topTips = new NativeLabel("开启时间约定，可控制APP使用时间", bodyFont);
            topTips.setColor(new Color(0xffa800ff));
            // Child positions are relative to the card's bottom-left corner, so the card height
            // minus an offset measures down from its top.
            topTips.setPosition(53, bodyContent.getHeight() - 32 - topTips.getHeight());
            bodyContent.addActor(topTips);
            NativeLabel bottomTips = new NativeLabel("选择每次使用时间，定时休息，保护视力", bodyFont);
            bottomTips.setPosition(53, bodyContent.getHeight() - 128 - bottomTips
                    .getHeight());
            bodyContent.addActor(bottomTips);
            Button.ButtonStyle switchStyle = new Button.ButtonStyle();
            switchStyle.checked = new TextureRegionDrawable(settingAtlas.findRegion("btn_on"));
            switchStyle.up = new TextureRegionDrawable(settingAtlas.findRegion("btn_off"));
            final Button lockOpenBtn = new Button(switchStyle);
            lockOpenBtn.setPosition(855, bodyContent.getHeight() - 21 - lockOpenBtn.getHeight());
            bodyContent.addActor(lockOpenBtn);
            Preferences preferences = PreferenceStore.getSettingsPreferences();
            // With no saved value the limit counts as closed, so the switch starts off.
            boolean close = preferences.getBoolean("isCloseLearningControl", true);
            if (!close) {
                lockOpenBtn.setChecked(true);
            }
            learnMinutes = preferences.getInteger("learnTime", 15);
            final Array<Button> optionBtns = new Array<Button>(6);
            final Array<NativeLabel> labelArray = new Array<NativeLabel>(6);
            // One style shared by all six options; refreshOption later replaces its up image.
            final Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
            buttonStyle.checked = new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader
                    .getInstance().get("parents2/imgs/time_sel.png")));
            buttonStyle.up = new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance()
                    .get("parents2/imgs/time_unsel.png")));
            // Six options of 15 to 40 minutes, laid out in two rows of three
            for (int i = 0; i < 6; i++) {
                Button button = new Button(buttonStyle);
                float x = 53 + 300 * (i % 3);
                // Column is i % 3 and row is i / 3: for i = 4, x = 53 + 300 = 353 and y = 489 - (3
                // + 8) * 32 = 137, while the first row sits at y = 489 - 256 = 233.
                float y = bodyContent.getHeight() - (3 * (i / 3) + 8) * 32;
                button.setPosition(x, y);
                // The option's minutes (15, 20, 25, 30, 35 or 40) are stored on the button and
                // read back by the click handler and refreshOption.
                button.setUserObject(15 + 5 * i);
                bodyContent.addActor(button);
                optionBtns.add(button);
                // Options take touches only while the switch is on.
                button.setTouchable(lockOpenBtn.isChecked() ? Touchable.enabled : Touchable.disabled);
                NativeLabel label = new NativeLabel((Integer) button.getUserObject() + "分钟", minuteFont);
                label.setColor(new Color(0x585858ff));
                label.setPosition(x + button.getWidth() + 20, y);
                bodyContent.addActor(label);
                labelArray.add(label);
                refreshOption(buttonStyle,lockOpenBtn,button,label,bottomTips);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Button's own listener was added first and has already toggled the
                        // checked state, so isChecked here is the state after this click.
                        Button btn = (Button) event.getListenerActor();
                        if (btn.isChecked()) {
                            // Saves the chosen minutes with a fixed 5-minute rest, then unchecks
                            // every other option so only one stays selected.
                            BaseLearningControl.saveLearnTime(Gdx.app, (Integer) btn.getUserObject());
                            BaseLearningControl.saveRestTime(Gdx.app, 5);
                            for (Button button : optionBtns) {
                                if (button.getUserObject() != btn.getUserObject() && button.isChecked()) {
                                    button.setChecked(false);
                                }
                            }
                            StateObservable.INSTANCE.notifyObservers();
                        } else {
                            // Clicking the already selected option would leave none selected, so
                            // it is checked again.
                            btn.setChecked(true);
                        }
                    }
                });
            }
            final Button.ButtonStyle finalButtonStyle = buttonStyle;
            lockOpenBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The stored flag is the inverse of the switch: on means the limit is not
                    // closed.
                    BaseLearningControl.close(Gdx.app, !lockOpenBtn.isChecked());
                    for (int i = 0; i < optionBtns.size; i++) {
                        optionBtns.get(i).setTouchable(lockOpenBtn.isChecked() ? Touchable.enabled : Touchable.disabled);
                        refreshOption(finalButtonStyle,lockOpenBtn,optionBtns.get(i),labelArray.get(i),bottomTips);
                        // Observers are notified inside the loop, once per option, so a single
                        // switch change fires six notifications.
                        StateObservable.INSTANCE.notifyObservers();
                    }
                }
            });
        }
    }

    // Updates an option's look and checked state to match the on/off switch
    private void refreshOption(Button.ButtonStyle buttonStyle,final Button lockOpenBtn,Button button,
                               NativeLabel label,NativeLabel tips){
        // Replaces the up image on the shared style, so the image chosen here (grey while the
        // switch is off) applies to all six options.
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion((Texture) AssetLoader.getInstance().get(lockOpenBtn
                .isChecked() ? "parents2/imgs/time_unsel.png" : "parents2/imgs/time_unsel_gray.png")));
        // Clears the option first; only while the switch is on is the option matching learnMinutes
        // checked again, so with the switch off none appear selected.
        button.setChecked(false);
        label.setColor(new Color(lockOpenBtn.isChecked() ? 0x585858ff : 0xbbbbbbff));
        // The tips label passed in dims with the options when the switch is off and turns orange
        // again when it is on.
        tips.setColor(new Color(lockOpenBtn.isChecked() ? 0xffa800ff : 0xbbbbbbff));
        if (lockOpenBtn.isChecked() && button.getUserObject().equals(learnMinutes)) {
            button.setChecked(true);
        }
    }

    private TextureImage background;

}
