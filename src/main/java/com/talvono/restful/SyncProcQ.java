/*
 * Waits until every registered request listener has reported back, then sends one combined result
 * to a single observer. Callers add targets and hand out the shared callback, and each task
 * reports its success or error under its own listener as source. The observer is set with
 * startToObserveResult. Each report is stored in a completion map keyed by source and then runs
 * checkFinalResult, which fires once the number of distinct reporters equals the number of
 * targets. After notifying, both collections are cleared so the queue can be filled again, while
 * the observer stays set.
 */
package com.talvono.restful;

import com.talvono.logutil.D2Log;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SyncProcQ {

    private static final String TAG = SyncProcQ.class.getSimpleName();
    private static boolean debugging = false;

    // Control Parameters
    private String mName;

    // Completion targets
    private Set<ResponseListener> mSyncProcTargetSet;
    /**
     * Holds the latest Response or RestfulError for each source; a second report from the same
     * source overwrites the first, so that source still counts only once.
     */
    private HashMap<ResponseListener, Object> mSyncTasksCompletionMap;

    // Final Result Callback
    private ResponseListener finalResultCallback;

    /**
     * One instance is shared by all tasks in the queue, so each task must pass its own listener as
     * source, since completion is counted per distinct source.
     */
    public SyncProcQCallBackListener callback;

    public SyncProcQ(String name) {
        mName = name;
        mSyncProcTargetSet = new HashSet<ResponseListener>();
        mSyncTasksCompletionMap = new HashMap<ResponseListener, Object>();

        callback = new SyncProcQCallBackListener() {
            @Override
            public void onResponse(ResponseListener source, Response response) {
                mSyncTasksCompletionMap.put(source, response);
                if (debugging) {
                    D2Log.d(TAG, mName + " onResponse complete sync size: " + mSyncTasksCompletionMap.keySet().size() + " target:" + mSyncProcTargetSet.size());
                }
                checkFinalResult();
            }

            @Override
            public void onError(ResponseListener source, RestfulError e) {
                if (debugging) {
                    D2Log.d(TAG, mName + " onError complete sync size" + mSyncTasksCompletionMap.keySet().size()+" target:" + mSyncProcTargetSet.size());
                }
                mSyncTasksCompletionMap.put(source, e);
                checkFinalResult();
            }
        };
    }

    public int size() {
        return mSyncProcTargetSet.size();
    }

    public void reset() {
        mSyncProcTargetSet.clear();
        mSyncTasksCompletionMap.clear();
        finalResultCallback = null;
    }

    public void add(ResponseListener responseListener) {
        mSyncProcTargetSet.add(responseListener);
        if (debugging) {
            D2Log.d(TAG, mName + "add sync size:" + mSyncProcTargetSet.size());
        }
    }

    /**
     * Matches by identity and only drops the target; any result already stored for that listener
     * stays in the completion map.
     */
    public void remove(ResponseListener responseListener) {
        for (Iterator<ResponseListener> iter = mSyncProcTargetSet.iterator(); iter.hasNext(); ) {
            ResponseListener d = iter.next();
            if (d == responseListener) {
                iter.remove();
            }
        }
    }

    /**
     * Only records the observer; results that arrived earlier are not checked until the next
     * report or a direct checkFinalResult call.
     */
    public void startToObserveResult(ResponseListener responseListener) {
        finalResultCallback = responseListener;
    }

    public void checkFinalResult() {
        if (finalResultCallback == null)
            return;

        if(debugging) {
            D2Log.d(TAG, mName + " target size: " + mSyncProcTargetSet.size() + " completed size:" + mSyncTasksCompletionMap.keySet().size());
        }

        // Compares counts, not membership. Example: with targets A and B, A answers and the sizes
        // are 1 and 2, so nothing happens; B then fails, the sizes are 2 and 2, the loop finds B's
        // RestfulError and onError receives it. With no targets and no results, 0 equals 0 and
        // onResponse(null) fires at once.
        if (mSyncProcTargetSet.size() == mSyncTasksCompletionMap.keySet().size()) {
            if (debugging) {
                D2Log.d(TAG, mName + " .......Completed");
            }
            boolean isPassed = true;
            Object result = new Object();
            // Stops at the first error in the set's iteration order, so when several tasks fail
            // only one error is reported.
            for (Iterator<ResponseListener> iter = mSyncProcTargetSet.iterator(); iter.hasNext(); ) {
                ResponseListener listener = iter.next();
                result = mSyncTasksCompletionMap.get(listener);
                if (result instanceof RestfulError) {
                    isPassed = false;
                    break;
                }
            }

            if (finalResultCallback != null) {
                if (isPassed) {
                    // Success passes null; the individual responses are not forwarded.
                    finalResultCallback.onResponse(null);
                } else {
                    finalResultCallback.onError((RestfulError) result);
                }
            }

            // Clearing brings both counts back to zero so later reports start a fresh round; the
            // observer is kept for that round.
            mSyncProcTargetSet.clear();
            mSyncTasksCompletionMap.clear();
        }
    }

}
