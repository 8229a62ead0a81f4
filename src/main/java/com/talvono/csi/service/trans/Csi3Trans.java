/*
 * Holds the state of one call transaction: its string id, its type (CALL is the only type defined)
 * and a Call record. The Call record carries the peer address, ISI call ids, media flags and
 * quality tracking. The constructor reads the service id from the account's IsiService, so acct
 * and its service must be non-null. TransactionManager indexes these objects by id, address and
 * ISI id.
 */
package com.talvono.csi.service.trans;

import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.shared.model.CsiCallStatistics;

public class Csi3Trans {
    public class Csi3TransType {
        public static final int CALL = 1;
    }

    public int type = Csi3TransType.CALL;
    public String id;

    public Call call;
    public Csi3Trans(CsiAcct acct, String address, boolean isVideo) {
        call = new Call(address, isVideo);
        call.serviceId = acct.getIsiService().getServiceId();
    }

    /**
     * Call is an inner non-static class, so each Call is tied to its enclosing Csi3Trans instance.
     */
    public class Call {
        public String address;
        public int isiId;
        public int fgIsiId;
        public int bgIsiId;
        public String pAssertedID;
        public boolean video;
        public boolean conference;
        public boolean voipPush;
        public int serviceId;
        public boolean qualityBad;
        public int qualityCheckCnt;
        public boolean needRecover;
        public CsiCallStatistics callStat;
        public boolean monitorCallStat; // whether to monitor call stat?
        public boolean notifyCallStat; // notify call stat to client?
        public String uuid;
        public boolean consultative;

        public Call(String address, boolean isVideo) {
            this.address = address;
            this.video = isVideo;
        }

        /**
         * Returns true only when the bad/good state flips. A quality of 1 marks the call bad at
         * once and resets the counter. While the call is bad, each consecutive 3 increments
         * qualityCheckCnt, and any other value resets it. For example, after a 1, four 3s give a
         * count of 4 and return false; a fifth 3 makes the count 5, clears the flag and returns
         * true.
         */
        public boolean qualityChanged(int quality) {
            // 1: quality bad
            if (quality == 1) {
                boolean changed = (!qualityBad);
                qualityBad = true;
                qualityCheckCnt = 0;
                return changed;
            }

            if (!qualityBad) {
                return false;
            }

            // 3: quality good
            if (quality == 3) {
                qualityCheckCnt++;
                if (qualityCheckCnt > 4) {
                    qualityBad = false;
                    qualityCheckCnt = 0;
                    return true;
                }
            } else {
                qualityCheckCnt = 0;
            }
            return false;
        }
    }

}
