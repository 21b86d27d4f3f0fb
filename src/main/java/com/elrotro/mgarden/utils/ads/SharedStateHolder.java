/*
 * Keeps one ClassManager.ClassType value in a lazily created shared singleton, so different parts
 * of the program can pass that value between them.
 */
package com.elrotro.mgarden.utils.ads;

public class SharedStateHolder {
    ClassManager.ClassType stored;
    public ClassManager.ClassType getStored() {
        return stored;
    }

    public void setStored(ClassManager.ClassType stored) {
        this.stored = stored;
    }

    static SharedStateHolder instance;
    public static SharedStateHolder getInstance() {
        // Creation is done under the class lock so that racing first calls still get one instance.
        synchronized (SharedStateHolder.class) {
            if (instance == null) {
                instance = new SharedStateHolder();
            }
        }
        return instance;
    }
}
