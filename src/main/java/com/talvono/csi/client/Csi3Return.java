package com.talvono.csi.client;

import com.talvono.csi.client.account.Csi3AcctParam;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.sdk.Event.AppReturn;

/**
 * Reply holder. Each of callParam and acctParam is meant for a single kind of request.
 */
public class Csi3Return extends AppReturn {

    public String ret;

    // parameter for call transaction
    public Csi3CallParam callParam;

    // parameter for account status
    public Csi3AcctParam acctParam;
}
