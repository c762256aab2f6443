/*
 * Round-trip check: the Base64 text from encryptString, decoded, must read back as the same UTF-8
 * string through wrapDecryptStream and copyStream.
 */
package com.belmelix.common.utils;

import android.util.Base64;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;

public class FileUtilsTest {

    @Test
    public void encryptedStringDecryptsBack() throws Exception {
        // Mixes CJK, digits and ASCII so that multi-byte UTF-8 characters are tested too.
        String plain = "北京市 1路 bus";
        byte[] encrypted = Base64.decode(FileUtils.encryptString(plain), Base64.NO_WRAP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStream(FileUtils.wrapDecryptStream(new ByteArrayInputStream(encrypted)), out);
        assertEquals(plain, out.toString("UTF-8"));
    }
}
