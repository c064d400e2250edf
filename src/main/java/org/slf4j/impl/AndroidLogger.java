/*
 * Sends SLF4J logging calls to android.util.Log and, for each message whose level is enabled, also
 * passes the level name, full logger name, text and any throwable to LogCapture.capture. Every
 * level method first asks the LogLevelConfig instance whether its level is on. It then builds the
 * text from a padded thread-name prefix made by thread() and, for parameterized calls, from
 * MessageFormatter. A throwable is taken from the last Object argument, its stack trace is
 * printed, and it is passed to LogCapture. The Android tag is a short form of the logger name,
 * while LogCapture gets the full name.
 */
package org.slf4j.impl;

import android.util.Log;

import com.ralrelix.logging.util.LogCapture;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.helpers.MarkerIgnoringBase;

public class AndroidLogger extends MarkerIgnoringBase {

    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * Android tag built from the part of the logger name after its last dot, with "G." in front,
     * so "com.app.Foo" gives "G.Foo" and a name with no dot, such as "Foo", also gives "G.Foo".
     */
    protected String shortName;

    /**
     * Read once in the constructor, and every isXxxEnabled call asks it. Levels are therefore not
     * set per logger name here.
     */
    protected LogLevelConfig config;

    AndroidLogger(String name) {
        // Sets the name field inherited from the base class. LogCapture receives this full name,
        // not shortName.
        this.name = name;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            this.shortName = "G." + name.substring(dot + 1);
        } else {
            this.shortName = "G." + name;
        }

        config = LogLevelConfig.getInstance();
    }

    public boolean isTraceEnabled() {
        return config.isTraceEnabled();
    }

    public void trace(String msg) {
        if (isTraceEnabled()) {
            Log.v(this.shortName, thread() + msg);
            LogCapture.capture("TRACE", this.name, msg);
        }
    }

    /**
     * Only arg1 is checked for a throwable. If it is one, its stack trace is printed and it is
     * also passed to LogCapture, while still being formatted into the message like any other
     * argument.
     */
    public void trace(String format, Object arg1) {
        if (isTraceEnabled()) {
            Log.v(this.shortName, format(format, arg1, null));
            // The captured text comes from format(), so it includes the thread prefix, while the
            // plain-message overloads capture msg without the prefix.
            LogCapture.capture("TRACE", this.name, format(format, arg1, null), throwable(arg1));
        }
    }

    /**
     * With two arguments, only arg2 is inspected for a throwable, so a throwable passed as arg1 is
     * formatted but not captured as a throwable.
     */
    public void trace(String format, Object arg1, Object arg2) {
        if (isTraceEnabled()) {
            Log.v(this.shortName, format(format, arg1, arg2));
            LogCapture.capture("TRACE", this.name, format(format, arg1, arg2), throwable(arg2));
        }
    }

    public void trace(String format, Object[] argArray) {
        if (isTraceEnabled()) {
            Log.v(this.shortName, format(format, argArray));
            // lastThrowable returns null for a null or empty array, so capture then gets no
            // throwable.
            LogCapture.capture("TRACE", this.name, format(format, argArray), lastThrowable(argArray));
        }
    }

    public void trace(String msg, Throwable t) {
        if (isTraceEnabled()) {
            Log.v(this.shortName, thread() + msg, t);
            // The return value is discarded. The call is made only so the stack trace is printed,
            // and a null t prints nothing.
            throwable(t);
            LogCapture.capture("TRACE", this.name, msg, t);
        }
    }

    public boolean isDebugEnabled() {
        return config.isDebugEnabled();
    }

    public void debug(String msg) {
        if (isDebugEnabled()) {
            // Uses the same shortName tag as the other levels, read without the this prefix.
            Log.d(shortName, thread() + msg);
            LogCapture.capture("DEBUG", this.name, msg);
        }
    }

    public void debug(String format, Object arg1) {
        if (isDebugEnabled()) {
            Log.d(this.shortName, format(format, arg1, null));
            LogCapture.capture("DEBUG", this.name, format(format, arg1, null), throwable(arg1));
        }
    }

    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            Log.d(this.shortName, format(format, arg1, arg2));
            LogCapture.capture("DEBUG", this.name, format(format, arg1, arg2), throwable(arg2));
        }
    }

    public void debug(String format, Object[] argArray) {
        if (isDebugEnabled()) {
            Log.d(this.shortName, format(format, argArray));
            LogCapture.capture("DEBUG", this.name, format(format, argArray), lastThrowable(argArray));
        }
    }

    public void debug(String msg, Throwable t) {
        if (isDebugEnabled()) {
            Log.d(this.shortName, thread() + msg, t);
            throwable(t);
            LogCapture.capture("DEBUG", this.name, msg, t);
        }
    }

    public boolean isInfoEnabled() {
        return config.isInfoEnabled();
    }

    public void info(String msg) {
        if (isInfoEnabled()) {
            Log.i(shortName, thread() + msg);
            LogCapture.capture("INFO", this.name, msg);
        }
    }

    public void info(String format, Object arg1) {
        if (isInfoEnabled()) {
            Log.i(this.shortName, format(format, arg1, null));
            LogCapture.capture("INFO", this.name, format(format, arg1, null), throwable(arg1));
        }
    }

    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            Log.i(this.shortName, format(format, arg1, arg2));
            LogCapture.capture("INFO", this.name, format(format, arg1, arg2), throwable(arg2));
        }
    }

    public void info(String format, Object[] argArray) {
        if (isInfoEnabled()) {
            Log.i(this.shortName, format(format, argArray));
            LogCapture.capture("INFO", this.name, format(format, argArray), lastThrowable(argArray));
        }
    }

    public void info(String msg, Throwable t) {
        if (isInfoEnabled()) {
            // Android Log receives t directly as well, so with a non-null t the stack trace
            // appears both in logcat and where printStackTrace writes.
            Log.i(this.shortName, thread() + msg, t);
            throwable(t);
            LogCapture.capture("INFO", this.name, msg, t);
        }
    }

    public boolean isWarnEnabled() {
        return config.isWarnEnabled();
    }

    public void warn(String msg) {
        if (isWarnEnabled()) {
            Log.w(this.shortName, thread() + msg);
            LogCapture.capture("WARN", this.name, msg);
        }
    }

    public void warn(String format, Object arg1) {
        if (isWarnEnabled()) {
            Log.w(this.shortName, format(format, arg1, null));
            LogCapture.capture("WARN", this.name, format(format, arg1, null), throwable(arg1));
        }
    }

    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            Log.w(this.shortName, format(format, arg1, arg2));
            LogCapture.capture("WARN", this.name, format(format, arg1, arg2), throwable(arg2));
        }
    }

    public void warn(String format, Object[] argArray) {
        if (isWarnEnabled()) {
            Log.w(this.shortName, format(format, argArray));
            LogCapture.capture("WARN", this.name, format(format, argArray), lastThrowable(argArray));
        }
    }

    public void warn(String msg, Throwable t) {
        if (isWarnEnabled()) {
            Log.w(this.shortName, thread() + msg, t);
            throwable(t);
            LogCapture.capture("WARN", this.name, msg, t);
        }
    }

    public boolean isErrorEnabled() {
        return config.isErrorEnabled();
    }

    public void error(String msg) {
        if (isErrorEnabled()) {
            Log.e(this.shortName, thread() + msg);
            LogCapture.capture("ERROR", this.name, msg);
        }
    }

    public void error(String format, Object arg1) {
        if (isErrorEnabled()) {
            Log.e(this.shortName, format(format, arg1, null));
            LogCapture.capture("ERROR", this.name, format(format, arg1, null), throwable(arg1));
        }
    }

    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            Log.e(this.shortName, format(format, arg1, arg2));
            LogCapture.capture("ERROR", this.name, format(format, arg1, arg2), throwable(arg2));
        }
    }

    public void error(String format, Object[] argArray) {
        if (isErrorEnabled()) {
            Log.e(this.shortName, format(format, argArray));
            LogCapture.capture("ERROR", this.name, format(format, argArray), lastThrowable(argArray));
        }
    }

    public void error(String msg, Throwable t) {
        if (isErrorEnabled()) {
            Log.e(this.shortName, thread() + msg, t);
            throwable(t);
            LogCapture.capture("ERROR", this.name, msg, t);
        }
    }

    private String format(String format, Object arg1, Object arg2) {
        return thread() + MessageFormatter.format(format, arg1, arg2);
    }

    private String format(String format, Object[] args) {
        return thread() + MessageFormatter.arrayFormat(format, args);
    }

    /**
     * Picks the throwable for the array overloads. For example, {"x", 3, ex} yields ex, while {ex,
     * "x"} yields null because only the last slot is checked.
     */
    private Throwable lastThrowable(Object[] argArray) {
        if (argArray == null) {
            return null;
        }
        if (argArray.length < 1) {
            return null;
        }
        Object last = argArray[argArray.length - 1];
        return throwable(last);
    }

    /**
     * Returns the argument cast to Throwable, or null for anything else, including null, because
     * instanceof is false for null. Every non-null result has already had its stack trace printed,
     * so each logging call with a throwable prints it once here.
     */
    private Throwable throwable( Object last) {
        if (! (last instanceof Throwable)) {
            return null;
        }
        Throwable t = (Throwable) last;
        t.printStackTrace();
        return t;
    }

    /**
     * Maps thread names to their finished prefixes. It is read and written only inside the
     * synchronized thread().
     */
    Map<String, String> threadStrings = new HashMap<String, String>();
    /**
     * Time of the last cache clear in milliseconds. It starts at 0, so the first cache miss clears
     * the empty map and records the current time.
     */
    long lastClear;

    // Cached, padded thread-name prefix; the cache is emptied at most once an hour. Synchronized,
    // as one logger serves every thread.
    private synchronized String thread() {
        String name = Thread.currentThread().getName();
        String display = threadStrings.get(name);
        if (display == null) {
            // The clear happens only on a miss more than an hour after the previous one, which
            // bounds how long names of threads that have ended stay in the map.
            if (lastClear < System.currentTimeMillis() - 60*60*1000) {
                threadStrings.clear();
                lastClear = System.currentTimeMillis();
            }
            // Pads with spaces, then cuts the result to 20 characters and appends "] ", so every
            // prefix is 22 characters. For example, "main" gives "[main" plus 15 spaces and "] ".
            // A name longer than 19 characters keeps only its first 19.
            display = "[" + name + "                                                  ";
            display = display.substring(0, 20) + "] ";
            threadStrings.put(name, display);
        }
        return display;
    }
}
