/*
 * Holds two phone manufacturer name strings as shared constants.
 */
package com.talvono.shared;

public class device {
    public static final String PHONE_MANU_XIAOMI = "Xiaomi";
    public static final String PHONE_MANU_OPPO = "OPPO";
}
