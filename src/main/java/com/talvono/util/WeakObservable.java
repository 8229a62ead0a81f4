package com.talvono.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ObserverRelay that holds its observers weakly: an observer nobody else references is dropped
 * once collected and gets no more events. Observers are notified in the order they were added,
 * outside the lock, so an observer may add or delete observers while it is notified.
 */
public class WeakObservable implements Observable.ObserverRelay {

    private static final class Entry {
        final WeakReference<Observable.Observer> mObserver;
        /**
         * The source is held strongly, for as long as its entry lives.
         */
        final Object mSource;

        Entry(Observable.Observer observer, Object source) {
            mObserver = new WeakReference<>(observer);
            mSource = source;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();

    /**
     * Adding an observer that is already registered does nothing.
     */
    @Override
    public void addObserver(Observable.Observer observer, Object source) {
        synchronized (mEntries) {
            for (Entry entry : mEntries) {
                // Duplicates are found by identity. A repeated add keeps the first source, not the
                // new one.
                if (entry.mObserver.get() == observer) {
                    return;
                }
            }
            mEntries.add(new Entry(observer, source));
        }
    }

    @Override
    public void deleteObserver(Observable.Observer observer) {
        synchronized (mEntries) {
            Iterator<Entry> it = mEntries.iterator();
            while (it.hasNext()) {
                Observable.Observer o = it.next().mObserver.get();
                // Entries whose observer was collected are purged along the way.
                if (o == null || o == observer) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void registerChange(String name, Object data) {
        List<Entry> entries;
        synchronized (mEntries) {
            // A snapshot is taken under the lock. Observers run outside it, so they can add or
            // delete observers without a ConcurrentModificationException; such changes take effect
            // from the next event.
            entries = new ArrayList<>(mEntries.size());
            Iterator<Entry> it = mEntries.iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                if (entry.mObserver.get() == null) {
                    it.remove();
                } else {
                    entries.add(entry);
                }
            }
        }
        for (Entry entry : entries) {
            // Read again, because the observer may be collected between the snapshot and its turn.
            Observable.Observer observer = entry.mObserver.get();
            if (observer != null) {
                observer.registerChange(entry.mSource, name, data);
            }
        }
    }
}
