package com.ralrelix.internal.push;

import android.content.Context;

import com.ralrelix.log.Logger;
import com.ralrelix.log.LoggerFactory;

/**
 * Holds a Context.
 */
public class ContextHolder {

    private static final Logger log = LoggerFactory.getLogger(ContextHolder.class.getName());

    private Context context;

    /**
     * The given context is stored as passed, with no conversion to the application context.
     */
    public ContextHolder(Context context) {
        this.context = context;
    }
}
