/*
 * Length and emptiness checks for strings and collections that accept null, counting null as empty
 * and as size zero.
 */
package com.welvavan.sdk.framework.base.utils;

import java.util.Collection;

/**
 * Null-safe helpers.
 */
public class UtilsFunction {

    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(CharSequence s) {
        // Same result as length: null gives 0 and "abc" gives 3.
        return length(s);
    }

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }
}
