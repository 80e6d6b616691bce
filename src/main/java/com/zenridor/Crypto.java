/*
 * Computes the MD5 digest of a byte array as lowercase hex. Each of the 16 digest bytes becomes
 * two digits, giving 32 characters. A missing MD5 provider is rethrown as IllegalStateException.
 */
package com.zenridor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

    /**
     * @param content
     * @return MD5 of content as 32 hex digits
     */
    public static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
