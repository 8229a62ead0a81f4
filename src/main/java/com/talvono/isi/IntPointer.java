/*
 * Mutable int holder, starting at 0, that IsiJniNative methods take wherever an int has to come
 * back to the caller.
 */
package com.talvono.isi;

public class IntPointer {
    private int mIntegerValue = 0;

    final public void set(int value) {
        mIntegerValue = value;
    }

    final public int get() {
        return mIntegerValue;
    }
}
