/*
 * Parses a presence fragment with tagged show and status elements, such as
 * <show>away</show><status>...</status>, into a numeric state, a status text and a disconnection
 * method, kept with the address it belongs to. The constructor runs translateState, then
 * translateStatus on the text, then translateDisconnectionMethod. When the status text is empty it
 * uses the label from translateStatus(int) instead. constructPresence turns the stored state and
 * status back into the same tagged form. The four fields also travel across processes as a
 * Parcelable, written and read in one fixed order.
 */
package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.logutil.D2Log;

public final class PresenceInfo implements Parcelable {
    private static final String TAG = PresenceInfo.class.getSimpleName();

    /**
     * Numeric presence states held in mState; translateState yields them from presence text, and
     * both constructPresence and translateStatus(int) switch on them.
     */
    public static final int  PREZ_STATE_UNAVAILABLE = 0;
    public static final int  PREZ_STATE_AVAILABLE   = 1;
    public static final int  PREZ_STATE_DND         = 2;
    public static final int  PREZ_STATE_BUSY        = 3;
    public static final int  PREZ_STATE_AWAY        = 4;
    public static final int  PREZ_STATE_CHAT        = 5;
    public static final int  PREZ_STATE_INVISIBLE   = 6;
    public static final int  PREZ_STATE_REG_INFO    = 7;
    public static final int  PREZ_STATE_ONTHEPHONE  = 8;

    /**
     * Values returned by translateDisconnectionMethod; NONE, the empty string, matches what it
     * returns when no method is found.
     */
    public static final String DISCONNECTION_METHOD_BUSY = "busy";
    public static final String DISCONNECTION_METHOD_BOOTED = "booted";
    public static final String DISCONNECTION_METHOD_DEPARTED = "departed";
    public static final String DISCONNECTION_METHOD_FAILED = "failed";
    public static final String DISCONNECTION_METHOD_NONE = "";

    /**
     * Lower-case tokens that translateState looks for inside the presence text, and that
     * constructPresence writes into the show element.
     */
    private static final String PREZ_STR_UNAVAIL     = "unavailable";
    private static final String PREZ_STR_XA          = "extended away";
    private static final String PREZ_STR_AWAY        = "away";
    private static final String PREZ_STR_AVAIL       = "available";
    private static final String PREZ_STR_BUSY        = "dnd";
    private static final String PREZ_STR_DND         = "dnd";
    private static final String PREZ_STR_CHAT        = "chat";
    private static final String PREZ_STR_INVISIBLE   = "invisible";
    private static final String PREZ_STR_REG_INFO    = "reginfo";
    private static final String PREZ_STR_ONTHEPHONE  = "on the phone";
    private static final String PREZ_STR_NONE        = "";
    /**
     * Status text that makes translateStatus(String) look for a disconnection-method element
     * instead of returning the status itself.
     */
    private static final String PREZ_STR_DISCONNECT  = "disconnected";

    /**
     * Readable labels returned by translateStatus(int); INVISIBLE shares the UNAVAILABLE label, so
     * an invisible user shows as Unavailable.
     */
    private static final String PREZ_STATUS_UNAVAILABLE     = "Unavailable";
    private static final String PREZ_STATUS_AVAILABLE       = "Available";
    private static final String PREZ_STATUS_DND             = "Do Not Disturb";
    private static final String PREZ_STATUS_BUSY            = "Busy";
    private static final String PREZ_STATUS_AWAY            = "Away";
    private static final String PREZ_STATUS_CHAT            = "Chat";
    private static final String PREZ_STATUS_INVISIBLE       = "Unavailable";
    private static final String PREZ_STATUS_ONTHEPHONE      = "On The Phone";

    public static final Parcelable.Creator<PresenceInfo> CREATOR = new Parcelable.Creator<PresenceInfo>() {
        @Override
        public PresenceInfo createFromParcel(final Parcel in) {
            return new PresenceInfo(in);
        }

        @Override
        public PresenceInfo[] newArray(final int size) {
            return new PresenceInfo[size];
        }
    };

    /**
     * Called only from CREATOR; every field comes from readFromParcel.
     */
    private PresenceInfo(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The order here (address, status, state, disconnection method) must match readFromParcel
        // exactly, since a Parcel is read back by position and not by name.
        out.writeString(mCompareAddress);
        out.writeString(mStatus);
        out.writeInt(mState);
        out.writeString(mDisconnectionMethod);
    }

    /**
     * Overwrites all four fields from the parcel in the order writeToParcel wrote them; being
     * public, it can also refill an existing instance.
     */
    public void readFromParcel(final Parcel in) {
        mCompareAddress = in.readString();
        mStatus = in.readString();
        mState  = in.readInt();
        mDisconnectionMethod = in.readString();
    }

    private String mStatus;
    private int    mState;
    /**
     * Address passed to the constructor and returned by getAddress; it plays no part in compareTo.
     */
    private String mCompareAddress;
    private String mDisconnectionMethod;

    /**
     * Presence must not be null, as each translate step calls indexOf on it. For
     * <show>away</show><priority>0</priority><status></status> the state becomes PREZ_STATE_AWAY
     * (4). The status text is empty, so the label Away is used. The disconnection method is empty
     * because none of its keywords appear.
     */
    public PresenceInfo(final String address, final String presence) {
        D2Log.d(TAG, "presence:" + presence);
        mCompareAddress = address;
        mState          = translateState(presence);

        D2Log.d(TAG, "mState:" + mState);
        mStatus = translateStatus(presence);
        D2Log.d(TAG, "mStatus:" + mStatus);
        // Empty status text, from a missing or empty status element, is replaced by the state's
        // label; a state with no label still leaves it empty.
        if (0 == mStatus.length()) {
            mStatus = translateStatus(mState);
        }

        mDisconnectionMethod = translateDisconnectionMethod(presence);
        D2Log.d(TAG, "mDisconnectionMethod:" + mDisconnectionMethod);
    }

    public String getStatus() {
        return mStatus;
    }

    public int getState() {
        return mState;
    }

    public String getDisconnectionMethod() {
        return mDisconnectionMethod;
    }

    /**
     * Any state but PREZ_STATE_UNAVAILABLE counts as online, including invisible, reginfo and on
     * the phone.
     */
    public boolean isOnline() {
        return (PREZ_STATE_UNAVAILABLE != mState);
    }

    /**
     * Compares this presence to the given one.
     * This full comparison includes the presence state as well as the
     * status message for this presence.
     *
     * @param o The presence to compare to
     * @return True if the presences are the same, false if they differ
     */
    public boolean compareTo(final PresenceInfo o) {
        // Address and disconnection method are ignored; status is compared exactly, case included,
        // through String.compareTo.
        return (mState == o.mState) &&
                (mStatus.compareTo(o.mStatus) == 0);
    }

    public String getAddress() {
        return mCompareAddress;
    }

    public static String constructPresence(final String state,
                                           final String status) {

        // State and status are inserted as given and priority is always 0, so state dnd with
        // status Busy yields <show>dnd</show><priority>0</priority><status>Busy</status>.
        String prs = "<show>" + state + "</show><priority>0</priority><status>"
                + status + "</status>";
        return prs;
    }

    public String constructPresence() {
        String status;

        // Maps the state back to its show token; DND and BUSY both become dnd, while UNAVAILABLE,
        // REG_INFO and any other value fall to the empty token.
        switch (mState) {

            case PREZ_STATE_AWAY:
                status = PREZ_STR_AWAY;
                break;

            case PREZ_STATE_AVAILABLE:
                status = PREZ_STR_AVAIL;
                break;

            case PREZ_STATE_INVISIBLE:
                status = PREZ_STR_INVISIBLE;
                break;

            case PREZ_STATE_DND:
            case PREZ_STATE_BUSY:
                status = PREZ_STR_DND;
                break;

            case PREZ_STATE_CHAT:
                status = PREZ_STR_CHAT;
                break;

            case PREZ_STATE_ONTHEPHONE:
                status = PREZ_STR_ONTHEPHONE;
                break;

            default:
                status = PREZ_STR_NONE;
                break;
        }

        // The status element carries mStatus, which may be a label filled in by the constructor
        // rather than text from the original presence.
        return constructPresence(status, mStatus);
    }

    /**
     * Returns a readable label for a state, or an empty string for PREZ_STATE_REG_INFO and any
     * value outside the listed cases.
     */
    public static String translateStatus(final int state) {

        switch (state) {
        case PREZ_STATE_UNAVAILABLE:
            return PREZ_STATUS_UNAVAILABLE;

        case PREZ_STATE_INVISIBLE:
            return PREZ_STATUS_INVISIBLE;

        case PREZ_STATE_AWAY:
            return PREZ_STATUS_AWAY;

        case PREZ_STATE_AVAILABLE:
            return PREZ_STATUS_AVAILABLE;

        case PREZ_STATE_DND:
            return PREZ_STATUS_DND;

        case PREZ_STATE_BUSY:
            return PREZ_STATUS_BUSY;

        case PREZ_STATE_CHAT:
            return PREZ_STATUS_CHAT;

        case PREZ_STATE_ONTHEPHONE:
            return PREZ_STATUS_ONTHEPHONE;
        default:
            break;
        }

        return "";
    }

    /**
     * Returns the text between the first <status> and the first </status>, or an empty string when
     * either tag is missing. When that text is exactly disconnected and both disconnection-method
     * tags are present, the text between those tags is returned instead. For
     * <status>disconnected</status><disconnection-method>booted</disconnection-method> the result
     * is booted.
     */
    public static String translateStatus(final String presence) {
        int    startIdx = 0;
        final String  probe = "<status>";
        startIdx = presence.indexOf(probe);

        if (-1 == startIdx) {
            return "";
        }
        else {
            // Moves past the opening tag so the substring starts at the status text itself.
            startIdx  += probe.length();

            int endIdx = presence.indexOf("</status>");
            if (-1 == endIdx) {
                return "";
            }

            // check for disconnected
            final String status = presence.substring(startIdx, endIdx);
            if (status.equals(PREZ_STR_DISCONNECT)) {
                int i = presence.indexOf("<disconnection-method>");
                if (-1 != i) {
                    final String m = "</disconnection-method>";
                    i = presence.indexOf(m);

                    if (-1 != i) {
                        startIdx = presence.indexOf("<disconnection-method>")
                                   + "<disconnection-method>".length();
                        endIdx = presence.indexOf("</disconnection-method>");
                    }
                }
            }

            return presence.substring(startIdx, endIdx);
        }
    }

    /**
     * Starts at the show element, falling back to the status element and then to the whole string,
     * and scans the lower-cased text from that point to the end for the tokens in a fixed order.
     * The first match wins, so unavailable must be checked before available, which it contains.
     * For <show>Chat</show> the text fails unavailable, available, away, extended away and dnd,
     * then matches chat and yields 5. No match yields PREZ_STATE_UNAVAILABLE.
     */
    public static int translateState(final String presence) {

        int idx = presence.indexOf("<show>");
        if (-1 == idx) {
            idx = presence.indexOf("<status>");
        }
        if (-1 == idx) {
            // Can't get good state out of presence info
            idx = 0;
        }

        final String prezSub = presence.substring(idx);
        final String prezNorm = prezSub.toLowerCase();

        if (-1 != prezNorm.indexOf(PREZ_STR_UNAVAIL)) {
            return PREZ_STATE_UNAVAILABLE;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_AVAIL)) {
            return PREZ_STATE_AVAILABLE;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_AWAY)) {
            return PREZ_STATE_AWAY;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_XA)) {
            return PREZ_STATE_AWAY;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_DND)) {
            return PREZ_STATE_DND;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_DND)) {
            return PREZ_STATE_BUSY;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_CHAT)) {
            return PREZ_STATE_CHAT;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_INVISIBLE)) {
            return PREZ_STATE_INVISIBLE;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_REG_INFO)) {
            return PREZ_STATE_REG_INFO;
        }
        else if (-1 != prezNorm.indexOf(PREZ_STR_ONTHEPHONE)) {
            return PREZ_STATE_ONTHEPHONE;
        }

        return PREZ_STATE_UNAVAILABLE;
    }

    /**
     * Needs both status tags somewhere in the text, then searches the whole presence,
     * case-sensitively, for booted, busy, failed and departed in that order. It returns the first
     * one found, so text containing both busy and failed gives busy; anything else gives an empty
     * string.
     */
    private String translateDisconnectionMethod(final String presence) {
        int i;
        final String  prefix = "<status>";

        i = presence.indexOf(prefix);
        if (-1 == i) {
            return "";
        }

        final String postfix = "</status>";
        i = presence.indexOf(postfix);
        if (-1 == i) {
            return "";
        }

        i = presence.indexOf("booted");
        if (-1 != i) {
            return DISCONNECTION_METHOD_BOOTED;
        }

        i = presence.indexOf(DISCONNECTION_METHOD_BUSY);
        if (-1 != i) {
            return DISCONNECTION_METHOD_BUSY;
        }

        i = presence.indexOf(DISCONNECTION_METHOD_FAILED);
        if (-1 != i) {
            return DISCONNECTION_METHOD_FAILED;
        }

        i = presence.indexOf(DISCONNECTION_METHOD_DEPARTED);
        if (-1 != i) {
            return DISCONNECTION_METHOD_DEPARTED;
        }

        return "";
    }

}
