package com.belmelix.common.utils;

import com.belmelix.common.base.PrefKeys;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The encryption of the request protocol, called as RequestParamInterceptor calls it.
 */
public class AesCryptoTest {

    @Test
    public void interceptorPayloadSurvivesRoundTrip() {
        // What the interceptor encrypts: the form-encoded route, the parameters (a Chinese name
        // appended unencoded by some callers), the common parameters and the sign.
        String data = "user%2Fhome%3Fh=39.9%2C116.4&hn=天安门&token=abc&uid=10001&mobile=13800138000&latitude=-1.0&longitude=-1.0";
        String plain = StringUtils.sign(data);

        String hex = AesCrypto.encryptToHex(plain, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);

        assertTrue(hex, hex.matches("([0-9A-F]{32})+"));
        assertEquals(plain, AesCrypto.decryptFromHex(hex, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY));
    }

    @Test
    public void keyIsCutToSixteenCharactersAndIvIsIgnored() {
        String plain = "bonus/amount?uid=10001&token=abc";
        String hex = AesCrypto.encryptToHex(plain, PrefKeys.ENCRYPT_PREFIX, PrefKeys.ENCRYPT_KEY);

        // AES-128/ECB: only the first 16 characters of the key count, the iv not at all.
        assertEquals(hex, AesCrypto.encryptToHex(plain, PrefKeys.ENCRYPT_PREFIX.substring(0, 16), "another iv"));
        assertEquals(plain, AesCrypto.decryptFromHex(hex, PrefKeys.ENCRYPT_PREFIX.substring(0, 16), ""));
    }
}
