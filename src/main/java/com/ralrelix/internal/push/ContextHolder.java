/*
 * Wraps a Context in a public final field so it can be passed around as one object; the
 * constructor stores the reference as given.
 */
package com.ralrelix.internal.push;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

/**
 * Holds a Context.
 */
public class ContextHolder {

    private static final Logger log = LoggerFactory.getLogger(ContextHolder.class.getName());

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
