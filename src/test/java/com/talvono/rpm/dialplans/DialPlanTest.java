/*
 * Checks which dial plan DialPlanFactory picks for a domain, how the cloud plan turns dialed input
 * into SIP addresses in its own domain, and how it reduces addresses to a key for comparison.
 */
package com.talvono.rpm.dialplans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPlanTest {
    @Test
    public void cloudDomainDialsNumbersAsSipAddressesInItsDomain() {
        DialPlan plan = DialPlanFactory.getDialplan("thed2cloud.com", false);
        assertTrue(plan instanceof DTwoCloud);
        assertEquals("sip:0912345678@thed2cloud.com", plan.addressToNetwork("0912-345 678"));
        assertEquals("sip:1001@thed2cloud.com", plan.addressToNetwork("tel:1001"));
    }

    @Test
    public void cloudDomainComparesOwnSipAddressesByNumberOnly() {
        DialPlan plan = DialPlanFactory.getDialplan("thed2cloud.com", false);
        assertEquals("1001", plan.addressToComparable("sip:1001@thed2cloud.com"));
        // A SIP address in another domain is kept whole rather than cut down to its number.
        assertEquals("sip:1001@other.com", plan.addressToComparable("sip:1001@other.com"));
        assertEquals("+886912345678", plan.addressToComparable("tel:+886912345678"));
        assertEquals("", plan.addressToComparable("tel:abc"));
    }

    @Test
    public void unknownDomainFallsBackToCloudPlan() {
        assertTrue(DialPlanFactory.getDialplan("example.org", false) instanceof DTwoCloud);
        // Only talvono.com gives Newpace here; example.org gets the cloud plan, the same as
        // thed2cloud.com.
        assertTrue(DialPlanFactory.getDialplan("talvono.com", false) instanceof Newpace);
    }
}
