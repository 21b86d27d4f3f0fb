/*
 * Runs the parent centre as one stage with three layers added in order: a page layer, a fixed
 * title bar, and a dialog layer on top. onEnter builds the fonts and layers once and pushes the
 * menu page. Menu rows and the public show methods push panels onto the pages stack, hiding the
 * page below. goBack closes the top dialog first, then pops a page, and only when the menu alone
 * remains does it fade to the previous screen and dispose this one. Every font made through
 * newFont goes into one array, so dispose frees them together.
 */
package com.elrotro.mgarden.password;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.dialog.UpdateDialog2;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

import java.util.Calendar;
import java.util.Date;

/**
 * The parent centre: reached after the parent password gate; hosts the {@code password} panels
 * (study settings, account, settings and their sub pages) in a page stack under a title bar with a back button.
 */
public class ParentCenterScreen extends BaseStage {
    /**
     * Title bar height; anchor.y is the stage height minus this, so pages lay out beneath the bar.
     */
    private static final float BAR_HEIGHT = 90;

    /**
     * Every font from newFont is added here so dispose can free them in one loop.
     */
    private final Array<NativeFont> fonts = new Array<NativeFont>();
    private NativeFont smallFont, bodyFont, titleFont, buttonFont, nameFont;
    /**
     * Shared layout origin passed to the pages: x is the left inset and y is the top of the area
     * under the bar.
     */
    private Vector2 anchor;
    private Group pageLayer;
    private Group dialogLayer;
    /**
     * Page stack: the last entry is the visible page and the first is the menu, which popPage
     * never removes.
     */
    private final Array<Actor> pages = new Array<Actor>();
    private BaseStage previousScreen;
    /**
     * Makes onEnter run its setup once, so re-entering does not build a second set of layers and
     * fonts.
     */
    private boolean entered;

    public ParentCenterScreen() {
        super();
        // Requests the settings atlas and the click sound up front; onEnter registers that sound
        // under the key "click".
        AssetLoader.getInstance().load("parents2/imgs/settings.atlas");
        AssetLoader.getInstance().load("music/voice/sfx_button_in.mp3");
    }

    /** The screen that the back button returns to (the home stage when none). */
    public void setPreviousScreen(BaseStage previousScreen) {
        this.previousScreen = previousScreen;
    }

    /**
     * Creates a font of the given size and colour and records it for disposal, so callers never
     * free these fonts themselves.
     */
    private NativeFont newFont(int size, Color color) {
        NativeFont font = new NativeFont();
        font.setSize(size);
        font.setTextColor(color);
        fonts.add(font);
        return font;
    }

    @Override
    public void onEnter() {
        if (entered) {
            return;
        }
        entered = true;
        soundManager.addSound("click", "music/voice/sfx_button_in.mp3");
        smallFont = newFont(20, Color.WHITE);
        bodyFont = newFont(28, Color.WHITE);
        titleFont = newFont(34, Color.WHITE);
        buttonFont = newFont(30, Color.WHITE);
        nameFont = newFont(40, Color.WHITE);
        // With an inset of 60 and a height of 1080, the anchor is (60, 990).
        anchor = new Vector2(getLeftInset(), getHeight() - BAR_HEIGHT);

        // Added first so pages draw beneath the bar and the dialogs.
        pageLayer = new Group();
        pageLayer.setSize(getWidth(), getHeight());
        addActor(pageLayer);

        // title bar with the back button, above every page
        Group bar = new Group();
        bar.setSize(getWidth(), BAR_HEIGHT);
        bar.setPosition(0, anchor.y);
        // One tiny solid nine-patch stretched to the bar's size serves as its white background.
        TextureImage barBg = new TextureImage(solid(0xFFFFFFFF));
        barBg.setSize(bar.getWidth(), bar.getHeight());
        bar.addActor(barBg);
        final NativeLabel back = new NativeLabel("< 返回", bodyFont, new Color(0x585858FF));
        // Centred vertically in the bar at (90 - label height) / 2.
        back.setPosition(anchor.x + 30, (BAR_HEIGHT - back.getHeight()) / 2);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playClickSound();
                goBack();
            }
        });
        bar.addActor(back);
        addActor(bar);

        // Added last, so dialogs draw and receive touches above both the pages and the bar.
        dialogLayer = new Group();
        dialogLayer.setSize(getWidth(), getHeight());
        addActor(dialogLayer);

        // The menu becomes the bottom of the page stack.
        showPage(createMenuPage());
    }

    /**
     * Fills a 3x3 pixmap with one RGBA colour and wraps it in a nine-patch with 1-pixel borders,
     * so the centre pixel stretches to any size. The pixmap can be disposed right away because the
     * Texture has already taken its pixels.
     */
    private static NinePatchDrawable solid(int rgba) {
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(rgba));
        pixmap.fill();
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
        pixmap.dispose();
        return drawable;
    }

    /** The first page: one row for each section of the centre. */
    private Group createMenuPage() {
        Group menu = new Group();
        menu.setSize(getWidth(), getHeight());
        TextureImage bg = new TextureImage(solid(0xF0F0F0FF));
        bg.setSize(getWidth(), getHeight());
        menu.addActor(bg);
        NativeLabel title = new NativeLabel("家长中心", titleFont, new Color(0x585858FF));
        title.setPosition(anchor.x + 130, anchor.y + (BAR_HEIGHT - title.getHeight()) / 2);
        menu.addActor(title);
        String[] names = {"学习设置", "账号信息", "设置"};
        // Rows start 40 below the bar, and y drops by the row height plus 24 before each row is
        // placed. With anchor.y at 990, the rows sit at 816, 682 and 548.
        float y = anchor.y - 40;
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so each listener keeps its own row index.
            final int index = i;
            Group row = new PressableRow(1);
            row.setSize(1000, 110);
            y -= row.getHeight() + 24;
            // Centres the 1000-wide row: on a 1920-wide stage it sits at x 460.
            row.setPosition((getWidth() - row.getWidth()) / 2, y);
            TextureImage rowBg = new TextureImage(solid(0xFFFFFFFF));
            rowBg.setSize(row.getWidth(), row.getHeight());
            row.addActor(rowBg);
            NativeLabel label = new NativeLabel(names[i], bodyFont, new Color(0x585858FF));
            label.setPosition(40, (row.getHeight() - label.getHeight()) / 2);
            row.addActor(label);
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    playClickSound();
                    // Index 0 opens study settings, 1 the account page, and any other index the
                    // settings page.
                    if (index == 0) {
                        showPage(new StudySettingView(smallFont, bodyFont, titleFont, anchor));
                    } else if (index == 1) {
                        showPage(new AccountPage(smallFont, titleFont, nameFont, bodyFont, anchor));
                    } else {
                        showPage(new SettingsPage(bodyFont, titleFont, anchor));
                    }
                }
            });
            menu.addActor(row);
        }
        return menu;
    }

    /** Puts a page on top of the page stack. */
    private void showPage(Actor page) {
        // Hides the current top page instead of removing it, so popPage can show it again with its
        // state intact.
        if (pages.size > 0) {
            pages.peek().setVisible(false);
        }
        pages.add(page);
        pageLayer.addActor(page);
    }

    /** Takes the top page off; true when there was one to take off. */
    private boolean popPage() {
        // Never pops the menu: with one page or none it returns false, which tells goBack to leave
        // the centre.
        if (pages.size <= 1) {
            return false;
        }
        Actor page = pages.pop();
        page.remove();
        // Shows again the page that showPage hid.
        pages.peek().setVisible(true);
        return true;
    }

    private void showDialog(Actor dialog) {
        dialogLayer.addActor(dialog);
    }

    public void playClickSound() {
        soundManager.playSound("click");
    }

    /** Baby info (name, sex, birthday, avatar). */
    public void showDetailPage() {
        showPage(new BabyInfoPanel(bodyFont, titleFont, anchor));
    }

    /** The parent password is set in the Android dialog. */
    public void showModifyPasswordDialog() {
        // Hands off to the platform's app manager; no page is pushed.
        Platform.get().getAppManager().showSetPwdDialog(Gdx.app);
    }

    /** Identity check before the phone is changed: 0 by SMS code, 1 by account password. */
    public void showIndexedPage(int mode) {
        // Replaces a verify panel already on top instead of stacking a second one, so switching
        // between modes 0 and 1 leaves one panel.
        if (pages.size > 0 && pages.peek() instanceof AccountVerifyPanel) {
            pages.pop().remove();
        }
        showPage(new AccountVerifyPanel(bodyFont, buttonFont, titleFont, mode));
    }

    /** After the identity check: bind the new phone. */
    public void showListPage() {
        // Removes the verify panel before pushing the bind page, so going back from binding skips
        // the check and returns to the page below it.
        if (pages.size > 0 && pages.peek() instanceof AccountVerifyPanel) {
            pages.pop().remove();
        }
        showPage(new PhoneBindGroup(smallFont, bodyFont, bodyFont, buttonFont));
    }

    /** Back from the phone binding to the account page. */
    public void popListPage() {
        // Pops the bind page; if an account page is now on top, it is also made visible
        // explicitly.
        popPage();
        if (pages.size > 0 && pages.peek() instanceof AccountPage) {
            pages.peek().setVisible(true);
        }
    }

    /** The baby info was saved: rebuild the account page under it. */
    public void refreshContent() {
        // Pops the baby-info page, then swaps the account page for a new one so it shows the saved
        // values. If the page below is not an account page, nothing else changes.
        popPage();
        if (pages.size > 0 && pages.peek() instanceof AccountPage) {
            pages.pop().remove();
            showPage(new AccountPage(smallFont, titleFont, nameFont, bodyFont, anchor));
        }
    }

    /** Course lock. */
    public void showPersonalPage() {
        showPage(new ClassLockView(smallFont, titleFont, anchor));
    }

    /** Study time agreement. */
    public void showPointsPage() {
        showPage(new LearningTimePanel(titleFont, bodyFont, smallFont, anchor));
    }

    /** Software update (version and check). */
    public void showAccountPage() {
        showPage(new VersionInfoPanel(smallFont, bodyFont, bodyFont, buttonFont, anchor));
    }

    public void showLWhiteHandDialog(Runnable onClose) {
        // Dialogs go to the dialog layer, not the page stack, so goBack removes them before any
        // page.
        showDialog(new HandTimeoutDialog(bodyFont, onClose));
    }

    public void showAppSelfUpdateDialog(final AppAction.AppResult result) {
        showDialog(new UpdateAvailableDialog(buttonFont, bodyFont, result, new Runnable() {
            @Override
            public void run() {
                // Applies the version result only when both the result and its info are present.
                if (result != null && result.getInfo() != null) {
                    UpdateDialog2.applyVersionResult(result, true, ParentCenterScreen.this);
                }
            }
        }));
    }

    public void showCleanCacheDialog() {
        showDialog(new ConfirmDialog(buttonFont, bodyFont, new Runnable() {
            @Override
            public void run() {
                // Clearing runs only when the confirm action of the dialog fires.
                Platform.get().getAppManager().clearCache();
                Toast2.show(ParentCenterScreen.this, "清理完成");
            }
        }, "确定清理缓存吗？"));
    }

    public void showExitAccountDialog() {
        showDialog(new ConfirmDialog2(bodyFont, buttonFont, "退出登录", "确定退出当前帐号吗？", new Runnable() {
            @Override
            public void run() {
                exitAccount();
            }
        }, null));
    }

    /** Forgets the login and goes to the login screen. */
    private void exitAccount() {
        // The stored token and password are removed and flushed before leaving, and the in-memory
        // user info is cleared as well.
        Preferences prefs = PreferenceStore.getUserPreferences();
        prefs.remove("token");
        prefs.remove("password");
        prefs.flush();
        UserInfo.dispose();
        LoginGame game = LoginGame.getInstance();
        // Reuses an existing login screen, and marks it as reached by logout before it is pushed
        // and faded to.
        if (game.loadingScreen == null) {
            game.loadingScreen = new LoginScreen();
        }
        game.loadingScreen.setFromLogout(true);
        game.sharedResources.push(game.loadingScreen);
        Transitions.fadeTransition(this, game.sharedResources, new Runnable() {
            @Override
            public void run() {
                // Clears the cached stage only if it still points to this one, so a newer cached
                // stage is kept.
                if (LoginGame.getInstance().cachedStage == ParentCenterScreen.this) {
                    LoginGame.getInstance().cachedStage = null;
                }
                dispose();
            }
        });
    }

    /** Back: closes the top dialog, else the top page, else leaves the centre. */
    public void goBack() {
        // Order matters: the topmost dialog, the last child, closes first, then a page, and only
        // then the centre itself.
        if (dialogLayer != null && dialogLayer.hasChildren()) {
            dialogLayer.getChildren().peek().remove();
            return;
        }
        if (popPage()) {
            return;
        }
        // Falls back to the overlay stage; when both are null, the back press does nothing.
        BaseStage target = previousScreen != null ? previousScreen : LoginGame.getInstance().overlayStage;
        if (target == null) {
            return;
        }
        Transitions.fadeTransition(this, target, new Runnable() {
            @Override
            public void run() {
                if (LoginGame.getInstance().cachedStage == ParentCenterScreen.this) {
                    LoginGame.getInstance().cachedStage = null;
                }
                dispose();
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Both the Android back key and Escape go through goBack and are consumed.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            goBack();
            return true;
        }
        // Any other key falls through to the base stage.
        return super.keyDown(keyCode);
    }

    /** "3岁5个月" from a birthday in milliseconds; "" when unknown. */
    public static String formatAge(long birthday) {
        // Birthdays at or before the epoch count as unknown.
        if (birthday <= 0) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTime(new Date(birthday));
        Calendar now = Calendar.getInstance();
        // Whole months from calendar fields. Born 2020-03-20 and now 2023-08-10 give 36 + 7 - 2 =
        // 41. Because day 10 is before day 20, the next step makes it 40, which formats as
        // "3岁4个月".
        int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // A birthday in the future gives negative months, which are clamped to 0 and shown as
        // "0个月".
        if (months < 0) {
            months = 0;
        }
        int years = months / 12;
        months %= 12;
        if (years == 0) {
            return months + "个月";
        }
        // Whole years drop the month part: 36 months give "3岁".
        return months == 0 ? years + "岁" : years + "岁" + months + "个月";
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees every tracked font after the base dispose, then empties the array.
        for (NativeFont font : fonts) {
            font.dispose();
        }
        fonts.clear();
    }
}
