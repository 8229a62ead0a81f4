/*
 * Starts calls by sending intents through a singleton that is created lazily. Dialing by input
 * sends a video call intent directly, or for voice first looks up contact info for the number and
 * attaches it to the custom call intent. Dialing with a prepared ContactCallInfo sends that custom
 * intent for the callee's number. clear discards the instance, so the next getInstance builds a
 * new one.
 */
package com.talvono.contacts.ui.dialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.logutil.D2Log;

/**
 * The main integration point for dialing in calls
 */
public class DialManager
{
    private static final String TAG = "DialManager";

    private static DialManager sInstance = null;
    private static Object mLock = new Object();

    private static final String SPECIAL_CALL_PATTERN_1 = "[90]1[0-9]{2,3}";

    /**
     * getInstance and clear share mLock, so one cannot run between the other's null check and
     * assignment.
     */
    public static synchronized DialManager getInstance()
    {
        synchronized (mLock) {
            if (sInstance == null) {
                sInstance = new DialManager();
            }
            return sInstance;
        }
    }

    public static void clear()
    {
        synchronized (mLock) {
            if (sInstance != null) {
                sInstance.cleanup();
            }
        }
    }

    private void cleanup()
    {
        D2Log.d(TAG, "Cleanup");

        // Clears only the static reference; callers already holding the old instance can still use
        // it.
        sInstance = null;
    }

    private boolean shouldUseCsCall(String number)
    {
        if (number.matches(SPECIAL_CALL_PATTERN_1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Given the user input, initiate a video or voice call.
     *
     * @param context
     * @param dialInput
     * @param videoDial
     */
    final public void dial(Context context, String dialInput, boolean videoDial)
    {
        D2Log.d(TAG, "dial(Context, String): " + dialInput);

        Intent intent;

        if (videoDial) {
            // The video path skips the contact lookup and sends the raw input as a tel URI.
            intent = new Intent("android.intent.action.CALL_VIDEO", Uri.fromParts("tel", dialInput, null));
            context.startActivity(intent);
        } else {
            // Looks up contact details for the dialed number so they can be attached to the intent
            // below.
            ContactCallInfo callInfo = ContactUtils.findContactInfoForDial(context, dialInput, false, null, false);
            D2Log.d(TAG, "callInfo: " + callInfo);
            intent = new Intent("com.talvono.gc.fairlady1.intent.action.CALL", Uri.fromParts("tel", dialInput, null));
            ContactUtils.populateCallInfo(intent, callInfo);
            context.startActivity(intent);
        }
    }

    /**
     * Given the call info of the callee, initiate a call.
     *
     * @param context
     * @param callInfo
     */
    final public void dial(Context context, ContactCallInfo callInfo)
    {
        D2Log.d(TAG, "dial(Context, callInfo)" + " mCalleeNumber: " + callInfo.mCalleeNumber + " mCalleeBranchId:" + callInfo.mCalleeBranchId + " mCalleeUserId:" + callInfo.mCalleeUserId + " mCalleeGroupId:" + callInfo.mCalleeGroupId);
        Intent intent;
        // callInfo must be non-null or the log line throws.
        intent = new Intent("com.talvono.gc.fairlady1.intent.action.CALL", Uri.fromParts("tel", callInfo.mCalleeNumber, null));
        ContactUtils.populateCallInfo(intent, callInfo);
        context.startActivity(intent);
    }
}
