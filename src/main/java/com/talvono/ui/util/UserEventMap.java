package com.talvono.ui.util;

import com.talvono.ica.service.model.event.IcaAppEvent;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The in-call buttons traced for analytics: each event maps to the "type" reported with the call
 * user action. Events not in the map are not traced; add call and transfer are traced by their
 * own screens.
 */
public final class UserEventMap {
    private UserEventMap() {
    }

    public static final Map<IcaAppEvent, String> ICA_TO_USER_ACTION;

    static {
        // An EnumMap iterates in enum declaration order and rejects null keys.
        Map<IcaAppEvent, String> map = new EnumMap<>(IcaAppEvent.class);
        map.put(IcaAppEvent.CMD_BUTTON_ANSWER, "answer");
        map.put(IcaAppEvent.CMD_BUTTON_REJECT, "reject");
        map.put(IcaAppEvent.CMD_BUTTON_END, "end_call");
        map.put(IcaAppEvent.CMD_BUTTON_HOLD, "hold");
        map.put(IcaAppEvent.CMD_BUTTON_RESUME, "resume");
        map.put(IcaAppEvent.CMD_BUTTON_MUTE_ON, "mute_on");
        map.put(IcaAppEvent.CMD_BUTTON_MUTE_OFF, "mute_off");
        map.put(IcaAppEvent.CMD_BUTTON_SPEAKER, "speaker");
        map.put(IcaAppEvent.CMD_BUTTON_HANDSET, "handset");
        map.put(IcaAppEvent.CMD_BUTTON_BLUETOOTH, "bluetooth");
        map.put(IcaAppEvent.CMD_BUTTON_SWAP_CALL, "swap_call");
        map.put(IcaAppEvent.CMD_BUTTON_MERGE_CALL, "merge_call");
        // The dialpad is traced when it is shown, not from a button command.
        map.put(IcaAppEvent.UI_BUTTON_DIALPAD_SHOW, "dialpad");
        // Read-only from here on: put throws UnsupportedOperationException, so new traced events
        // must be added in this block.
        ICA_TO_USER_ACTION = Collections.unmodifiableMap(map);
    }
}
