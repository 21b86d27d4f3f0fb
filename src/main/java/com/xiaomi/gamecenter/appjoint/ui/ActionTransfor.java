/*
 * Links a caller to an SDK screen. startAction gives the action a fresh id, keeps the callback
 * under that id, and starts MiActivity with the class key and the parceled action. When MiActivity
 * finishes or is destroyed it calls finishAction, which removes the callback from the map and
 * passes it the screen's action. Removing on lookup makes each callback fire at most once, even
 * though MiActivity reports twice.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one SDK screen (a {@link MiLayout} named by a class key) in {@link MiActivity} and hands its
 * {@link DataAction} back to the caller's {@link ActionTransferCallback} when the screen finishes.
 */
public class ActionTransfor {
    public static final String EXTRA_ACTION = "miAction";
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final ConcurrentHashMap<Integer, ActionTransferCallback> sCallbacks = new ConcurrentHashMap<>();

    public enum ActionResult {
        NO_ACTION, ACTION_OK, ACTION_CANCEL, ACTION_FAIL
    }

    public interface ActionTransferCallback {
        void onAction(DataAction dataAction);
    }

    public static class DataAction implements Parcelable {
        public String action;
        /**
         * NO_ACTION stays when the screen never sets a result.
         */
        public ActionResult result = ActionResult.NO_ACTION;
        public Bundle bundle = new Bundle();
        /**
         * extras starts as the same Bundle object as bundle, and copyFrom keeps the two pointing
         * at one bundle.
         */
        public Bundle extras = bundle;
        public int actionId;
        public int resultCode;

        public DataAction() {
        }

        public final void copyFrom(DataAction other) {
            if (other == null) {
                return;
            }
            action = other.action;
            result = other.result;
            // The other action's bundle is shared, not copied.
            bundle = other.bundle;
            extras = other.bundle;
            actionId = other.actionId;
            resultCode = other.resultCode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written order is action, result name, bundle, actionId, and the creator must read
            // them in that order.
            dest.writeString(action);
            dest.writeString(result.name());
            dest.writeBundle(bundle);
            dest.writeInt(actionId);
        }

        public static final Parcelable.Creator CREATOR = new DataActionCreator();
    }

    /** Starts the screen for {@code classKey}; {@code callback} gets the finished action (on any thread). */
    public static void startAction(Activity activity, String classKey, DataAction action, ActionTransferCallback callback) {
        // action must be non-null, and its action and actionId are overwritten here. Because the
        // action travels in the intent, the screen works on its own copy, and the callback
        // receives that copy rather than this object.
        action.action = classKey;
        action.actionId = sNextId.getAndIncrement();
        if (callback != null) {
            sCallbacks.put(action.actionId, callback);
        }
        Intent intent = new Intent(activity, MiActivity.class);
        intent.putExtra(MiClassKey.classKey, classKey);
        intent.putExtra(EXTRA_ACTION, action);
        activity.startActivity(intent);
    }

    /** Called by the host when the screen ends. */
    static void finishAction(DataAction action) {
        if (action == null) {
            return;
        }
        ActionTransferCallback callback = sCallbacks.remove(action.actionId);
        if (callback != null) {
            callback.onAction(action);
        }
    }
}
