/*
 * Holds one particle's mutable state and is reused through a libGDX Pool, which calls reset before
 * handing an instance out again. Beyond position, velocity, color and size endpoints, rotation
 * speed, time and duration, each particle owns one Motion and one Spread object. These are inner
 * classes, so they are created with their particle and reset from Particle.reset.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

/**
 * 粒子：包含一个粒子的全部属性
 */
public class Particle implements Pool.Poolable {

    public Vector2 position = new Vector2();
    public Vector2 velocity = new Vector2();
    public Color startColor = new Color();
    public Color endColor = new Color();
    public float startSize, endSize;
    public float rotationSpeed;

    public float time, duration;

    public Motion motion = new Motion();

    /**
     * Non-static, so an instance can only be created through an enclosing Particle.
     */
    public class Motion {
        public Vector2 direction = new Vector2();
        public float speed, acceleration;

        public void reset() {
            direction.setZero();
            speed = 0f;
            acceleration = 0f;
        }
    }

    public Spread spread = new Spread();

    public class Spread {
        public float startRotation, offsetY;
        public float rangeX, rangeY;

        public void reset() {
            startRotation = 0f;
            offsetY = 0f;
            rangeX = 0f;
            rangeY = 0f;
        }
    }

    @Override
    public void reset() {
        position.setZero();
        velocity.setZero();
        // Copies the values of Color.CLEAR, all components zero, so the shared constant itself is
        // never changed.
        startColor.set(Color.CLEAR);
        endColor.set(Color.CLEAR);
        time = 0f;
        duration = 0f;
        endSize = 0f;
        rotationSpeed = 0f;
        // The nested objects are reset in place rather than replaced, so references to them stay
        // valid.
        motion.reset();
        spread.reset();
    }
}
