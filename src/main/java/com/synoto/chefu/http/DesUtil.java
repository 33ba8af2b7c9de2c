/*
 * encrypt takes the text's UTF-8 bytes, enciphers them and returns Base64. decrypt trims the
 * input, decodes the Base64, deciphers it and rebuilds UTF-8 text. Every call builds a new Cipher
 * through cipher(mode), so calls never share one.
 */
package com.synoto.chefu.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The protocol's encoding of "data": DES (CBC, PKCS5 padding) of the UTF-8 text, as Base64 text.
 * The app and its backend share the key.
 */
public class DesUtil {
    private static final String KEY = "DES_KEY_PLACEHOLDER";

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec takes the first 8 key bytes, and the IV is those same 8 bytes. The key string
        // must give at least 8 UTF-8 bytes, or this line throws.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decrypt(String text) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
