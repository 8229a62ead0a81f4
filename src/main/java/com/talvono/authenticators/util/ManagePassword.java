/*
 * Non-instantiable holder of constants naming the AES algorithm and strength 128.
 */
package com.talvono.authenticators.util;

public final class ManagePassword {
  private static final String TAG = "ManagePassword";
  private static final String ALGORITHM = "AES";
  private static final int KEY_STRENGTH = 128;

  private ManagePassword() {}
}
