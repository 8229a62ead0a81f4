/*
 * Stores string preferences as rows of a content provider at PreferencesData.CONTENT_URI, keyed by
 * the module_name and key columns, and reports changes to listeners. savePreference runs a count
 * query first and then calls either update or insert. registerChangeListener records each
 * listener's module name and its thread's Handler in a weak map. The first registration starts a
 * background HandlerThread, which registers one content observer on the URI, and removing the last
 * listener unregisters it and quits the thread. When the provider notifies, the observer reads the
 * module name and key from the URI path and calls every listener registered for that module.
 */
package com.talvono.shared.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.talvono.database.model.AppPreferencesContract.PreferencesData;
import com.talvono.logutil.D2Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class PreferencesStorage {
    /**
     * Tag for the error logged when a notified URI path is too short.
     */
    private static String TAG = PreferencesStorage.class.getSimpleName();

    /**
     * Shared by all callers and changed only inside the synchronized static methods or on the
     * observer thread; the volatile flag is written on the observer thread and read by the thread
     * waiting in registerChangeListener.
     */
    private static StorageContentObserver mStorageContentObserver;
    private static HandlerThread mObserverThread;
    private static volatile boolean mRegisterDone = false;

    /**
     * A listener's module filter and the Handler it is called on; the handler is null when the
     * registering thread had no Looper, and the callback then runs directly on the observer
     * thread.
     */
    static class ListenerData {
        String moduleName;
        Handler handler;

        ListenerData(String moduleName, Handler handler) {
            this.moduleName = moduleName;
            this.handler = handler;
        }
    }

    /**
     * Listeners are weak keys, so an entry can vanish once its listener is collected, and size()
     * in unregisterChangeListener counts only the entries still present.
     */
    private static WeakHashMap<OnAppPreferenceChangeListener, ListenerData> mListeners = new WeakHashMap<>();

    private PreferencesStorage() {}

    /**
     * Sets created to the current time in milliseconds; succeeds when the provider returns a
     * non-null row URI.
     */
    private static boolean insertPreference(Context context, String moduleName, String key, String value) {
        ContentValues  values = new ContentValues();
        values.put("module_name", moduleName);
        values.put("key", key);
        values.put("value", value);
        values.put("created", System.currentTimeMillis());

        return (context.getContentResolver().insert(PreferencesData.CONTENT_URI, values) != null);
    }

    /**
     * Changes only the value column, so created keeps its insert time; true when at least one row
     * matched.
     */
    private static boolean updatePreference(Context context, String moduleName, String key, String value) {
        String where = "module_name =? AND key =? ";
        String[] selectArgs = {moduleName, key};

        ContentValues  values = new ContentValues();
        values.put("value", value);

        return context.getContentResolver().update(PreferencesData.CONTENT_URI, values, where, selectArgs) > 0;
    }

    /**
     * Asks for count(*) rather than rows, so one row or several both give true, and a null cursor
     * gives false.
     */
    protected static boolean isPreferenceExist(Context context, String moduleName, String key) {
        String[] PROJECTION = {"count(*) AS count"};
        String where = "module_name =? AND key =? ";
        String[] selectArgs = {moduleName, key};
        Cursor cur = context.getContentResolver().query(PreferencesData.CONTENT_URI, PROJECTION, where, selectArgs, null);
        if (cur != null ) {
            if (cur.moveToFirst() && cur.getInt(0) > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
            }
        }

        return false;
    }

    /**
     * Reads the first matching row only; null is returned for no row, a null cursor, or a stored
     * null value alike.
     */
    protected static String getPreference(Context context, String moduleName, String key) {
        String[] PROJECTION = {"value"};
        String where = "module_name =? AND key =? ";
        String[] selectArgs = {moduleName, key};
        Cursor cur = context.getContentResolver().query(PreferencesData.CONTENT_URI, PROJECTION, where, selectArgs, null);
        String value = null;

        if (cur != null ) {
            if (cur.moveToFirst()) {
                value = cur.getString(cur.getColumnIndex("value"));
            }
            cur.close();
        }

        return value;
    }

    /**
     * Takes two provider calls, and the result is whatever the chosen write reports.
     */
    protected static boolean savePreference(Context context, String moduleName, String key, String value) {
        if (isPreferenceExist(context, moduleName, key)) {
            return updatePreference(context, moduleName, key, value);
        } else {
            return insertPreference(context, moduleName, key, value);
        }
    }

    /**
     * Removes every row matching module and key; false when nothing was deleted.
     */
    protected static boolean removePreference(Context context, String moduleName, String key) {
        String where = "module_name =? AND key =? ";
        String[] selectArgs = {moduleName, key};

        return context.getContentResolver().delete(PreferencesData.CONTENT_URI, where, selectArgs) > 0;
    }

    /**
     * Returns null, not an empty map, when the module has no rows; if a key appears twice the
     * later row's value wins.
     */
    protected static Map<String, String> getAllPreferences(Context context, String moduleName) {
        String[] PROJECTION = {"key", "value"};
        String where = "module_name =? ";
        String[] selectArgs = {moduleName};
        Cursor cur = context.getContentResolver().query(PreferencesData.CONTENT_URI, PROJECTION, where, selectArgs, null);
        Map<String, String> retMap = null;

        if (cur != null ) {
            if (cur.moveToFirst()) {
                retMap = new HashMap<>();
                do {
                    String key = cur.getString(cur.getColumnIndex("key"));
                    String value = cur.getString(cur.getColumnIndex("value"));
                    retMap.put(key, value);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        return retMap;
    }

    /**
     * The Handler is taken from the caller's Looper so callbacks return to that thread;
     * registering the same listener again replaces its module and handler.
     */
    protected static synchronized void registerChangeListener(final OnAppPreferenceChangeListener listener, final Context context, String moduleName){
        Looper threadLooper = Looper.myLooper();
        Handler handler = threadLooper != null? new Handler(threadLooper) : null;
        ListenerData data = new ListenerData(moduleName, handler);
        mListeners.put(listener, data);

        if(mObserverThread == null){
            // Cleared before start so the wait below ends only after this new thread has
            // registered its observer.
            mRegisterDone = false;
            mObserverThread = new HandlerThread("observer"){
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    // The observer's Handler uses the observer thread's Looper, so onChange runs
                    // on that thread and not on the caller's.
                    mStorageContentObserver = new StorageContentObserver(new Handler(getLooper()), context);
                    context.getContentResolver().registerContentObserver(PreferencesData.CONTENT_URI, true, mStorageContentObserver);
                    mRegisterDone = true;
                }
            };
            mObserverThread.start();
            // wait until the observer thread has registered the content observer
            while(!mRegisterDone){
            }
            mRegisterDone = false;
        }
    }

    protected static synchronized void unregisterChangeListener(final OnAppPreferenceChangeListener listener, final Context context){
        mListeners.remove(listener);

        // Teardown happens only when no listeners remain and the thread exists.
        if(mListeners.size() == 0 && mObserverThread != null){
            context.getContentResolver().unregisterContentObserver(mStorageContentObserver);
            mStorageContentObserver = null;
            mObserverThread.quit();
            mObserverThread = null;
        }
    }

    static
    final class StorageContentObserver extends ContentObserver {
        private Context mContext;
        public StorageContentObserver(Handler handler, Context context) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the older callback through the URI version, whose null URI falls back to
            // CONTENT_URI.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            Uri contentUri = uri != null ? uri: PreferencesData.CONTENT_URI;
            // Segment 1 must be the module name and segment 2 the key, e.g. segments [prefix,
            // "mod", "theme"] give size 3, module "mod" and key "theme"; two or fewer segments are
            // only logged.
            List<String> features = contentUri.getPathSegments();
            if(features.size() > 2){
                Set<Map.Entry<OnAppPreferenceChangeListener, ListenerData>> set;
                synchronized (PreferencesStorage.class) {
                    // Copies the entries under the class lock so registrations during dispatch
                    // don't alter the set being iterated.
                    set = new HashSet<>(mListeners.entrySet());
                }
                for(Map.Entry<OnAppPreferenceChangeListener, ListenerData> entry: set){
                    final OnAppPreferenceChangeListener listener = entry.getKey();
                    final ListenerData data = entry.getValue();
                    if(data.moduleName.equals(features.get(1))) {
                        // Built once per matching listener and captured by the posted Runnable.
                        final AppPreferences appPreferences = new AppPreferences(mContext, data.moduleName);
                        final String key = features.get(2);
                        if(data.handler != null){
                            data.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAppPreferenceChanged(appPreferences, key);
                                }
                            });
                        } else {
                            listener.onAppPreferenceChanged(appPreferences, key);
                        }
                    }
                }
            } else{
                D2Log.e(TAG, "notify path is not expected length");
            }

        }
    }
}
