/*
 * Holds raw bytes set from outside and decodes them as UTF-8 on each get(). A null or empty
 * buffer, or a decoding failure, yields an empty string, never null.
 */
package com.talvono.isi;

import java.io.UnsupportedEncodingException;

public class StringPointer {
    private byte[] mStringBuffer;

    final public void set(byte[] strBuffer) {
        mStringBuffer = strBuffer;
    }

    final public String get() {
        if (mStringBuffer != null && mStringBuffer.length > 0) {
            try {
                return new String(mStringBuffer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }
}
