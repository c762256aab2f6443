/*
 * Randomness tests: many runs must reach every possible outcome, counted as distinct results in a
 * set.
 */
package com.belmelix.common.utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class RandomUtilsTest {

    @Test
    public void shufflePrefixGivesEveryOrder() {
        Set<String> orders = new HashSet<>();
        // 600 runs over 6 possible orders make missing any one order very unlikely. Getting all 6
        // from a prefix of 2 means the first two slots can each take any of the three values.
        for (int n = 0; n < 600; n++) {
            Integer[] vals = {1, 2, 3};
            RandomUtils.shufflePrefix(vals, 2);
            orders.add(Arrays.toString(vals));
        }
        assertEquals(6, orders.size());
    }

    @Test
    public void randomSamplePrefixCanPickEveryValueFirst() {
        Set<Integer> firsts = new HashSet<>();
        // 200 draws over 3 values; a value that can never come first leaves the set short of 3.
        for (int n = 0; n < 200; n++) {
            firsts.add(RandomUtils.randomSamplePrefix(new int[]{1, 2, 3}, 1)[0]);
        }
        assertEquals(3, firsts.size());
    }
}
