/*
 * Holds the details shown for one pickup-able call: caller name, number, avatar as a string or
 * bitmap, callee name and extension, an activity id and a caller type. Values are filled through
 * the nested Builder and read through getters; only the unmasked caller number also has a public
 * setter.
 */
package com.talvono.ica.pickup;

import android.graphics.Bitmap;

public class PickupData {
    private String mCallerAvatar;
    private Bitmap mCallerAvatarBitmap;
    private String mCallerName;
    private String mCallerNumber;
    private String mUnmaskCallerNumber;
    private String mCalleeName;
    private String mCalleeExtension;
    private String mCallActivityId;
    /**
     * Defaults to 0 when not set; the adapter treats 2 as meaning the avatar string is a file path
     * and 1 as exempting the number from masking.
     */
    private int mCallerType;

    public PickupData() {
    }

    public String getCallerAvatar() {
        return mCallerAvatar;
    }

    public Bitmap getCallerAvatarBitmap() {
        return mCallerAvatarBitmap;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public String getCallerNumber() {
        return mCallerNumber;
    }

    public String getUnmaskCallerNumber() {
        return mUnmaskCallerNumber;
    }

    /**
     * The builder has no setter for this field, so it can be filled only through this method after
     * the object exists.
     */
    public void setUnmaskCallerNumber(final String unmaskCallerNumber) {
        this.mUnmaskCallerNumber = unmaskCallerNumber;
    }

    public String getCalleeName() {
        return mCalleeName;
    }

    public String getCalleeExtension() {
        return mCalleeExtension;
    }

    public String getCallActivityId() {
        return mCallActivityId;
    }

    public int getCallerType() {
        return mCallerType;
    }

    public static class Builder {
        /**
         * Created once per builder; every setter writes straight into this same instance and
         * returns the builder for chaining.
         */
        private PickupData mData;

        public Builder() {
            mData = new PickupData();
        }

        public Builder setCallerAvatar(String avatar) {
            mData.mCallerAvatar = avatar;
            return this;
        }

        public Builder setCallerAvatarBitmap(Bitmap avatarBitmap) {
            mData.mCallerAvatarBitmap = avatarBitmap;
            return this;
        }

        public Builder setCallerName(String callerName) {
            mData.mCallerName = callerName;
            return this;
        }

        public Builder setCallerNumber(String callerNumber) {
            mData.mCallerNumber = callerNumber;
            return this;
        }

        public Builder setCalleeName(String calleeName) {
            mData.mCalleeName = calleeName;
            return this;
        }

        public Builder setCalleeExtension(String calleeExtension) {
            mData.mCalleeExtension = calleeExtension;
            return this;
        }

        public Builder setCallActivityId(String callActivityId) {
            mData.mCallActivityId = callActivityId;
            return this;
        }

        public Builder setCallerType(int callerType) {
            mData.mCallerType = callerType;
            return this;
        }

        /**
         * Returns the instance being filled, not a copy, so repeated build calls give the same
         * object and setters called afterwards still change it.
         */
        public PickupData build() {
            return mData;
        }
    }
}
