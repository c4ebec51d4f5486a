/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding under a key taken from a string, and
 * renders bytes as lowercase hex.
 */
package com.welvavan.sdk.framework.base.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding; the key is the first 8 bytes of the key string's UTF-8 bytes.
 */
public class DES {

    public static byte[] encrypt(byte[] data, String key) {
        try {
            // Truncates the key's UTF-8 bytes to 8, or pads them with zero bytes when shorter; a
            // 5-byte key gets three zero bytes.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(Charset.forName("UTF-8")), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            // Output is padded up to the next multiple of 8 bytes: 10 bytes of input give 16, and
            // 8 bytes also give 16.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex, two digits per byte. */
    public static String byteArr2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking avoids sign extension: byte -1 gives 15 and 15, so "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
