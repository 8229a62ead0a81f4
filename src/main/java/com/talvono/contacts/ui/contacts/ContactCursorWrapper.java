/*
 * Wraps a cursor so that getCount reports at most a settable limit, letting a list show only the
 * leading rows of a larger result.
 */
package com.talvono.contacts.ui.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ContactCursorWrapper extends CursorWrapper {
    private int mLimit;

    public ContactCursorWrapper(Cursor cursor) {
        super(cursor);
        // Starts at the full row count, so no rows are hidden until setLimit is called.
        mLimit = cursor.getCount();
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Returns the smaller of the limit and the real count; for example, a limit of 20 on 50 rows
     * gives 20. A closed cursor or any exception gives 0.
     */
    @Override
    public int getCount() {
        if (super.isClosed()) return 0;
        try {
            if (mLimit < super.getCount()) {
                return mLimit;
            } else {
                return super.getCount();
            }
        } catch (Exception e){
            return 0;
        }
    }
}
