package com.welvavan.sdk.framework.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

/**
 * String checks.
 */
public class UtilsString {

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * s cut to at most max characters.
     */
    public static String getLimitString(String s, int max) {
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean validPhoneNum(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** True when s consists of digits only. */
    public static boolean validNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    public static boolean validEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** An address at qq.com. */
    public static boolean validQQEmail(String s) {
        return s != null && s.toLowerCase(Locale.US).endsWith("@qq.com");
    }

    public static void copyToClipbord(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("label", text));
    }
}
