/*
 * Empty public class in the SDK event package, with no fields or methods.
 */
package com.talvono.csi.sdk.Event;

public class AppEvent{
}
