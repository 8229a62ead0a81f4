package com.talvono.ooisi;

/**
 * DTMF Transaction interface
 */
public interface IsiTransDtmf extends IsiTrans {

    /**
     * Action of the transaction
     */
    public static final int DTMF_ACTION_OUTBOUND = 0;
}
