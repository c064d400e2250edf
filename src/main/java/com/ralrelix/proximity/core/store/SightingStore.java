/*
 * Keeps items in an in-memory list guarded by the instance lock. getAll hands out a copy, so an
 * upload can work on a snapshot while add keeps running.
 */
package com.ralrelix.proximity.core.store;

import com.ralrelix.internal.LogFactory;
import com.ralrelix.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The pending items, in the order they were added.
 */
public class SightingStore<T> {
    private final Logger logger;
    private final List<T> items = new ArrayList<>();

    public SightingStore(LogFactory logFactory) {
        this.logger = logFactory.getLogger(SightingStore.class.getName());
    }

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized List<T> getAll() {
        return new ArrayList<>(items);
    }

    /**
     * Removes by equals; Sighting does not override it, so only the very same objects are removed,
     * not clones of them.
     */
    public synchronized void removeAll(Collection<T> sent) {
        items.removeAll(sent);
    }

    public synchronized int size() {
        return items.size();
    }

    public long getPendingCount() {
        return size();
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * The size is read and the list cleared under two separate locks, so the logged count can miss
     * an item added in between.
     */
    public void deleteSessionData() {
        logger.debug("Deleting {} pending sightings", size());
        clear();
    }
}
