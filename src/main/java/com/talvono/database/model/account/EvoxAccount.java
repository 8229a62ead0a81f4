/*
 * Holds one account's identity, token and branch details as public mutable fields. The constructor
 * sets only the name, client id, device state and token strings; every other field starts null,
 * false or zero until it is assigned directly.
 */
package com.talvono.database.model.account;

public class EvoxAccount {

    public String accountName;
    public String ouId;
    public String branchId;
    public String userId;
    public String clientId;
    public String deviceState;
    public String accessToken;
    public String refreshToken;
    public String expires_in;
    public boolean branchDbReady;

    public String maxBranch;
    public String hq;
    public String branchName;

    public String branchDirectLine;
    public String role;
    public String subDomain;

    public long tokenTimestamp;
    public String devicePushToken;

    public EvoxAccount(String accountName, String clientId, String deviceState, String accessToken,
                       String refreshToken, String expires_in){
        this.accountName = accountName;
        this.clientId = clientId;
        this.deviceState = deviceState;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires_in = expires_in;
    }

    /**
     * True only when maxBranch parses to an int above zero. For example, "3" gives true, while
     * "0", "-1", null or "abc" give false, either because parseInt throws or because the value
     * fails the check.
     */
    public boolean hasRealBranches() {
        boolean hasIBranches = false;
        try {
            int maxBranchInt = Integer.parseInt(maxBranch);
            if (maxBranchInt > 0) hasIBranches = true;
        } catch (Exception e) {
            hasIBranches = false;
        }
        return hasIBranches;
    }
}
