/*
 * A singleton registry that keeps every registered event subscriber in one shared list.
 */
package org.nornevio.cache.slim;

import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nornevio.cache.event.EventSubscriber;

/**
 * The registry of event subscribers.
 */
@Singleton
public class ServiceBus {

    /**
     * Copy-on-write, so a caller iterating the list while register adds never gets a
     * ConcurrentModificationException. Duplicates are kept.
     */
    private final List<EventSubscriber> subscribers = new CopyOnWriteArrayList<>();

    public void register(EventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public List<EventSubscriber> getSubscribers() {
        // Returns the live list, not a copy.
        return subscribers;
    }
}
