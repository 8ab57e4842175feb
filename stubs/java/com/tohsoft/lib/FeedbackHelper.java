/*
 * Stand-in for the maker's FeedbackHelper library, which no registry serves: opens a mail to the
 * given address with the subject and the hint as text.
 */
package com.tohsoft.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeedbackHelper {
    private FeedbackHelper() {
    }

    public static void sendFeedback(Context context, String email, String subject, String hint) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, hint);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
