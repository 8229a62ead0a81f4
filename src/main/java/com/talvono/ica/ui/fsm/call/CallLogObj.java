/*
 * Plain record of one call-log entry, filled once through the constructor and read or changed
 * later through its public fields.
 */
package com.talvono.ica.ui.fsm.call;

import com.talvono.contacts.model.ContactCallInfo;

class CallLogObj {
    public CallLogObj(ContactCallInfo callInfo,
               int duration,
               String address,
               int direction,
               String branchId,
               String userId,
               String groupId) {
        this.callInfo = callInfo;
        this.duration = duration;
        this.address = address;
        this.direction = direction;
        this.branchId = branchId;
        this.userId = userId;
        this.groupId = groupId;
    }
    public ContactCallInfo callInfo;
    public int duration;
    public String address;
    /**
     * direction is a raw int. Nothing here checks its range or what its values stand for.
     */
    public int direction;
    public String branchId;
    public String userId;
    public String groupId;
}
