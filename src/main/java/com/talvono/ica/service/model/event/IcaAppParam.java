/*
 * Holds the event payload passed between the app and the Csi layer: call info, identifiers, status
 * and error text, and call flags. Two constructors fill a subset from a Csi3CallParam or a
 * Csi3AcctParam, and every other field keeps its Java default until a caller sets it.
 */
package com.talvono.ica.service.model.event;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.csi.client.account.Csi3AcctParam;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.sdk.Event.AppParam;

public class IcaAppParam extends AppParam {
    public ContactCallInfo callInfo;

    public String attendedTransferActivityId;

    public String accountUid, statusDesc, errorDesc;

    public String eventData, address;
    public boolean video;

    public boolean conference;

    public boolean manual_recording, recording, force_no_recording, my_recording;

    public boolean notifyCallStat;

    public String callId;

    public String groupExtension;
    public String branchGroupExtension;

    public boolean pushCall;
    public boolean bridged;
    public boolean internal;

    public IcaAppParam() {
    }

    /**
     * Copies event description, address, video, id and conference, skipping null strings and false
     * flags; the result matches direct assignment because the fields start null and false. A null
     * callParam throws NullPointerException.
     */
    public IcaAppParam(Csi3CallParam callParam) {
        if (callParam.eventDesc != null) {
            eventData = callParam.eventDesc;
        }
        if (callParam.address != null) {
            address = callParam.address;
        }
        if (callParam.video) {
            video = callParam.video;
        }
        if (callParam.id != null) {
            callId = callParam.id;
        }
        if (callParam.conference) {
            conference = true;
        }
    }

    /**
     * Fills only account uid, status and error text, so the call fields stay null or false.
     */
    public IcaAppParam(Csi3AcctParam acctParam) {
        if (acctParam.accountUid != null) {
            accountUid = acctParam.accountUid;
        }
        if (acctParam.statusDesc != null) {
            statusDesc = acctParam.statusDesc;
        }
        if (acctParam.errorDesc != null) {
            errorDesc = acctParam.errorDesc;
        }
    }
}
