/*
 * Holds read and unread voicemail counts, filled through MwiBuilder. The builder writes into the
 * single CsiMwi it returns from build, so setters called after build still change that object, and
 * counts never set stay 0.
 */
package com.talvono.csi.service.account;

public class CsiMwi {
    private int mReadCount;
    private int mUnreadCount;

    public int getReadCount() {
        return mReadCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public static final class MwiBuilder {
        private CsiMwi mwi = new CsiMwi();

        public MwiBuilder setReadCount(int n) {
            mwi.mReadCount = n;
            return this;
        }

        public MwiBuilder setUnreadCount(int n) {
            mwi.mUnreadCount = n;
            return this;
        }

        public CsiMwi build() {
            return mwi;
        }

    }
}
