/*
 * Contracts for loading a module's class data and reporting the outcome as a button state, keyed
 * by a string, with resource disposal.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.ad.ClassCache.ClassType;

import java.util.List;
import java.util.Map;

public interface DataLoader extends Disposable {
    void load(ClassType module, Map<String, List<Map<String, String>>> eps, int unitCount);

    ClassEntryButton.ClassButtonState getResult();

    String getKey();
}
