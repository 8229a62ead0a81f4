/*
 * Holds one account's identifier, its registration and active-network flags, and status and error
 * texts; the no-argument constructor leaves the identifier null.
 */
package com.talvono.csi.client.account;

public class Csi3AcctParam {
    public String accountUid;
    public boolean activeNetwork;
    public boolean registered;
    public String statusDesc;
    public String errorDesc;

    public Csi3AcctParam(String accountUid) {
        this.accountUid = accountUid;
    }

    public  Csi3AcctParam() {
        accountUid = null;
    }
}
