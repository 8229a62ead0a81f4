/*
 * Tests WeakObservable as a relay: observers get each registerChange with the source they were
 * added with, in add order. Adding the same observer twice gives a single delivery, and an
 * observer that only the relay references is collected and then skipped.
 */
package com.talvono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WeakObservableTest {

    /** Events reach live observers in add order, each with the source it was added with. */
    @Test
    public void relaysToLiveObserversWithTheirSource() {
        WeakObservable relay = new WeakObservable();
        List<String> got = new ArrayList<>();
        Observable.Observer a = (source, name, data) -> got.add("a:" + source + ":" + name + ":" + data);
        Observable.Observer b = (source, name, data) -> got.add("b:" + source + ":" + name + ":" + data);
        relay.addObserver(a, "sm");
        relay.addObserver(b, "svc");
        // Adding a again with the same source must not double it: the expected list holds
        // a:sm:statechange:5 only once.
        relay.addObserver(a, "sm");
        relay.registerChange("statechange", 5);
        // Once a is deleted, only b hears the timer event.
        relay.deleteObserver(a);
        relay.registerChange("timer", 7);
        assertEquals(List.of("a:sm:statechange:5", "b:svc:statechange:5", "b:svc:timer:7"), got);
    }

    /** An observer referenced only by the relay is collected and no longer notified. */
    @Test
    public void dropsCollectedObservers() throws Exception {
        WeakObservable relay = new WeakObservable();
        int[] calls = {0};
        Observable.Observer o = new Observable.Observer() {
            @Override
            public void registerChange(Object source, String name, Object data) {
                calls[0]++;
            }
        };
        relay.addObserver(o, this);
        // ref watches o without keeping it alive, so after o is cleared the relay's reference is
        // the only one left.
        WeakReference<Object> ref = new WeakReference<>(o);
        o = null;
        // System.gc is only a request, so it is repeated up to 50 times, 10 ms apart, until ref
        // clears; assertNull fails if it never clears.
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
        relay.registerChange("statechange", null);
        assertEquals(0, calls[0]);
    }
}
