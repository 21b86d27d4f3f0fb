/*
 * Keeps one shared observable that, before each notification, copies the running GameApplication's
 * failed files into its loaded files and then marks itself changed so observers hear about it.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.app.GameApplication;

import java.util.Observable;
import java.util.Observer;

public class CourseNotifier extends Observable {
	private static CourseNotifier instance;

	private CourseNotifier() {
		setChanged();
	}

	public static CourseNotifier getInstance() {
		// Locking on the class lets concurrent first callers create only one instance.
		synchronized (CourseNotifier.class) {
			if (instance == null) {
				instance = new CourseNotifier();
			}
		}
		return instance;
	}

	public static void mergeAppLists() {
		try {
			if (Gdx.app != null) {
				ApplicationListener listener = Gdx.app.getApplicationListener();
				if (listener != null && listener instanceof GameApplication) {
					((GameApplication) listener).getLoadedFiles().addAll(((GameApplication) listener).getFailedFiles());
				}
			}
		} catch (Exception e) {
			// The error is printed and swallowed, so notifying still goes ahead.
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
	}

	@Override
	public synchronized void deleteObserver(Observer o) {
		super.deleteObserver(o);
	}

	@Override
	public void notifyObservers() {
		mergeAppLists();
		// The base notifier skips observers unless the changed flag is set, and it clears the flag
		// after each pass, so the flag is set again on every call.
		setChanged();
		super.notifyObservers();
	}

}
