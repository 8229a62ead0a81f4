/*
 * Sets up an asynchronous query handler over a context's content resolver, keeping the resolver
 * and context as fields beside request-id constants and an is_video key.
 */
package com.talvono.ica.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;

public class CallLogAsync extends AsyncQueryHandler {
    private final ContentResolver mContentResolver;
    private final Context mContext;
    private static final String    TAG = "CallLogAsync";

    // Assign request IDs for DB operations.
    private static final int ADD_CALL_LOG_ENTRY = 1;
    private static final int UPDATE_CALL_LOG_ENTRY = 2;

    public static final String IS_VIDEO = "is_video";

    public CallLogAsync(final Context context) {
        // AsyncQueryHandler is a Handler bound to the constructing thread's Looper, so this must
        // be created on a thread that has one; completion callbacks arrive on it.
        super(context.getContentResolver());
        this.mContentResolver = context.getContentResolver();
        this.mContext = context;
    }

}
