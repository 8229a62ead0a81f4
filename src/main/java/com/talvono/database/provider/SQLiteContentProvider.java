package com.talvono.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * General purpose ContentProvider base class over one SQLite database. Every insert, update and
 * delete runs its *InTransaction method inside a transaction on mDb; applyBatch and bulkInsert run
 * all their operations inside a single transaction, so either all of them are stored or none.
 * The subclass opens mDb and mReadDb in afterOnCreate, which onCreate calls once the database
 * helper exists.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    private SQLiteOpenHelper mOpenHelper;
    /**
     * Volatile because provider calls can come in on different binder threads. It is set during a
     * transaction and cleared by onEndTransaction.
     */
    private volatile boolean mNotifyChange;
    protected SQLiteDatabase mDb;
    protected SQLiteDatabase mReadDb;

    /**
     * Kept per thread, so only the thread running applyBatch skips opening its own transaction.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mOpenHelper = getDatabaseHelper(context);
        return afterOnCreate();
    }

    /**
     * Opens the databases once the helper is made; returns whether the provider can be used.
     */
    public abstract boolean afterOnCreate();

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    /**
     * The equivalent of the {@link #insert} method, but invoked within a transaction.
     */
    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    /**
     * The equivalent of the {@link #update} method, but invoked within a transaction.
     */
    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

    /**
     * The equivalent of the {@link #delete} method, but invoked within a transaction.
     */
    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /**
     * Called once after a transaction in which something changed.
     */
    protected abstract void notifyChange();

    protected SQLiteOpenHelper getDatabaseHelper() {
        return mOpenHelper;
    }

    private boolean applyingBatch() {
        // An unset ThreadLocal returns null, which counts as not in a batch.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // Outside a batch, each call gets its own transaction. Inside applyBatch, the batch's
        // transaction is used and notification waits until the batch ends.
        if (!applyingBatch()) {
            mDb.beginTransaction();
            try {
                result = insertInTransaction(uri, values);
                if (result != null) {
                    mNotifyChange = true;
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            // Runs after endTransaction, so observers that re-query see the committed data.
            onEndTransaction();
        } else {
            result = insertInTransaction(uri, values);
            if (result != null) {
                mNotifyChange = true;
            }
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array throws here, before any transaction is opened.
        int numValues = values.length;
        mDb.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                Uri result = insertInTransaction(uri, values[i]);
                if (result != null) {
                    mNotifyChange = true;
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        onEndTransaction();
        // Returns the array length even when some insertInTransaction calls returned null.
        return numValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        if (!applyingBatch()) {
            mDb.beginTransaction();
            try {
                count = updateInTransaction(uri, values, selection, selectionArgs);
                // Only a changed row sets the flag. Zero rows leaves it as it was.
                if (count > 0) {
                    mNotifyChange = true;
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            onEndTransaction();
        } else {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            if (count > 0) {
                mNotifyChange = true;
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        if (!applyingBatch()) {
            mDb.beginTransaction();
            try {
                count = deleteInTransaction(uri, selection, selectionArgs);
                if (count > 0) {
                    mNotifyChange = true;
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            onEndTransaction();
        } else {
            count = deleteInTransaction(uri, selection, selectionArgs);
            if (count > 0) {
                mNotifyChange = true;
            }
        }
        return count;
    }

    /**
     * Applies every operation in one transaction; a failing operation rolls back the whole batch
     * and its exception reaches the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDb.beginTransaction();
        try {
            // Set after beginTransaction, so the insert, update and delete calls made by
            // operation.apply join this transaction instead of opening their own.
            mApplyingBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                final ContentProviderOperation operation = operations.get(i);
                // Receives the results so far, so an operation can refer back to an earlier one's
                // result.
                results[i] = operation.apply(this, results, i);
            }
            mDb.setTransactionSuccessful();
            return results;
        } finally {
            mApplyingBatch.set(false);
            mDb.endTransaction();
            // Also runs when an operation threw. A flag set before the failure still leads to one
            // notifyChange.
            onEndTransaction();
        }
    }

    protected void onEndTransaction() {
        if (mNotifyChange) {
            // Cleared first, so a single notifyChange covers every change made in the transaction.
            mNotifyChange = false;
            notifyChange();
        }
    }
}
