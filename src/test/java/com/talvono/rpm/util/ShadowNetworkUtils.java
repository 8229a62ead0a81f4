package com.talvono.rpm.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * Test shadow (robolectric.properties): the device's address is the loopback one, whatever
 * interfaces the host has, so network-up events reach RPM on a loopback-only machine too.
 */
@Implements(NetworkUtils.class)
public class ShadowNetworkUtils {
    @Implementation
    protected static String getActiveIpAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
