/*
 * Builds a transaction on the activity's support fragment manager that adds a fragment to a
 * container, or replaces what is there, under a tag; it optionally records the transaction on the
 * back stack and then commits it.
 */
package com.drateno.chat.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    /**
     * Adds the fragment over what the container shows.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, String tag, int containerId,
                                    boolean addToBackStack, String backStackName) {
        // add leaves the fragments already in the container alive and drawn beneath the new one,
        // while replace removes them first.
        commit(activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag), addToBackStack, backStackName);
    }

    /**
     * Puts the fragment in place of what the container shows.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, String tag, int containerId,
                                       boolean addToBackStack, String backStackName) {
        commit(activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag), addToBackStack, backStackName);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, String backStackName) {
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        // commit schedules the transaction to run later on the main thread, and it throws if the
        // activity has already saved its state.
        transaction.commit();
    }
}
