/*
 * Builds a horizontal row of step icons joined by line images, one icon per HomeTitleGroup step,
 * and passes icon clicks to a PrizeTabBar.TabListener as step indices. guideCode maps each step's
 * runtime type to a short code that picks the icon texture path; for two of the types it also
 * consults the app channel and package name. The constructor lays out the row with step 0 shown
 * selected, and setSelectedIndex later switches every icon between its sel and unsel texture. The
 * listener can be set at any time, because the click handlers read the field only when a click
 * happens.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.home.screen.AppRecommendScreen;
import com.elrotro.mgarden.home.screen.CalligraphyTitleGroup;
import com.elrotro.mgarden.home.screen.CoverMenuScreen;
import com.elrotro.mgarden.home.screen.CoverScene;
import com.elrotro.mgarden.home.screen.ElementShelfScreen;
import com.elrotro.mgarden.home.screen.HomeTitleGroup;
import com.elrotro.mgarden.home.screen.LanguageTitleGroup;
import com.elrotro.mgarden.home.screen.LanguageTitleScreen;
import com.elrotro.mgarden.home.screen.ModuleSelectScreen;
import com.elrotro.mgarden.home.screen.MoreClassScreen;
import com.elrotro.mgarden.home.screen.PinyinTitleScreen;
import com.elrotro.mgarden.home.screen.TitleScene;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.platform.Platform;

public class GuidePageIndicator extends Group {

    private Array<TextureImage> images;
    private PrizeTabBar.TabListener listener;
    private Array<HomeTitleGroup> steps;

    /**
     * The type checks run in order and the first match wins; a null step or an unmatched type gets
     * the default "yw", which is also the code whose textures size the row.
     */
    private static String guideCode(HomeTitleGroup step) {
        String code = "yw";
        if (step != null) {
            if (step instanceof LanguageTitleGroup) {
                // Only Huawei pinyin builds use the pinyin marker here; others keep the default
                if ("huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        && (Platform.get().getAppManager().getPackageName().contains(".pinyin")
                        || Platform.get().getAppManager().getPackageName().contains(".py"))) {
                    code = "py";
                }
            } else if (step instanceof TitleScene) {
                // For a TitleScene, three channel values choose by package name: a name containing
                // ".lo" gives "sw" and any other name gives "ma"; every other channel gives "ma".
                code = "yingyongbao".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        || "huawei".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        || "xiaomi".equalsIgnoreCase(Platform.get().getAppManager().getChannel())
                        ? (Platform.get().getAppManager().getPackageName().contains(".lo") ? "sw" : "ma") : "ma";
            } else if (step instanceof PinyinTitleScreen) {
                code = "py";
            } else if (step instanceof LanguageTitleScreen) {
                code = "en";
            } else if (step instanceof AppRecommendScreen) {
                code = "jx";
            } else if (step instanceof MoreClassScreen) {
                code = "tz";
            } else if (step instanceof ElementShelfScreen) {
                code = "ye";
            } else if (step instanceof CalligraphyTitleGroup) {
                code = "hw";
            } else if (step instanceof CoverScene) {
                code = "ag";
            } else if (step instanceof CoverMenuScreen) {
                code = "re";
            } else if (step instanceof ModuleSelectScreen) {
                code = "et";
            }
        }

        return code;
    }

    public GuidePageIndicator(Array<HomeTitleGroup> steps) {
        // With no steps nothing is built and images stays null, which setSelectedIndex checks for.
        if (steps == null || steps.size == 0) {
            return;
        }

        this.steps = steps;

        // Sizes come from the "yw" icons and the line image, so icons with other codes are assumed
        // to share these dimensions.
        Texture unselTexture = (Texture) AssetLoader.getInstance().load("main/imgs2/guide_yw_unsel.png");
        Texture selTexture = (Texture) AssetLoader.getInstance().load("main/imgs2/guide_yw_sel.png");
        Texture lineTexture = (Texture) AssetLoader.getInstance().load("main/imgs2/guide_line.png");

        Texture tzUnselTexture = (Texture) AssetLoader.getInstance().load("main/imgs2/guide_tz_unsel.png");
        setHeight(Math.max(Math.max(selTexture.getHeight(), unselTexture.getHeight()), lineTexture.getHeight()));
        // The width covers n icons and the n-1 lines between them; for example, 3 steps with
        // 40-pixel icons and 20-pixel lines give 40*3 + 20*2 = 160.
        setWidth(lineTexture.getWidth() * (steps.size - 1) + Math.max(selTexture.getWidth(), unselTexture.getWidth()) * steps.size);

        images = new Array<>(steps.size);

        // x is the running left edge of the next actor; the first icon starts selected and is not
        // positioned, so it sits at the group's origin.
        int x = 0;
        TextureImage sel = new TextureImage(String.format("main/imgs2/guide_%s_sel.png", guideCode(steps.get(0))));
        addActor(sel);
        x += sel.getWidth();
        sel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onTabSelected(0);
                }
            }
        });
        images.add(sel);

        for (int i = 1; i < steps.size; i++) {
            TextureImage line = new TextureImage("main/imgs2/guide_line.png");
            addActor(line);
            // Lines and icons are centred vertically within the group height computed above.
            line.setPosition(x, (getHeight() - line.getHeight()) / 2);
            x += line.getWidth();

            TextureImage img = new TextureImage(String.format("main/imgs2/guide_%s_unsel.png", guideCode(steps.get(i))));
            addActor(img);
            img.setPosition(x, (getHeight() - img.getHeight()) / 2);
            x += img.getWidth();

            images.add(img);

            // The index is copied into a final local because the loop counter is not effectively
            // final and cannot be captured, and this way each listener reports its own index.
            final int stepIndex = i;
            img.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (listener != null) {
                        listener.onTabSelected(stepIndex);
                    }
                }
            });
        }
    }

    public void setListener(PrizeTabBar.TabListener listener) {
        this.listener = listener;
    }

    /**
     * An index out of range leaves every icon unselected; images and steps have the same size, so
     * i % size is always i.
     */
    public void setSelectedIndex(int index) {
        if (images == null) return;
        for (int i = 0; i < images.size; ++i) {
            if (index == i) {
                images.get(i % images.size).setTextureAsset(String.format("main/imgs2/guide_%s_sel.png", guideCode(steps.get(i % steps.size))));
            } else {
                images.get(i % images.size).setTextureAsset(String.format("main/imgs2/guide_%s_unsel.png", guideCode(steps.get(i % steps.size))));
            }
        }
    }
}
