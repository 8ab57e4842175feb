/*
 * Opens store pages and a share chooser. Each open method first tries a market URI and, if no app
 * handles it, retries the same intent with an https store page; a second failure is swallowed.
 * shareApp builds one targeted ACTION_SEND intent per matching installed app and offers them
 * together in a chooser.
 */
package com.weather.today.forecast.devapp.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class StoreLinks {

    public static void openStoreListing(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=com.weather.today.forecast.devapp"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Reuses the intent and replaces only its data with the web address.
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.today.forecast.devapp"));
                context.startActivity(intent);
            } catch (Exception ee) {

            }
        }

    }


    public static void openMoreApps(Context context) {
        // The stored value is the path after the scheme, appended both to the market prefix and to
        // the web store apps path. An empty value falls back to a built-in developer page path.
        String moreId = SharedPreference.getString(context, "MORE_APPS_INFO", "");
        if (moreId.isEmpty()) {
            moreId = "developer?id=Example+Developer";
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://" + moreId));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + moreId));
                context.startActivity(intent);
            } catch (Exception ee) {

            }
        }

    }


    /**
     * Same as openStoreListing, for the package id with the .pro suffix.
     */
    public static void openProStoreListing(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=com.weather.today.forecast.devapp.pro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.today.forecast.devapp.pro"));
                context.startActivity(intent);
            } catch (Exception ee) {

            }
        }

    }

    public static void shareApp(final Context context) {
        if (context == null) {
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // Each key yields at most one intent, and the keys are matched in this order. The first
        // intent found becomes the chooser's main intent; the rest go in EXTRA_INITIAL_INTENTS.
        String[] shares = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String sh : shares) {
            Intent shareMail = findShareIntent(context, sh);
            if (shareMail != null) {
                targetedShareIntents.add(shareMail);
            }
        }
        // When no key matches an installed app, no chooser is shown.
        if (!targetedShareIntents.isEmpty()) {
            // remove(0) takes the main intent out of the list, so it is not offered twice.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
            try {
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } catch (Exception ee) {

            }
        }

    }

    private static Intent findShareIntent(Context context, String type) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        if (type.equals("gmail")) {
            share.setType("*/*");
        } else {
            share.setType("text/plain");
        }

        // gets the list of intents that can be loaded.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Matching is by substring, so any package or activity name that contains the key
                // anywhere counts.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.weather.today.forecast.devapp");
                    // Setting the package sends the intent straight to that app instead of opening
                    // another chooser.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }

            return share;
        }
        return null;
    }

}
