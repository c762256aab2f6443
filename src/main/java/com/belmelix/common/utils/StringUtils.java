/*
 * String helpers and request signing. sign depends on md5, which hashes UTF-8 bytes, treats null
 * as an empty string, and wraps a missing MD5 algorithm in IllegalStateException. split drops
 * empty pieces. The join overloads place the separator only between elements.
 */
package com.belmelix.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类，以及请求参数的签名
 */
public class StringUtils {

    /**
     * 小写十六进制的 MD5，null 按空串计算
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Writes two lowercase hex digits per byte, high nibble first. The & 0xF keeps a
                // negative byte's sign bits out of the digit.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 按分隔符拆分，空的片段不保留："a;;b;" 得到 [a, b]，null 得到空数组
     */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        if (text != null) {
            int start = 0;
            // The loop runs one step past the end so the last piece is added without a trailing
            // separator.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == separator) {
                    // Adjacent separators, or one at the start or end, give empty pieces, and
                    // those are skipped.
                    if (i > start) {
                        parts.add(text.substring(start, i));
                    }
                    start = i + 1;
                }
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static String join(List<String> parts, String separator) {
        return join(parts.toArray(new String[parts.size()]), separator);
    }

    /**
     * A null element is written as "null". A null array throws.
     */
    public static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * 给加密前的请求数据加上签名："a=1" 变成 "a=1&sign=" + md5("a=1")。服务端去掉 sign 后重算比对
     */
    public static String sign(String data) {
        // The hash is taken over the unsigned text. For "a=1" the result is "a=1&sign=" followed
        // by the 32 hex digits of md5("a=1").
        return data + "&sign=" + md5(data);
    }
}
