package com.talvono.ooisi;

/**
 * Interface Definition for Message Waiting Indicator
 */
public interface IsiTransMwi extends IsiTrans {

    /** Action for an Inbound MWI */
    public static final int MWI_ACTION_INBOUND = 0;
    
    /**
     * number of unread messages
     */
    public int getUnread();
    
    /**
     * number of read messages
     */
    public int getRead();
}
