// Stand-in for com.instacart.library.truetime.TrueTime (not served here): the members the app calls, with a plain SNTP (RFC 4330) client over UDP.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int INDEX_ORIGINATE_TIME = 24;
    private static final int INDEX_RECEIVE_TIME = 32;
    private static final int INDEX_TRANSMIT_TIME = 40;
    // seconds between 1900-01-01 (NTP epoch) and 1970-01-01
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static volatile boolean sInitialized = false;
    private static volatile long sClockOffset = 0;

    private String mNtpHost;
    private int mConnectionTimeout = 30000;
    private boolean mLoggingEnabled = false;

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** The NTP time now; throws IllegalStateException before a successful initialize(). */
    public static Date now() {
        if (!sInitialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        // Here the result is the wall clock plus the saved offset, so changing the system clock
        // after initialize() moves now(). The library instead counts from the device's elapsed
        // time since boot, so a clock change does not affect it.
        return new Date(System.currentTimeMillis() + sClockOffset);
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        mNtpHost = ntpHost;
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutInMillis) {
        mConnectionTimeout = timeoutInMillis;
        return this;
    }

    public synchronized TrueTime withLoggingEnabled(boolean isLoggingEnabled) {
        mLoggingEnabled = isLoggingEnabled;
        return this;
    }

    /** One SNTP request to the NTP host; on success now() gives the server-corrected time. */
    public void initialize() throws IOException {
        String host;
        int timeout;
        synchronized (this) {
            host = mNtpHost;
            timeout = mConnectionTimeout;
        }
        if (host == null) {
            throw new IOException("no NTP host");
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            buffer[0] = (byte) (NTP_MODE_CLIENT | (NTP_VERSION << 3));
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, INDEX_TRANSMIT_TIME, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if ((mode != 4 && mode != 5) || stratum == 0 || stratum > 15) {
                throw new IOException("bad SNTP reply: mode " + mode + " stratum " + stratum);
            }
            long originateTime = readTimeStamp(buffer, INDEX_ORIGINATE_TIME);
            long receiveTime = readTimeStamp(buffer, INDEX_RECEIVE_TIME);
            long transmitTime = readTimeStamp(buffer, INDEX_TRANSMIT_TIME);
            if (originateTime != requestTime) {
                throw new IOException("SNTP reply does not answer the request");
            }
            // RFC 4330: offset = ((T2 - T1) + (T3 - T4)) / 2
            sClockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            sInitialized = true;
            if (mLoggingEnabled) {
                System.out.println("TrueTime: " + host + " clock offset " + sClockOffset + " ms");
            }
        } finally {
            socket.close();
        }
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }
}
