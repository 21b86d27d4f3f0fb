/*
 * Simulates and draws a particle emitter. The constructor copies plist settings into fields. act
 * spawns particles at a rate derived from the particle count and lifespan, moves them under
 * gravity and returns expired ones to a pool. draw interpolates each particle's size, color and
 * rotation over its life. Particle positions are offsets from the actor's position, so moving,
 * rotating or scaling the actor carries the whole cloud along. start, stop and setLooping switch
 * emission on and off. A non-looping emitter that has stopped and has no particles left detaches
 * itself from its parent.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.elrotro.mgarden.utils.guide.AssetLoader;

/**
 * A particle effect actor made from a Particle Designer / cocos2d .plist (gravity emitter) and the
 * particle texture. The emitter sits at the actor's origin point (its position). A one-shot effect
 * removes itself when its particles are gone; a looping one emits until stopped.
 */
public class BaseSprite extends Actor {

    /**
     * May be null: draw then returns early, but act still simulates the particles.
     */
    private final Texture texture;
    private final Array<Particle> particles = new Array<Particle>();
    /**
     * Recycles Particle objects; start, remove and the expiry loop in act all hand particles back
     * here.
     */
    private final Pool<Particle> particlePool = new Pool<Particle>() {
        @Override
        protected Particle newObject() {
            return new Particle();
        }
    };

    /**
     * These defaults remain whenever the plist lacks a key or cannot be read at all.
     */
    private int maxParticles = 50;
    /**
     * A negative duration means the emitter runs until it is stopped; only configure replaces this
     * value.
     */
    private float duration = -1f;
    private float life = 1f, lifeVar;
    private float angle = 90f, angleVar;
    private float speed, speedVar;
    private float varX, varY;
    private float startSize = 16f, startSizeVar, endSize = 16f, endSizeVar;
    private final Color startColor = new Color(Color.WHITE), startColorVar = new Color(0, 0, 0, 0);
    private final Color endColor = new Color(1, 1, 1, 0), endColorVar = new Color(0, 0, 0, 0);
    private float gravityX, gravityY;
    private float rotStart, rotStartVar, rotEnd, rotEndVar;
    private int blendSrc = GL20.GL_SRC_ALPHA, blendDst = GL20.GL_ONE;

    /**
     * True while new particles are being spawned; particles already alive keep moving after it
     * turns false.
     */
    private boolean active;
    private boolean looping;
    private boolean pooled;
    /**
     * Seconds since the last start, compared against duration to end a non-looping emission.
     */
    private float elapsed;
    /**
     * Seconds of emission time not yet turned into particles; act converts it in steps of one
     * spawn interval.
     */
    private float emitCounter;

    /**
     * Scratch objects reused on every draw call so that drawing allocates nothing per frame.
     */
    private final Color tmpColor = new Color();
    private final Vector2 tmpVector = new Vector2();

    public BaseSprite(String plist, Texture texture) {
        this.texture = texture;
        try {
            // The loader picks the map type from the .plist extension and loads it synchronously;
            // a null result falls back to parsing the bundled file directly.
            ObjectMap<String, Object> map = AssetLoader.getInstance().get(plist);
            if (map == null) {
                map = ParseUtils.loadMap(Gdx.files.internal(plist));
            }
            configure(map);
        } catch (Exception e) {
            // On any failure configure does not run (or stops partway), so the remaining fields
            // keep their defaults.
            if (Gdx.app != null) Gdx.app.error("BaseSprite", "cannot read " + plist, e);
        }
    }

    /**
     * Accepts numeric values and numeric strings; a missing key, another type or an unparsable
     * string yields def.
     */
    private static float f(ObjectMap<String, Object> map, String key, float def) {
        Object v = map.get(key);
        if (v instanceof Number) return ((Number) v).floatValue();
        if (v instanceof String) {
            try {
                return Float.parseFloat((String) v);
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private void configure(ObjectMap<String, Object> m) {
        // Kept at least 1, so the spawn rate in act is never zero.
        maxParticles = Math.max(1, (int) f(m, "maxParticles", maxParticles));
        duration = f(m, "duration", duration);
        life = f(m, "particleLifespan", life);
        lifeVar = f(m, "particleLifespanVariance", 0);
        angle = f(m, "angle", angle);
        angleVar = f(m, "angleVariance", 0);
        speed = f(m, "speed", 0);
        speedVar = f(m, "speedVariance", 0);
        varX = f(m, "sourcePositionVariancex", 0);
        varY = f(m, "sourcePositionVariancey", 0);
        startSize = f(m, "startParticleSize", startSize);
        startSizeVar = f(m, "startParticleSizeVariance", 0);
        // Defaults to the start size just read, and the next check also turns a negative finish
        // size into the start size.
        endSize = f(m, "finishParticleSize", startSize);
        endSizeVar = f(m, "finishParticleSizeVariance", 0);
        if (endSize < 0) endSize = startSize;
        startColor.set(f(m, "startColorRed", 1), f(m, "startColorGreen", 1), f(m, "startColorBlue", 1), f(m, "startColorAlpha", 1));
        startColorVar.set(f(m, "startColorVarianceRed", 0), f(m, "startColorVarianceGreen", 0), f(m, "startColorVarianceBlue", 0), f(m, "startColorVarianceAlpha", 0));
        endColor.set(f(m, "finishColorRed", 1), f(m, "finishColorGreen", 1), f(m, "finishColorBlue", 1), f(m, "finishColorAlpha", 0));
        endColorVar.set(f(m, "finishColorVarianceRed", 0), f(m, "finishColorVarianceGreen", 0), f(m, "finishColorVarianceBlue", 0), f(m, "finishColorVarianceAlpha", 0));
        gravityX = f(m, "gravityx", 0);
        gravityY = f(m, "gravityy", 0);
        rotStart = f(m, "rotationStart", 0);
        rotStartVar = f(m, "rotationStartVariance", 0);
        rotEnd = f(m, "rotationEnd", 0);
        rotEndVar = f(m, "rotationEndVariance", 0);
        // Blend factors are stored as numbers in the plist and cast to the GL enum ints.
        blendSrc = (int) f(m, "blendFuncSource", blendSrc);
        blendDst = (int) f(m, "blendFuncDestination", blendDst);
    }

    /**
     * Returns a uniform value within base ± variance; for example, angle 90 with variance 10 gives
     * a value between 80 and 90 plus 10, i.e. 80 to 100.
     */
    private static float var(float base, float variance) {
        return base + variance * MathUtils.random(-1f, 1f);
    }

    private static float clamp01(float v) {
        return MathUtils.clamp(v, 0f, 1f);
    }

    /** Starts (again) the emitter; {@code reset} drops the particles still flying. */
    public void start(boolean reset) {
        if (reset) {
            // freeAll hands the particles back to the pool but leaves them in the array, so the
            // array must also be cleared.
            particlePool.freeAll(particles);
            particles.clear();
        }
        elapsed = 0;
        emitCounter = 0;
        active = true;
    }

    public void stop() {
        active = false;
    }

    public void setActive(boolean active) {
        if (active) start(true);
        else stop();
    }

    public void setPlaying(boolean playing) {
        setActive(playing);
    }

    public void setAnimating(boolean animating) {
        setActive(animating);
    }

    /** A looping effect emits for ever, whatever the plist's duration. */
    public void setLooping(boolean looping) {
        this.looping = looping;
        // Starting without a reset keeps the particles that are still in flight.
        if (looping && !active) start(false);
    }

    public void setLoop(boolean loop) {
        setLooping(loop);
    }

    public boolean isLooping() {
        return looping;
    }

    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }

    public boolean isPooled() {
        return pooled;
    }

    public boolean isActive() {
        return active;
    }

    public int getParticleCount() {
        return particles.size;
    }

    private void emit() {
        Particle p = particlePool.obtain();
        // Spawn offset is relative to the emitter origin, within ±varX and ±varY.
        p.position.set(var(0, varX), var(0, varY));
        // The angle is in degrees; 90 points straight up in y-up coordinates.
        float a = var(angle, angleVar) * MathUtils.degreesToRadians;
        float s = var(speed, speedVar);
        p.velocity.set(MathUtils.cos(a) * s, MathUtils.sin(a) * s);
        // The 0.01 s floor keeps the division for rotationSpeed and the t = time/duration ratio in
        // draw finite.
        p.duration = Math.max(0.01f, var(life, lifeVar));
        p.time = 0;
        p.startSize = Math.max(0, var(startSize, startSizeVar));
        p.endSize = Math.max(0, var(endSize, endSizeVar));
        p.startColor.set(clamp01(var(startColor.r, startColorVar.r)), clamp01(var(startColor.g, startColorVar.g)),
                clamp01(var(startColor.b, startColorVar.b)), clamp01(var(startColor.a, startColorVar.a)));
        p.endColor.set(clamp01(var(endColor.r, endColorVar.r)), clamp01(var(endColor.g, endColorVar.g)),
                clamp01(var(endColor.b, endColorVar.b)), clamp01(var(endColor.a, endColorVar.a)));
        float r0 = var(rotStart, rotStartVar), r1 = var(rotEnd, rotEndVar);
        p.spread.startRotation = r0;
        // Chosen so that rotation reaches r1 exactly at the end of life; for example, r0 0, r1 180
        // and a 2 s life give 90 degrees per second.
        p.rotationSpeed = (r1 - r0) / p.duration;
        particles.add(p);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (active) {
            elapsed += delta;
            // Spawns maxParticles once per lifespan, e.g. 50 particles with a 1 s life give 50 per
            // second, one every 0.02 s.
            float rate = maxParticles / Math.max(life, 0.01f);
            emitCounter += delta;
            // With interval 0.02 and a counter of 0.05, two particles spawn and 0.01 carries over;
            // the strict comparison means exactly 0.02 spawns nothing yet.
            while (particles.size < maxParticles && emitCounter > 1f / rate) {
                emit();
                emitCounter -= 1f / rate;
            }
            // Only a non-looping emitter with a non-negative duration stops on its own.
            if (!looping && duration >= 0 && elapsed > duration) {
                active = false;
            }
        }
        // Iterates backwards so that removeIndex does not shift particles that have not been
        // visited yet.
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.time += delta;
            if (p.time >= p.duration) {
                particles.removeIndex(i);
                particlePool.free(p);
                continue;
            }
            // Gravity updates the velocity before the position, so this frame's move already
            // includes this frame's pull.
            p.velocity.add(gravityX * delta, gravityY * delta);
            p.position.add(p.velocity.x * delta, p.velocity.y * delta);
        }
        // Detaches only after emission has ended and the last particle has expired; looping
        // emitters stay attached.
        if (!active && particles.size == 0 && !looping && getParent() != null) {
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (texture == null || particles.size == 0) return;
        // The batch's blend functions are saved here and restored after the loop, so other actors
        // draw with their usual blending.
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        batch.setBlendFunction(blendSrc, blendDst);
        // Copied because setColor inside the loop changes the batch color that is restored at the
        // end.
        Color old = tmpColor.set(batch.getColor());
        Color tint = getColor();
        float tw = texture.getWidth(), th = texture.getHeight();
        for (Particle p : particles) {
            // Lies between 0 and 1, since act has already removed every particle whose time
            // reached its duration.
            float t = p.time / p.duration;
            float size = p.startSize + (p.endSize - p.startSize) * t;
            float r = p.startColor.r + (p.endColor.r - p.startColor.r) * t;
            float g = p.startColor.g + (p.endColor.g - p.startColor.g) * t;
            float b = p.startColor.b + (p.endColor.b - p.startColor.b) * t;
            float a = p.startColor.a + (p.endColor.a - p.startColor.a) * t;
            // The particle's own color is multiplied by the actor's tint and the parent alpha.
            batch.setColor(r * tint.r, g * tint.g, b * tint.b, a * tint.a * parentAlpha);
            float rotation = p.spread.startRotation + p.rotationSpeed * p.time + getRotation();
            // The offset turns with the actor's rotation and stretches with its scale before being
            // added to the actor's position.
            tmpVector.set(p.position).rotateDeg(getRotation()).scl(getScaleX(), getScaleY());
            float half = size / 2f;
            // Drawn centered on the particle, with the origin at half size so it spins around its
            // center; rotation is negated because batch rotation turns counterclockwise.
            batch.draw(texture, getX() + tmpVector.x - half, getY() + tmpVector.y - half, half, half, size, size,
                    getScaleX(), getScaleY(), -rotation, 0, 0, (int) tw, (int) th, false, false);
        }
        batch.setColor(old);
        batch.setBlendFunction(src, dst);
    }

    @Override
    public boolean remove() {
        // Returns every particle to the pool and stops emission before detaching.
        particlePool.freeAll(particles);
        particles.clear();
        active = false;
        return super.remove();
    }
}
