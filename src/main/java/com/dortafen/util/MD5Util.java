/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lower-case hex digits, or null if hashing
 * fails.
 */
package com.dortafen.util;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex.
 */
public class MD5Util {

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
