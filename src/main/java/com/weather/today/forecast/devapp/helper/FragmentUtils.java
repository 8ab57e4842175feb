package com.weather.today.forecast.devapp.helper;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.o;

public class FragmentUtils {

    /**
     * tagname is both the fragment's tag and, when backstack is true, the name of its back stack
     * entry. When it is false, clearing runs before the commit.
     */
    public static void replaceFragment(d fragment, boolean backstack,
                                       String tagname, i fragManager, int container) {

        o transaction = fragManager.a();
        transaction.a(container, fragment, tagname);
        if (backstack) {
            transaction.a(tagname);// add to backstack
        } else {
            clearBackStack(fragManager);
        }
        transaction.c();
    }

    /**
     * The existing loop condition is checked again after every pass, and the check below pops with
     * flag 1, which covers any entries left over.
     */
    public static void clearBackStack(i manager) {
        for (int i = 0; i < manager.d(); i++) {
            manager.c();
        }

        if (manager.d() > 0) {
            // pop everything including the bottom entry
            manager.a(null, 1);
        }
    }

}
