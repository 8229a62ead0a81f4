/*
 * Defines a fixed set of audio route constants as a type-safe enum. The private constructor gives
 * each constant the next integer id in declaration order and registers it in a shared
 * id-to-instance map. Ordering and equality both work from that id.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

public final class AudioRouteType implements Comparable<AudioRouteType> {
    public final int mId;
    private final String mLabel;

    /**
     * The counter and map sit above the constants because static fields initialize in textual
     * order; if the map were declared below them, it would still be null when the constructors
     * call put.
     */
    private static int mNextId = 0;
    public static Map<Integer, AudioRouteType> mNotificationTypes = new HashMap<>();

    /* Audio Route Types */
    public static final AudioRouteType AUDIO_ROUTE_BLUETOOTH = new AudioRouteType("Audio Route BT");
    public static final AudioRouteType AUDIO_ROUTE_SPEAKER = new AudioRouteType("Audio Route Speaker");
    public static final AudioRouteType AUDIO_ROUTE_HANDSET = new AudioRouteType("Audio Route Handset");
    public static final AudioRouteType AUDIO_ROUTE_HEADSET = new AudioRouteType("Audio Route Headset");

    private AudioRouteType(String label) {
        mId = mNextId++;
        mLabel = label;

        mNotificationTypes.put(mId, this);
    }

    @Override
    public int compareTo(AudioRouteType another) {
        // Ids run 0 to 3 in declaration order, so comparing AUDIO_ROUTE_SPEAKER with
        // AUDIO_ROUTE_HEADSET gives 1 - 3 = -2.
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioRouteType) {
            AudioRouteType another = (AudioRouteType) o;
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
