package com.weather.today.forecast.devapp.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * tagname is both the fragment's tag and, when backstack is true, the name of its back stack
     * entry. When it is false, clearing runs before the commit.
     */
    public static void replaceFragment(Fragment fragment, boolean backstack,
                                       String tagname, FragmentManager fragManager, int container) {

        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(container, fragment, tagname);
        if (backstack) {
            transaction.addToBackStack(tagname);// add to backstack
        } else {
            clearBackStack(fragManager);
        }
        transaction.commit();
    }

    /**
     * The existing loop condition is checked again after every pass, and the check below pops with
     * POP_BACK_STACK_INCLUSIVE, which covers any entries left over.
     */
    public static void clearBackStack(FragmentManager manager) {
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }

        if (manager.getBackStackEntryCount() > 0) {
            // pop everything including the bottom entry
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
