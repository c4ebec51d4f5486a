package com.welvavan.sdk.jni;

import java.util.Random;

public class UtilsEncrypt {

    private static final Random RANDOM = new Random();

    /**
     * Random int in [0, 10000): small and non-negative, so callers can add to it without overflow.
     */
    public static int radomInt() {
        return RANDOM.nextInt(10000);
    }
}
