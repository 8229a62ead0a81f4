/*
 * Payload passed to Observers, carrying one Csi3Event code.
 */
package com.talvono.csi.client;

public class Csi3Observable {
    public int eventType;

    public Csi3Observable(int type)
    {
        eventType = type;
    }
}
