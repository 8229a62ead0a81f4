/*
 * Holds integer constants for account states, provisioning states and IM session start rules, plus
 * a table from each account state to its name. The private constructor keeps the class from being
 * instantiated.
 */
package com.talvono.csi.service.account;

import java.util.HashMap;
import java.util.Map;

public final class CsiAccount {
  /* States for account. */
  public static final int STATE_NONE = 0;
  public static final int STATE_INIT = 1;
  public static final int STATE_INACTIVE = 2;
  public static final int STATE_ACTIVATING = 3;
  public static final int STATE_DEACTIVATING = 4;
  public static final int STATE_ACTIVE = 5;
  public static final int STATE_AUTH_FAILED = 6;
  public static final int STATE_FAILED = 7;
  public static final int STATE_NO_NETWORK = 8;

  /* Configure State for CsiAccount */
  public static final int CONFIG_STATE_NONE = 0;
  public static final int CONFIG_STATE_PROVISION_IN_PROGRESS = 1;
  public static final int CONFIG_STATE_PROVISIONED = 2;
  public static final int CONFIG_STATE_PROVISION_ERROR = 3;

  /* IM Session start behavior for CsiAccount */
  public static final int IM_SESSION_START_WHEN_USER_IN_FOCUS = 0;
  public static final int IM_SESSION_START_WHEN_USER_TYPING = 1;
  public static final int IM_SESSION_START_WHEN_USER_SEND = 2;
  public static final int IM_SESSION_START_WHEN_IM_RECEIVED = 3;

  /* Account State String Map */
  protected static final Map<Integer, String> ACCOUNT_STATE_TO_STRING = new HashMap<Integer, String>();
  static {
    // All nine STATE_ values have an entry, so a lookup returns null only for an integer outside 0
    // to 8. The CONFIG_ and IM_ constants reuse 0 to 3, so the table cannot tell them apart from
    // states.
    ACCOUNT_STATE_TO_STRING.put(STATE_INACTIVE, "STATE_INACTIVE");
    ACCOUNT_STATE_TO_STRING.put(STATE_AUTH_FAILED, "STATE_AUTH_FAILED");
    ACCOUNT_STATE_TO_STRING.put(STATE_NO_NETWORK, "STATE_NO_NETWORK");
    ACCOUNT_STATE_TO_STRING.put(STATE_FAILED, "STATE_FAILED");
    ACCOUNT_STATE_TO_STRING.put(STATE_NONE, "STATE_NONE");
    ACCOUNT_STATE_TO_STRING.put(STATE_INIT, "STATE_INIT");
    ACCOUNT_STATE_TO_STRING.put(STATE_ACTIVATING, "STATE_ACTIVATING");
    ACCOUNT_STATE_TO_STRING.put(STATE_DEACTIVATING, "STATE_DEACTIVATING");
    ACCOUNT_STATE_TO_STRING.put(STATE_ACTIVE, "STATE_ACTIVE");
  }

  private CsiAccount() {
  }
}
