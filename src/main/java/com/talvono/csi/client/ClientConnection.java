/*
 * Base callback class whose connect and disconnect hooks do nothing unless overridden.
 */
package com.talvono.csi.client;

public abstract class ClientConnection {

    public void onServiceConnected() {

    }

    public void onServiceDisconnected() {

    }
}
