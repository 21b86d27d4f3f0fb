package com.elrotro.mgarden.core;

/**
 * A boxed int result code (0 unless given), as the pay answer logs it.
 */
public class IntValue {
    private int value;

    public IntValue() {
        this(0);
    }

    public IntValue(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
