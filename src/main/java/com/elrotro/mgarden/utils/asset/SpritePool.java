/*
 * Recycles sprites sharing one name and texture: the pool creates PooledSprite instances on
 * demand, each keeping a reference to its pool, and a sprite whose remove succeeds frees itself
 * back into that pool.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public class SpritePool extends Pool implements Disposable {

    private Texture texture;
    private String name;

    @Override
    protected Object newObject() {
        return createSprite();
    }

    /**
     * Every sprite this pool creates reuses the given name and texture.
     */
    public SpritePool(int initialCapacity, int max, String name, Texture texture) {
        super(initialCapacity, max);
        this.name = name;
        this.texture = texture;
    }

    protected PooledSprite createSprite() {
        PooledSprite sprite = new PooledSprite(name, texture, this);
        sprite.setPooled(true);
        return sprite;
    }

    @Override
    public void dispose() {
        // Only drops idle pooled sprites; the shared texture is not disposed here.
        clear();
    }

    public static class PooledSprite extends BaseSprite {

        private SpritePool pool;

        public PooledSprite(String name, Texture texture, SpritePool pool) {
            super(name, texture);
            this.pool = pool;
        }

        @Override
        public boolean remove() {
            boolean exitResult = super.remove();
            // Freeing only on success keeps a failed removal from returning the sprite to the
            // pool.
            if (exitResult) {
                pool.free(this);
            }
            return exitResult;
        }
    }
}
