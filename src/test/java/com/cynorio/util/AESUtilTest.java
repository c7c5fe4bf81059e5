package com.cynorio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request encryption: what one side encrypts under a HiNo the other side decrypts under the same one only. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void roundTripUnderTheSameIdOnly() throws Exception {
        String body = "{\"sendtime\":\"1\",\"pwd\":\"秘密\"}";
        String url = "https://api.example/cihimobile/user/login/100234";
        String sealed = AESUtil.encrypts2s(body, url);
        assertNotEquals(body, sealed);
        assertEquals(body, AESUtil.decrypts2s(sealed, url));
        assertNotEquals(body, AESUtil.decrypts2s(sealed, "https://api.example/cihimobile/user/login/700231"));
    }
}
