/*
 * Static helpers for participant addresses. They build a CsiParticipant from a service-supplied
 * compare address, test for sip: or tel: addresses, and strip an address down to its user part.
 */
package com.talvono.csi.service.util;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.shared.model.CsiParticipant;

public final class ParticipantUtils {
    private ParticipantUtils() {
        // Utility class does not need a constructor.
    }

    public static CsiParticipant makeParticipant(final String address) {
        final String compareAddress = CsiService.getRpm().getCompareAddress(address);
        // A null compare address becomes an empty string, so the participant is never built with
        // null.
        final String compAddress = (compareAddress != null) ? compareAddress : "";
        return new CsiParticipant(compAddress, "", compAddress);
    }

    public static boolean isNetworkAddress(final String address) {
        // matches needs the whole string to match and is case-sensitive, so "SIP:1" is not a
        // network address.
        return (address.matches("sip:.*") || address.matches("tel:.*"));
    }

    public static String getPureNumber(final String address) {
        // Example: "sip:1234@host" loses "sip:" to give "1234@host", has no "tel:", then loses
        // everything from the first @, giving "1234".
        return address.replaceFirst("sip:", "").replaceFirst("tel:", "").replaceFirst("[\\@].*", "");
    }
}
