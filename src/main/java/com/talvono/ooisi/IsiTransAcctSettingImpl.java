/*
 * Carries one account-setting request: the setting, its value and a string argument. The action is
 * fixed to ACCT_SETTING_ACTION_INBOUND and the network address is empty.
 */
package com.talvono.ooisi;

public class IsiTransAcctSettingImpl extends IsiTransImpl implements IsiTransAcctSetting {

    private final int type;
    private final int value;
    private final String argument;
    private final int action;

    public IsiTransAcctSettingImpl(IsiService isiService, int setting, int value, String argument) {
        super(isiService, TRANS_TYPE_ACCT_SETTING, "");

        type = setting;
        this.value = value;
        this.argument = argument;
        action = ACCT_SETTING_ACTION_INBOUND;  // currently there is only 1 option
    }

    /**
     * Returns the setting given to the constructor, overriding the base getter, which would return
     * TRANS_TYPE_ACCT_SETTING.
     */
    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getArgument() {
        return argument;
    }
    
    public int getAction() {
        return action;
    }

    public String getActionDesc() {
        if (action == ACCT_SETTING_ACTION_INBOUND) {
            return "Account Setting";
        } else {
            return "Action unknown";
        }
    }
}
