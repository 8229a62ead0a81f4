package com.talvono.util;

/**
 * Something that reports named events to registered observers. Implemented by Isi, IsiService and
 * IsiServiceSM; they keep their observers in an ObserverRelay (WeakObservable).
 */
public interface Observable {

    /**
     * With a WeakObservable relay, the observable does not keep the observer alive; the caller
     * must hold its own reference.
     */
    void addObserver(Observer observer);

    /**
     * Removing an observer that was never added has no effect in WeakObservable.
     */
    void deleteObserver(Observer observer);

    /**
     * Receiver of events.
     */
    interface Observer {
        /**
         * @param source the object the observer was registered with
         * @param name   the name of the event
         * @param data   the data of the event
         */
        void registerChange(Object source, String name, Object data);
    }

    /**
     * Holds observers on behalf of an Observable and passes each event on to them.
     */
    interface ObserverRelay {
        /**
         * @param observer the observer to notify
         * @param source   the object handed to the observer as the source of every event
         */
        void addObserver(Observer observer, Object source);

        /**
         * In WeakObservable, this also drops entries whose observer was collected.
         */
        void deleteObserver(Observer observer);

        /** Notify every registered observer of the event. */
        void registerChange(String name, Object data);
    }
}
