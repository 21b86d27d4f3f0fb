/*
 * Holds one shared set of purchased class ids and one set of ids still pending. Notifying
 * observers first moves the pending ids into the purchased set. The static helpers mark class or
 * video info as paid when its upper-cased id is in that set.
 */
package com.elrotro.mgarden.book.view;

import com.elrotro.mgarden.utils.ad.ObservableSupport;
import com.elrotro.mgarden.utils.netutils.ClassResult;

import java.util.HashSet;
import java.util.Observer;

public class PaidClassRegistry extends ObservableSupport {

	private static PaidClassRegistry instance;

	private HashSet<String> purchasedIds = new HashSet<String>();
	private HashSet<String> pendingIds = new HashSet<String>();

	/**
	 * Returns the live set, so a caller's changes alter the registry directly.
	 */
	public synchronized HashSet<String> getPurchasedIds() {
		return purchasedIds;
	}

	public synchronized HashSet<String> getPendingIds() {
		return pendingIds;
	}

	private PaidClassRegistry() {
		setChanged();
	}

	public static PaidClassRegistry getInstance() {
		synchronized (PaidClassRegistry.class) {
			if (instance == null) {
				instance = new PaidClassRegistry();
			}
		}

		return instance;
	}

	/**
	 * Merging before notifying lets observers see the pending purchases.
	 */
	@Override
	public synchronized void notifyObservers() {
		flushPending();
		setChanged();
		super.notifyObservers();
	}

	public void flushPending() {
		try {
			if (pendingIds == null || pendingIds.size() == 0) {
				return;
			}
			if (purchasedIds == null) {
				purchasedIds = new HashSet<String>();
			}
			purchasedIds.addAll(pendingIds);
			pendingIds.clear();
		} catch (Exception e) {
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

	/**
	 * Clears the purchased ids too, but leaves pending ids in place.
	 */
	@Override
	public synchronized void deleteObservers() {
		super.deleteObservers();

		if (purchasedIds != null) {
			purchasedIds.clear();
		}
	}

	public static void applyPaidStatus(ClassResult.ClassInfo classInfo, String classId) {
		if (classInfo == null) {
			return;
		}

		// A null id becomes "null" and then "NULL"; stored ids must be upper-case, so "ab12"
		// matches only "AB12".
		if (getInstance().getPurchasedIds().contains((classId + "").toUpperCase())) {
			classInfo.setIs_pay(1);
		}
	}

	public static void applyPaidStatusToVideo(ClassResult.VideoInfo videoInfo, String classId) {
		if (videoInfo == null) {
			return;
		}

		if (getInstance().getPurchasedIds().contains((classId + "").toUpperCase())) {
			videoInfo.setIs_pay(1);
		}
	}

}
