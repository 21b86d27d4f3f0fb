/*
 * Walks the sign-in path by touch and checks each dialog's layout before touching it. The test
 * method reaches the login screen, clicks its login actor, then passes every dialog through
 * shown(), which walks the view tree with faults(). For each touchable control, faults() asks
 * target() which view a touch at the control's visible centre would reach, and within() says
 * whether that view is the control or inside it. touch() then sends a real down and up through the
 * decor view, so a covered control would not get the touch.
 */
package com.elrotro.mgarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.widget.AgreementDialog2;
import com.elrotro.mgarden.widget.LoginDialog2;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The way in from the start on a phone of 360 by 740 dp, by touch: each control shown has a size, lies on the screen and takes a touch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void signInFromTheLoginScreenByTouch() throws Exception {
        GameRun game = GameRun.start();
        LoginScreen screen = game.until(LoginScreen.class, 80);
        assertNotNull(screen);
        game.pause();
        // The field is read by reflection, and setAccessible lets the read work whatever the
        // field's access modifier.
        Field login = LoginScreen.class.getDeclaredField("loginButton");
        login.setAccessible(true);
        GameRun.click((Actor) login.get(screen));

        // Each dialog goes through shown() before any of its controls is touched, so a faulty
        // layout fails the test with the dialog's name, not with a later touch that missed.
        touch(shown(AgreementDialog2.class), R.id.OkButton);
        LoginDialog2 phone = shown(LoginDialog2.class);
        ((EditText) phone.findViewById(R.id.mt_phone_edit_text)).setText("13800000000");
        touch(phone, R.id.mt_send_vc_button);
        touch(phone, R.id.mt_p_checkbox);
        // The check proves the touch reached the checkbox itself, not a view lying over it.
        assertTrue(((CheckBox) phone.findViewById(R.id.mt_p_checkbox)).isChecked());
        ((EditText) phone.findViewById(R.id.mt_vc_edit_text)).setText("1234");
        Ui.await(() -> UserInfo.get() != null && "1001".equals(UserInfo.get().getUid()));
    }

    /** Waits for the dialog, then finds each control that it shows with no size, off the screen or under another. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // The latest dialog must be of the asked type and showing, so a dialog still open from the
        // step before does not end the wait.
        Ui.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        T dialog = type.cast(ShadowDialog.getLatestDialog());
        View root = dialog.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        faults(root, root, false, faults);
        // The dialog's class name is the failure message, and an empty list prints as "[]", so any
        // fault makes the failure show every line found.
        assertEquals(type.getSimpleName(), "[]", faults.toString());
        return dialog;
    }

    private static void faults(View root, View view, boolean scrolled, List<String> faults) {
        // A view that is not VISIBLE is skipped with all its children, so controls inside a hidden
        // group are never checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable views and TextViews holding text are checked; plain containers and empty
        // text are not faults but are still walked below.
        if (view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            Rect seen = new Rect();
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            // Only a positive id is looked up as a resource name; a view without one is named by
            // its class alone.
            String name = view.getClass().getSimpleName() + (view.getId() > 0 ? " " + root.getResources().getResourceEntryName(view.getId()) : "");
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!scrolled && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > width || at[1] + view.getHeight() > height)) {
                faults.add(name + " is off the screen");
            } else if (view.isClickable() && view.getGlobalVisibleRect(seen) && !within(view, target(root, seen.centerX(), seen.centerY()))) {
                faults.add(name + " is under another view");
            }
        }
        if (view instanceof ViewGroup) {
            // Once any ancestor scrolls, the flag stays true for every view below it.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                faults(root, ((ViewGroup) view).getChildAt(i), scrolls, faults);
            }
        }
    }

    /** The view that a touch at the point of the window goes to, as Android hands it down: the top child first, the deepest that takes it. */
    private static View target(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive, so x equal to the left plus the width misses
        // the view.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from the last one down because later children are drawn over
            // earlier ones.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = target(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that takes no click returns null even when the point is inside it, so its parent
        // goes on to try the siblings beneath it.
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View target) {
        // The walk climbs parents until it reaches one that is not a View. A null target is not a
        // View, so it gives false.
        for (Object v = target; v instanceof View; v = ((View) v).getParent()) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /** A finger down and up on the middle of the control, through the dialog's window. */
    private static void touch(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a button at (40, 200) in the window that is 300 by 96 px is touched at
        // (190, 248).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, so the up closes the gesture the down began.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            dialog.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        Ui.idle();
    }
}
