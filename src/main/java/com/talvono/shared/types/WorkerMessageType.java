/*
 * Fixed set of worker message kinds held as singleton constants, each given a sequential id at
 * class load; equality compares those ids and toString returns the label.
 */
package com.talvono.shared.types;

public final class WorkerMessageType {

    /**
     * Initialized before the constants, which run in textual order, so EVENT gets id 0 and
     * STOP_THREAD gets id 1.
     */
    private static int mNextId = 0;

	public static final WorkerMessageType EVENT = new WorkerMessageType("Event");
	public static final WorkerMessageType STOP_THREAD = new WorkerMessageType("Stop Thread");


    public final int mId;
    private final String mLabel;

	private WorkerMessageType(String label) {
        mId = mNextId++;
        mLabel = label;
	}

    @Override
    public boolean equals(Object o) {
        if ((o instanceof WorkerMessageType) && (mId == ((WorkerMessageType) o).mId)) {
            return true;
        } else {
            return false;
        }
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
