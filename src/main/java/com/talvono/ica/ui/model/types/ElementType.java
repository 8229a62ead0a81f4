/*
 * Abstract base for element kinds. It assigns each instance a sequential id and a label, and bases
 * ordering, equality and toString on them. It keeps no registry of its own; each subclass keeps
 * one.
 */
package com.talvono.ica.ui.model.types;

/**
 * Base type for call screen and share elements
 */
public abstract class ElementType implements Comparable<ElementType> {
    public final Integer mId;
    private final String mLabel;

    /**
     * One counter is shared by every subclass, so ids are unique across all element kinds rather
     * than within each subclass.
     */
    private static int mNextId = 0;

    protected ElementType(String label) {
        mId = mNextId++;
        mLabel = label;
    }

    @Override
    public int compareTo(ElementType another) {
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ElementType) {
            ElementType another = (ElementType) o;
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

}
