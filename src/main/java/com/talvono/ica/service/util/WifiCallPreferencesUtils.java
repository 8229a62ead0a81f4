/*
 * Stores Wi-Fi calling settings in two SharedPreferences files opened in multi-process mode. One
 * file holds a global switch and an auto-enable-on-new-network flag. The other is keyed by network
 * SSID and holds one boolean per network. Each write uses commit, which blocks until the value is
 * stored, so a read that follows sees the new value. Reads of the two global flags default to
 * true, while a network lookup falls back to a default supplied by the caller.
 */
package com.talvono.ica.service.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;

import java.util.Map;

public final class WifiCallPreferencesUtils {
  private static final String TAG = WifiCallPreferencesUtils.class.getSimpleName();

  private WifiCallPreferencesUtils() {}

  public static void updateWifiCallSwitchState(Context context, boolean isEnabled) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_file),
        Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(context.getString(R.string.wifi_call_pref_key_switch), isEnabled);
    editor.commit();
    D2Log.i(TAG, "update wifi call switch state:" + isEnabled);
  }

  public static void updateWifiCallAutoEnable(Context context, boolean isEnabled) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_file),
        Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(context.getString(R.string.wifi_call_pref_key_auto_enable_on_new_network), isEnabled);
    editor.commit();
    D2Log.i(TAG, "update auto enable:" + isEnabled);
  }

  /**
   * Entries are keyed by the raw SSID string alone, so two networks that share an SSID also share
   * a single stored value.
   */
  public static void updateWifiCallOnNetwork(Context context, String ssid, boolean isEnabled) {
    SharedPreferences prefs = context.getSharedPreferences(
      context.getString(R.string.wifi_call_preferences_enabled_networks_file), Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(ssid, isEnabled);
    editor.commit();
    D2Log.i(TAG, "update wifi call on Network:" + isEnabled);
  }

  public static  boolean getWifiCallSwitchState(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_file),
        Context.MODE_MULTI_PROCESS);
    // Returns true when the key has never been written, so the switch reads as on until it is
    // first turned off.
    boolean isEnabled = prefs.getBoolean(context.getString(R.string.wifi_call_pref_key_switch), true);
    D2Log.i(TAG, "get wifi call switch state:" + isEnabled);
    return isEnabled;
  }

  public static boolean getWifiCallAutoEnableOnNewNetwork(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_file),
        Context.MODE_MULTI_PROCESS);
    // Like the switch, this defaults to true when the key has never been written.
    boolean isEnabled = prefs.getBoolean(context.getString(R.string.wifi_call_pref_key_auto_enable_on_new_network), true);
    D2Log.i(TAG, "get wifi call auto enable:" + isEnabled);
    return isEnabled;
  }

  /**
   * The caller's isDefaultEnabled is returned when the SSID has no entry, for example on a network
   * never stored before.
   */
  public static boolean getWifiCallOnConnectedNetwork(Context context, String ssid, boolean isDefaultEnabled) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_enabled_networks_file),
        Context.MODE_MULTI_PROCESS);
    boolean isEnabled = prefs.getBoolean(ssid, isDefaultEnabled);
    D2Log.i(TAG, "get wifi call on connected network:" + isEnabled);
    return isEnabled;
  }

  /**
   * Returns every stored SSID entry, including those stored as false, so callers must check each
   * value rather than treat presence as enabled.
   */
  public static Map<String, ?> getAllWifiCallEnabledNetworks(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(
        context.getString(R.string.wifi_call_preferences_enabled_networks_file),
        Context.MODE_MULTI_PROCESS);
    return prefs.getAll();
  }

  /**
   * Once the entry is removed, getWifiCallOnConnectedNetwork returns its caller-supplied default
   * for this SSID again.
   */
  public static void removeWifiCallDisableNetwork(Context context, String ssid) {
    SharedPreferences prefs = context.getSharedPreferences(
      context.getString(R.string.wifi_call_preferences_enabled_networks_file),
      Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(ssid);
    editor.commit();
  }
}
