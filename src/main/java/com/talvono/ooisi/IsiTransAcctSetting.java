package com.talvono.ooisi;

/**
 * Interface to define the wrapping of an ISI transaction used to perform an
 * operation on the isi stack
 */
public interface IsiTransAcctSetting extends IsiTrans {

    /** Actions for Account Setting */
    public static final int ACCT_SETTING_ACTION_INBOUND = 0;

    /**
     * Type of account setting description
     */
    public int getType();

    /**
     * Account setting value
     */
    public int getValue();
    
    /**
     * Account setting argument, string type is used just in case
     * we need to send a comma separted argument list
     */
    public String getArgument();

}
