package com.ralrelix.internal.persistance;

/**
 * Told when a watched key of the PersistentStore is written.
 */
public interface PropertyChangeListener {
    void onPropertyChanged(String key, Object value);
}
