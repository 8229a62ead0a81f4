package com.talvono.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builders of intents handled by this app.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * An intent that opens this app's dialer with the number of telUri filled in. It is kept
     * inside this app's package, and gets a new task when started from a context that is not an
     * activity.
     */
    public static Intent makeDialIntent(String action, Context context, Uri telUri) {
        Intent intent = new Intent(action, telUri);
        // Only activities of this app can resolve the intent, so another dialer never receives it.
        intent.setPackage(context.getPackageName());
        // Starting an activity from a non-activity context without NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
