/*
 * Negative integer return codes for service calls, grouped as constants; the values are not
 * contiguous, and the class cannot be instantiated.
 */
package com.talvono.csi.service.util;

public final class CsiServiceReturnCodes {
  public static final int CSI_ERR_NO_AVAILABLE_NETWORK = -2;
  public static final int CSI_ERR_ACCOUNT_NOT_LOGGED_IN = -3;
  public static final int CSI_ERR_PIPE_INVALID_STATE    = -6;
  public static final int CSI_ERR_PIPE_NO_MEDIA_RESOURCES = -8;
  public static final int CSI_ERR_PIPE_INVALID_PARTICIPANT = -9;

  private CsiServiceReturnCodes() {
    // Utility class does not need a constructor.
  }
}
