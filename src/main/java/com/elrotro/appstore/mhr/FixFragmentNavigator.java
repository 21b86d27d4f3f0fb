/*
 * Navigator that keeps fragments alive between navigations. In place of replacing the container
 * contents, navigate looks up the target fragment by its class-name tag, adds it only the first
 * time, hides every other fragment in the manager and shows the target, so hidden fragments keep
 * their views and state. Back-stack bookkeeping reuses the parent FragmentNavigator's private
 * deque of destination ids, read by reflection. That deque is mirrored by FragmentManager
 * back-stack records whose keys buildBackStackKey makes.
 */
package com.elrotro.appstore.mhr;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Map;

/**
 * The name "fixFragment" is the tag a navigation graph uses for destinations handled by this
 * navigator once it is added to the NavController's navigator provider.
 */
@Navigator.Name("fixFragment")
public class FixFragmentNavigator extends FragmentNavigator {

    private static final String LOG_TAG ="FixFragmentNavigator";

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;

    public FixFragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        super(context, fragmentManager, containerId);
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }


    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public NavDestination navigate(@NonNull FragmentNavigator.Destination destination, @Nullable Bundle args,
                         @Nullable NavOptions navOptions, Navigator.Extras extras) {
        // Committing a transaction after the manager has saved its state would throw, so the call
        // is dropped and null returned, leaving screen and back stack unchanged.
        if (mFragmentManager.isStateSaved()) {
            Log.i(LOG_TAG, "Ignoring navigate() call: FragmentManager has already"
                    + " saved its state");
            return null;
        }
        String className = destination.getClassName();
        // A leading dot marks a name relative to the app package, e.g. ".HomeFragment" with
        // package a.b becomes "a.b.HomeFragment"; the full name also serves as the fragment tag.
        if (className.charAt(0) == '.') {
            className = mContext.getPackageName() + className;
        }
        Fragment frag = mFragmentManager.findFragmentByTag(className);

        // A fragment found by tag is reused with its existing state; only a missing one is created
        // through the parent's instantiateFragment.
        if (frag == null) frag = instantiateFragment(mContext, mFragmentManager, className,args);

        // Arguments are overwritten on every navigation, including for a reused fragment, which
        // sees the new args only if it reads them again.
        frag.setArguments(args);
        final FragmentTransaction ft = mFragmentManager.beginTransaction();

        // -1 here means no animation was set in NavOptions.
        int enterAnim = navOptions != null ? navOptions.getEnterAnim() : -1;
        int exitAnim = navOptions != null ? navOptions.getExitAnim() : -1;
        int popEnterAnim = navOptions != null ? navOptions.getPopEnterAnim() : -1;
        int popExitAnim = navOptions != null ? navOptions.getPopExitAnim() : -1;


        // Animations are applied only if at least one is set, and any still unset becomes 0; e.g.
        // only enter=R.anim.slide gives (slide, 0, 0, 0).
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = enterAnim != -1 ? enterAnim : 0;
            exitAnim = exitAnim != -1 ? exitAnim : 0;
            popEnterAnim = popEnterAnim != -1 ? popEnterAnim : 0;
            popExitAnim = popExitAnim != -1 ? popExitAnim : 0;
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }


        // Every fragment in the manager is hidden, the target included; the later show() on the
        // target wins within the same transaction.
        for (Fragment primaryFragment: mFragmentManager.getFragments()) {
            ft.hide(primaryFragment);
        }

        // Adding only when not yet added keeps a single instance under each tag.
        if (!frag.isAdded()) {
            ft.add(mContainerId, frag, className);
        }


        ft.show(frag);
        ft.setPrimaryNavigationFragment(frag);

        // the parent's private back stack, read by its shrunk field name
        ArrayDeque mBackStack;
        // If the field cannot be read, the method returns null without committing ft, so nothing
        // is shown or hidden.
        try{
            Field field = FragmentNavigator.class.getDeclaredField("mBackStack");
            field.setAccessible(true);
            mBackStack= (ArrayDeque) field.get(this);
        }catch (Exception e){
            e.printStackTrace();
            return null;
    }

        final int destId = destination.getId();
        // An empty deque means the start destination; it is recorded in the deque but gets no
        // FragmentManager back-stack record.
        final boolean initialNavigation = mBackStack.isEmpty();

        // Single-top applies only when the options ask for it and the deque's last id equals the
        // target id; the cast unboxes the Integer stored by mBackStack.add.
        final boolean isSingleTopReplacement = navOptions != null && !initialNavigation
                && navOptions.shouldLaunchSingleTop()
                && (int)mBackStack.peekLast() == destId ;
        boolean isAdded;
        if (initialNavigation) {
            isAdded = true;
        } else if (isSingleTopReplacement) {
            // At size 1 the only entry is the start destination, which has no manager record, so
            // nothing is swapped. Example: with deque [3, 8], single-top to 8 pops record "2-8"
            // and adds a new "2-8".
            if (mBackStack.size() > 1) {
                // If the Fragment to be replaced is on the FragmentManager's
                // back stack, a simple replace() isn't enough so we
                // remove it from the back stack and put our replacement
                // on the back stack in its place
                mFragmentManager.popBackStack(
                        buildBackStackKey(mBackStack.size(), (int) mBackStack.peekLast()),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.addToBackStack(buildBackStackKey(mBackStack.size(), destId));
            }
            // The deque is left as it is, since its top id already equals destId.
            isAdded = false;
        } else {
            // The record index is one past the current deque size, the position destId will take;
            // e.g. deque [3] and target 8 give "2-8".
            ft.addToBackStack(buildBackStackKey(mBackStack.size() + 1, destId));
            isAdded = true;
        }
        // Only FragmentNavigator.Extras carry shared-element pairs; any other Extras type is
        // ignored.
        if (extras instanceof FragmentNavigator.Extras) {
            Map<View, String> sharedElements = ((FragmentNavigator.Extras) extras).getSharedElements();
            for (Map.Entry<View, String> sharedElement : sharedElements.entrySet()) {
                ft.addSharedElement(sharedElement.getKey(), sharedElement.getValue());
            }
        }
        // Reordering lets the manager optimise the hide, add and show operations of this
        // transaction together.
        ft.setReorderingAllowed(true);
        ft.commit();

        // The id is pushed only after commit, and the destination is returned only when a new
        // entry was made; null means the back stack did not grow.
        if (isAdded) {
            mBackStack.add(destId);
            return destination;
        }
        return null;
    }

    /**
     * Keys have the form index-destId, so the key for a given deque position and id can be rebuilt
     * later for popBackStack.
     */
    private String buildBackStackKey(int backStackIndex, int destId) {
        return backStackIndex+"-"+destId;
    }

}
