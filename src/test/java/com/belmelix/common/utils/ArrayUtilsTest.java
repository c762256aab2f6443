/*
 * Checks that ArrayUtils.equalsArray reports arrays of unequal length as different, whichever
 * argument is the longer one.
 */
package com.belmelix.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ArrayUtilsTest {

    @Test
    public void arraysOfDifferentLengthsAreNotEqual() {
        assertFalse(ArrayUtils.equalsArray(new String[]{"1", "2"}, new String[]{"1"}));
        assertFalse(ArrayUtils.equalsArray(new String[]{"1"}, new String[]{"1", "2"}));
    }
}
