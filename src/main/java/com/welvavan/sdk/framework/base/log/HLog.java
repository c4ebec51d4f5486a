package com.welvavan.sdk.framework.base.log;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * Static logger over android.util.Log. It never throws: the message is formatted only when
 * arguments are given, a bad format falls back to the raw message plus the arguments, and a
 * trailing Throwable argument has its stack trace appended.
 */
public final class HLog {

    private HLog() {
    }

    public static void verbose(Object tag, String fmt, Object... args) {
        log(Log.VERBOSE, tag, fmt, args);
    }

    public static void debug(Object tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, fmt, args);
    }

    public static void info(Object tag, String fmt, Object... args) {
        log(Log.INFO, tag, fmt, args);
    }

    public static void warn(Object tag, String fmt, Object... args) {
        log(Log.WARN, tag, fmt, args);
    }

    public static void error(Object tag, String fmt, Object... args) {
        log(Log.ERROR, tag, fmt, args);
    }

    private static void log(int priority, Object tag, String fmt, Object[] args) {
        try {
            String msg = String.valueOf(fmt);
            if (args != null && args.length > 0) {
                try {
                    msg = String.format(Locale.US, msg, args);
                } catch (Exception e) {
                    msg = msg + " " + Arrays.toString(args);
                }
                Object last = args[args.length - 1];
                if (last instanceof Throwable) {
                    msg = msg + '\n' + Log.getStackTraceString((Throwable) last);
                }
            }
            Log.println(priority, tagName(tag), msg);
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }

    /** Strings are used as they are; other objects are shown as their class's simple name. */
    private static String tagName(Object tag) {
        if (tag == null) {
            return "HLog";
        }
        if (tag instanceof CharSequence) {
            return tag.toString();
        }
        Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        String name = c.getSimpleName();
        if (name.isEmpty()) { // anonymous class: Outer$1
            name = c.getName().substring(c.getName().lastIndexOf('.') + 1);
        }
        return name;
    }
}
