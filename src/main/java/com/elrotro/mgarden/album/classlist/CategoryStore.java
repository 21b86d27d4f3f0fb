/*
 * Process-wide holder for the latest category map, handed out through getInstance() and pushed to
 * observers when it changes.
 */
package com.elrotro.mgarden.album.classlist;

import com.elrotro.mgarden.utils.ad.ObservableSupport;

import java.util.List;
import java.util.Map;

public class CategoryStore extends ObservableSupport {

    private static CategoryStore categoryStore = new CategoryStore();

    private Map<String, List<Map<String, String>>> data;

    public Map<String, List<Map<String, String>>> getData() {
        return data;
    }

    public static CategoryStore getInstance() {
        return categoryStore;
    }

    /**
     * Stores the argument as the current data and marks it changed before passing it on.
     */
    @Override
    public synchronized void notifyObservers(Object arg) {
        data = (Map<String, List<Map<String, String>>>) arg;
        setChanged();
        super.notifyObservers(arg);
    }
}
