package com.ralrelix.android.util;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners that can be iterated while others are added.
 */
public class ListenerSet<T> extends CopyOnWriteArraySet<T> {
}
