package com.talvono.ooisi;

/**
 * Interface to define the wrapping of an ISI transaction used to perform an
 * operation on the isi stack
 */
public interface IsiTrans {
    /** Presence transaction type */
    int TRANS_TYPE_PRESENCE = 0;
    /** Instant Message transaction type */
    int TRANS_TYPE_IM = 1;
    /** Presence List transaction type */
    int TRANS_TYPE_CONTACTS = 2;
    /** Call Forward transaction type */
    int TRANS_TYPE_FORWARD = 3;
    /** MWI transaction type */
    int TRANS_TYPE_MWI = 4;
    /** File transaction type */
    int TRANS_TYPE_FILE = 5;
    /** Synchronous Alert transaction type */
    int TRANS_TYPE_SYNC_ALERT = 6;
    /** Account Setting transaction type */
    int TRANS_TYPE_ACCT_SETTING = 7;
    /** MCN transaction type */
    int TRANS_TYPE_MCN = 8;
    /** IMDN transaction type */
    int TRANS_TYPE_IMDN = 9;
    /** Get Service Attribute transaction type */
    int TRANS_TYPE_GET_SERVICE_ATTRIB = 10;
    /** DTMF transaction type */
    int TRANS_TYPE_DTMF = 11;
    
    /** Type of the transaction */
    public int getType();
    
    /** action of the transaction */
    public int getAction();
    
    /** Describe the action */
    public String getActionDesc();
    
    /** The network address */
    public String getNetworkAddress();
    
    /** The ISI Service handling the operation */
    public IsiService getIsiService();
    
    /** Result description */
    public String getResultDescription();
}
