/*
 * Holds one shared negative integer status code.
 */
package com.talvono.shared.constant;

public class StatusConst {

    public static final int TOKEN_MISSING_BRANCH_ID = -400;
}
