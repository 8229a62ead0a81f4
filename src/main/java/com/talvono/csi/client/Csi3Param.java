/*
 * Marker subclass of AppParam with no members of its own.
 */
package com.talvono.csi.client;

import com.talvono.csi.sdk.Event.AppParam;

public class Csi3Param extends AppParam {
}
