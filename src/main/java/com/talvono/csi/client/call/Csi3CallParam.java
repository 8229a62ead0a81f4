/*
 * Bundles the options for a call request in public fields: call identifiers and address, video and
 * conference flags, foreground and background call ids, VoIP push, debug logging switches, event
 * text, DTMF digits and audio-processing settings. Callers set only the fields an operation needs,
 * and unset fields keep the Java defaults of null, false or 0.
 */
package com.talvono.csi.client.call;

import com.talvono.csi.client.Csi3Param;

public class Csi3CallParam extends Csi3Param {
    public String id;
    public boolean video;
    public String address;
    public String uuid;
    public String groupExtension;
    public boolean notifyCallStat;
    public boolean isNetworkAddr;
    public String networkAddr;
    public String bgCallId;
    public String fgCallId;
    public boolean conference;

    public boolean voipPush; // for start or stop Voip push
    public int voipPushCallDecision;
    public boolean debugToFile;
    public boolean debugToConsole;
    public boolean debugUpdate;

    public String eventDesc; // for event
    public String dtmfDigits;
    public String branchGroupExtension;

    public float recordGain;
    public int noiseSuppressor;
    public int echoCanceler;
    public int loudnessEnhancer;
    public int adjustRecordingVolume;
    public int restartAudioForAEC;

    public Csi3CallParam() {

    }
    public Csi3CallParam(String id, String address) {
        this.id = id;
        this.address = address;
    }
}
