/*
 * Builds random strings from fixed character sets and picks random integers, partial shuffles and
 * samples, each call creating a fresh java.util.Random. The string helpers funnel into
 * randomChars, and the array helpers rely on randomIntRange through randomIndex.
 */
package com.belmelix.common.utils;

import java.util.Random;

/**
 * 随机数的工具类
 *
 */
public class RandomUtils {

    private RandomUtils() {
        throw new AssertionError();
    }

    // 混合字母数字
    public static final String ALPHANUMERIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // 数字
    public static final String DIGITS = "0123456789";

    // 字母
    public static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // 大写字母
    public static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // 小写字母
    public static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";

    /**
     * 随机生成ALPHANUMERIC的字符串
     */
    public static String randomAlphanumeric(int size) {
        return randomFrom(ALPHANUMERIC, size);
    }

    public static String randomDigits(int size) {
        return randomFrom(DIGITS, size);
    }

    public static String randomLetters(int size) {
        return randomFrom(LETTERS, size);
    }

    public static String randomUpper(int size) {
        return randomFrom(UPPER_CASE, size);
    }

    public static String randomLower(int size) {
        return randomFrom(LOWER_CASE, size);
    }

    /**
     * 字符串中随机生成几个字符，返回这些字符链接起来的结果
     */
    public static String randomFrom(String source, int size) {
        return source == null ? null : randomChars(source.toCharArray(), size);
    }

    /**
     * 数据中随机生成几个字符，返回这些字符链接起来的结果
     */
    public static String randomChars(char[] source, int size) {
        // A null or empty source or a negative size gives null; size 0 gives an empty string.
        if (source == null || source.length == 0 || size < 0) {
            return null;
        }
        StringBuilder rst = new StringBuilder(size);
        Random rand = new Random();
        for (int i = 0; i < size; i++) {
            rst.append(source[rand.nextInt(source.length)]);
        }
        return rst.toString();
    }

    /**
     * 随机生成0 - n-1之间的数
     *
     * @see {@link  RandomUtils#randomIntRange(int, int)}
     */
    public static int randomIndex(int n) {
        return randomIntRange(0, n);
    }

    /**
     * 随机生成begin - end-1之间的数
     */
    public static int randomIntRange(int begin, int end) {
        // If begin is greater than end, the result is 0; equal bounds give begin. Otherwise the
        // result lies in [begin, end): begin 3 and end 7 add nextInt(4), which gives 3 to 6.
        if (begin > end) {
            begin = 0;
        } else if (begin == end) {
            return begin;
        } else {
            begin += new Random().nextInt(end - begin);
        }
        return begin;
    }

    /**
     * 随机打乱Object[]数组的顺序
     */
    public static boolean shuffle(Object[] vals) {
        // The count is itself random in [0, length), so only that many trailing slots are
        // reshuffled, and an empty array shuffles nothing.
        return vals == null ? false : shufflePrefix(vals, randomIndex(vals.length));
    }

    /**
     * 随机打乱Object[]数组的顺序   前n个
     */
    public static boolean shufflePrefix(Object[] vals, int number) {
        if (vals == null || number < 0) {
            return false;
        }
        int length = vals.length;
        if (length < number) {
            return false;
        }
        // Each pass swaps the slot at length - i with a random index in [0, length - i], filling
        // the array from the end. With length 5 and number 2, slot 4 draws from 0..4, then slot 3
        // draws from 0..3.
        for (int i = 1; i <= number; i++) {
            int position = randomIndex(length - i + 1);
            Object c = vals[length - i];
            vals[length - i] = vals[position];
            vals[position] = c;
        }
        return true;
    }

    /**
     * 随机抽样整型数据
     */
    public static int[] randomSample(int[] val) {
        return val == null ? null : randomSamplePrefix(val, randomIndex(val.length));
    }

    /**
     * 随机抽样前n个数据
     */
    public static int[] randomSamplePrefix(int[] val, int number) {
        if (val == null || number < 0) {
            return null;
        }
        int length = val.length;
        if (length < number) {
            return null;
        }
        // Picks the same way as shufflePrefix and records each pick before swapping it to the
        // tail, so val is reordered in place and no element is picked twice.
        int[] rst = new int[number];
        for (int i = 1; i <= number; i++) {
            int position = randomIndex(length - i + 1);
            rst[i - 1] = val[position];
            int tmp = val[length - i];
            val[length - i] = val[position];
            val[position] = tmp;
        }
        return rst;
    }

}
