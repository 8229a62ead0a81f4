/*
 * Plain mutable holder of two recording flags and an etag string.
 */
package com.talvono.ica.ui.fsm.call;

class RecordingSettingObj {
    public boolean recording_trigger_inbound_auto;
    public boolean recording_call_direction_inbound;
    public String etag;
}
