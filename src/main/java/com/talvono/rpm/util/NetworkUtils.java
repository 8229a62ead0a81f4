package com.talvono.rpm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.talvono.logutil.D2Log;
import com.talvono.rpm.model.EventType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network lookups for RPM and CSI: the device's IP address, the class of a mobile link and the
 * state of the active network.
 */
public final class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Classes of mobile network returned by getMobileNetworkType.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_4G = 10;
    public static final int NETWORK_CLASS_3G = 20;
    public static final int NETWORK_CLASS_2G = 30;

    /**
     * Levels getWifiSignalLevel spreads the RSSI over (0 = worst).
     */
    private static final int WIFI_SIGNAL_LEVELS = 5;

    private NetworkUtils() {
    }

    /**
     * The IPv4 address of the first interface that is up and not the loopback, or null when the
     * device has none.
     */
    public static String getActiveIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            D2Log.e(TAG, "getActiveIpAddress: " + e);
        }
        return null;
    }

    /**
     * The class of a mobile network subtype (TelephonyManager.NETWORK_TYPE_*).
     */
    public static int getMobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * The link-up event for a mobile subtype, LINK_NONE when the subtype is unknown.
     */
    public static EventType getMobileLinkUpType(int subtype) {
        switch (getMobileNetworkType(subtype)) {
            case NETWORK_CLASS_4G:
                return EventType.LINK_4G_UP;
            case NETWORK_CLASS_3G:
                return EventType.LINK_3G_UP;
            case NETWORK_CLASS_2G:
                return EventType.LINK_2G_UP;
            default:
                return EventType.LINK_NONE;
        }
    }

    /**
     * The link-down event for a mobile subtype, LINK_NONE when the subtype is unknown.
     */
    public static EventType getMobileLinkDownType(int subtype) {
        switch (getMobileNetworkType(subtype)) {
            case NETWORK_CLASS_4G:
                return EventType.LINK_4G_DOWN;
            case NETWORK_CLASS_3G:
                return EventType.LINK_3G_DOWN;
            case NETWORK_CLASS_2G:
                return EventType.LINK_2G_DOWN;
            default:
                return EventType.LINK_NONE;
        }
    }

    /**
     * The radio type name of a network as RPM names its states ("WIFI", "4G", "3G", "2G"), or null
     * for other networks.
     */
    public static String getNetworkType(NetworkInfo info) {
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (getMobileNetworkType(info.getSubtype())) {
                case NETWORK_CLASS_4G:
                    return "4G";
                case NETWORK_CLASS_3G:
                    return "3G";
                case NETWORK_CLASS_2G:
                    return "2G";
                default:
                    return null;
            }
        }
        return null;
    }

    public static boolean isActiveNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The Wi-Fi signal level from 0 (worst) to 4.
     */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return 0;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), WIFI_SIGNAL_LEVELS);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }
}
