/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, using a 16-character key derived
 * from any string by buildKey. encryptToHex turns UTF-8 text into ciphertext and then into
 * uppercase hex through encrypt and toHex. decryptFromHex reverses that path through fromHex,
 * decrypt and UTF-8 decoding. encrypt, decrypt and decryptFromHex catch failures, print the stack
 * trace and return null, so callers must check for null.
 */
package com.belmelix.common.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 */
public class AesCrypto {

    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Forces the key text to exactly 16 characters: null counts as empty, shorter text is
     * right-padded with '0' and longer text is cut, so "secret" becomes "secret0000000000".
     * Cutting counts characters, not bytes, so non-ASCII text encodes to more than 16 UTF-8 bytes.
     * AES then rejects that length at cipher.init, and the calling method returns null.
     */
    private static SecretKeySpec buildKey(String keyString) {
        if (keyString == null) {
            keyString = "";
        }

        StringBuffer sb = new StringBuffer(16);
        sb.append(keyString);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        byte[] keyBuf = null;
        try {
            keyBuf = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(keyBuf, "AES");
    }

    private static IvParameterSpec buildIv(String ivString) {
        if (ivString == null) {
            ivString = "";
        }

        StringBuffer sb = new StringBuffer(16);
        sb.append(ivString);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        byte[] ivBuf = null;
        try {
            ivBuf = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new IvParameterSpec(ivBuf);
    }

    /**
     * A new Cipher is built on each call, so no cipher state is shared between calls. A bad key
     * length or null input is printed and gives null instead of an exception.
     */
    public static byte[] encrypt(byte[] plainBytes, String key, String iv) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            SecretKeySpec skeySpec = buildKey(key);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static String encryptToHex(String plain, String key, String iv) {
        byte[] plainBytes = null;
        try {
            plainBytes = plain.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] encrypted = encrypt(plainBytes, key, iv);
        return toHex(encrypted);
    }


    /**
     * Ciphertext decrypts only with a key built from the same text. Input whose length is not a
     * multiple of 16, or whose padding does not check, makes doFinal throw, and null is returned.
     */
    public static byte[] decrypt(byte[] cipherBytes, String key, String iv) {
        byte[] original = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            SecretKeySpec skeySpec = buildKey(key);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            original = cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return original;
    }

    /**
     * Malformed hex makes fromHex throw and leaves encrypted null, which decrypt then turns into a
     * null result.
     */
    public static String decryptFromHex(String hex, String key, String iv) {
        String plain = null;
        byte[] encrypted = null;
        try {
            encrypted = fromHex(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] original = decrypt(encrypted, key, iv);
        if (original != null) {
            try {
                plain = new String(original, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return plain;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes map to 0..255, and a single digit gets a
     * leading zero. For example, {10, -1} gives "0AFF".
     */
    public static String toHex(byte[] buf) {
        StringBuffer sb = new StringBuffer(buf.length * 2);
        int i;
        for (i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads two characters per byte. An odd trailing character is dropped, so "0AF" gives the
     * single byte 0x0A. A non-hex pair makes parseInt throw NumberFormatException.
     */
    private static byte[] fromHex(String hex) {
        if (hex == null || hex.length() < 2) {
            return new byte[]{};
        }

        hex = hex.toLowerCase();
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        int i;
        for (i = 0; i < len; i++) {
            result[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 0xFF);
        }
        return result;
    }
}
