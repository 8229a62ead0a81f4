/*
 * Models the states a calling element can be in, such as enabled, disabled and the on or off
 * variants of each, as singleton constants. Each constant is numbered by a static counter and
 * registered in an id-keyed map. The static lookup method uses that map to turn a raw int back
 * into its constant.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Element state type for calling functions
 */
public final class ElementStateType implements Comparable<ElementStateType> {
    public final Integer mId;
    private final String mLabel;

    private static int mNextId = 0;
    public static Map<Integer, ElementStateType> mElementStateTypes = new HashMap<>();

    /* State Types */
    public static final ElementStateType INVALID = new ElementStateType("Element State Invalid");
    public static final ElementStateType ENABLED = new ElementStateType("Element State ENABLED");
    public static final ElementStateType DISABLED = new ElementStateType("Element State DISABLED");
    public static final ElementStateType ENABLED_ON = new ElementStateType("Element State ENABLED ON");
    public static final ElementStateType ENABLED_OFF = new ElementStateType("Element State ENABLED OFF");
    public static final ElementStateType DISABLED_ON = new ElementStateType("Element State DISABLED ON");
    public static final ElementStateType DISABLED_OFF = new ElementStateType("Element State DISABLED OFF");


    private ElementStateType(String label) {
        mId = mNextId++;
        mLabel = label;

        mElementStateTypes.put(mId, this);
    }

    @Override
    public int compareTo(ElementStateType another) {
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ElementStateType) {
            ElementStateType another = (ElementStateType)o;
            if (mId == another.mId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    @Override
    public String toString() {
        return mLabel;
    }

    /**
     * Looks the int up in the registry. For example, 4 returns ENABLED_OFF, while 7 or any
     * negative value is absent and returns null, so callers must handle null.
     */
    public static ElementStateType getEventType(int value) {
        if (mElementStateTypes.containsKey(value)) {
            return mElementStateTypes.get(value);
        }

        return null;
    }

}
