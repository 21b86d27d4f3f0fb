/*
 * Keeps Observable's observers through weak references, so being registered does not keep an
 * observer reachable. Add, delete, notify and count all share one vector, while the changed flag
 * still comes from Observable, so notifyObservers does nothing unless setChanged was called first.
 */
package com.elrotro.mgarden.utils.ad;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ObservableSupport extends Observable {
    /**
     * Entries whose observer was collected stay in the vector until deleteObservers runs, and
     * every method skips them by checking get() for null.
     */
    private Vector<WeakReference<Observer>> mWekObservers = new Vector<>();


    @Override
    public synchronized void addObserver(Observer observer) {
        if (null != observer) {
            boolean bFound = false;
            Iterator<WeakReference<Observer>> iterator = this.mWekObservers.iterator();

            while(iterator.hasNext()) {
                WeakReference<Observer> iter = iterator.next();
                // Matches by equals against live observers only, so adding an equal observer twice
                // keeps one entry.
                if (iter.get() != null && iter.get().equals(observer)) {
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                this.mWekObservers.add(new WeakReference(observer));
            }
        }

    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        WeakReference<Observer> findRef = null;
        Iterator<WeakReference<Observer>> iter = this.mWekObservers.iterator();

        while(iter.hasNext()) {
            WeakReference<Observer> ref = iter.next();
            // Only the first live matching entry is removed, and a null observer matches none.
            if (ref.get() != null && ref.get().equals(observer)) {
                findRef = ref;
                break;
            }
        }

        if (findRef != null) {
            this.mWekObservers.remove(findRef);
        }

    }

    @Override
    public synchronized void notifyObservers(Object object) {
        Object[] arrLocal;
        synchronized(this) {
            // clearChanged below resets the flag, so each notification needs a new setChanged
            // call.
            if (!this.hasChanged()) {
                return;
            }

            arrLocal = this.mWekObservers.toArray();
            this.clearChanged();
        }

        // Walks backward, so if A was added before B, B's update runs first.
        for(int i = arrLocal.length - 1; i >= 0; --i) {
            WeakReference<Observer> observerRef = (WeakReference)arrLocal[i];
            Observer observer = observerRef.get();
            if (observer != null) {
                observer.update(this, object);
            }
        }

    }

    @Override
    public synchronized void deleteObservers() {
        this.mWekObservers.removeAllElements();
    }

    @Override
    public synchronized int countObservers() {
        int count = 0;

        WeakReference ref;
        for(Iterator iterator = this.mWekObservers.iterator(); iterator.hasNext(); ) {
            ref = (WeakReference)iterator.next();
            if (ref.get() != null) {
                ++count;
            }
        }

        return count;
    }
}
