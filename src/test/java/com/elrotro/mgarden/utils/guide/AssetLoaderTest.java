/*
 * Loads one group of the asset index by its R class through the AssetLoader singleton. It checks
 * that a texture, an atlas region and a skeleton animation can then be fetched by path. It then
 * unloads the group and checks that the group's entries no longer report as loaded.
 */
package com.elrotro.mgarden.utils.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elrotro.mgarden.GameHost;
import com.elrotro.mgarden.R.R;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    /** The math level screen's group (R.classes.sz): a texture, an atlas and a skeleton, loaded and let go. */
    @Test
    public void loadsAndUnloadsAGroupOfTheAssetIndex() {
        GameHost.start();
        AssetLoader assets = AssetLoader.getInstance();

        // No frames run between load and the gets below, so the assets are expected to be ready as
        // soon as load returns.
        assets.load(R.classes.sz.class);

        assertTrue(assets.get("classes/sz/imgs/rgb565_bj.png") instanceof Texture);
        assertNotNull(((TextureAtlas) assets.get("classes/sz/imgs/math.atlas")).findRegion("ic_back"));
        assertNotNull(((SkeletonData) assets.get("classes/sz/anims/anniu.json")).findAnimation("idle"));

        // Unloading takes the same class; only the atlas and skeleton paths are checked
        // afterwards, not the texture.
        assets.unload(R.classes.sz.class);
        assertFalse(assets.isLoaded("classes/sz/imgs/math.atlas"));
        assertFalse(assets.isLoaded("classes/sz/anims/anniu.json"));
    }
}
