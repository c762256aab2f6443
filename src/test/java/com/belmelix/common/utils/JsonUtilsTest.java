/*
 * Checks that JsonUtils.fromJson reads the JSON strings "true", "false" and "1" into boolean
 * fields, both primitive and boxed.
 */
package com.belmelix.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JsonUtilsTest {

    static class Flags {
        boolean a;
        Boolean b;
        boolean c;
    }

    @Test
    public void booleanFieldsReadStringWordsAndNumbers() {
        Flags flags = JsonUtils.fromJson("{\"a\":\"true\",\"b\":\"false\",\"c\":\"1\"}", Flags.class);
        assertTrue(flags.a);
        assertFalse(flags.b);
        assertTrue(flags.c);
    }
}
