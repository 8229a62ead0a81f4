/*
 * Supervisor events as a plain enum that can be sent in an Android Parcel. Each event is written
 * as its ordinal int and read back by indexing values().
 */
package com.talvono.ica.ui.model.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum SupervisorEvent implements Parcelable {
    JOIN,
    JOIN_RESULT,
    TAKEOVER,
    TAKEOVER_RESULT,
    PARTICIPANTS_UPDATE;

    public static final Creator<SupervisorEvent> CREATOR = new Creator<SupervisorEvent>() {
        public SupervisorEvent createFromParcel(final Parcel source) {
            // Decoding depends on the writer and reader sharing the same constant order. For
            // example, 2 decodes to TAKEOVER, and an int outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            return SupervisorEvent.values()[source.readInt()];
        }
        public SupervisorEvent[] newArray(final int size) {
            return new SupervisorEvent[size];
        }
    };
    @Override
    public int describeContents() { return 0; }

    /**
     * Writes only the ordinal, so reordering or inserting constants changes what earlier-written
     * ints decode to.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) { dest.writeInt(ordinal()); }
}
