/*
 * Checks that encryptUserPassword keys on the user name fitted to eight characters: "abc" gives
 * the same result as "abc00000", a longer name the same as its first eight, and "abc" differs from
 * "abcx".
 */
package com.privilia.youji.yoki.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    @Test
    public void passwordKeyIsTheUserNamePaddedWithZerosOrCutToEight() {
        String pwd = "secret12";
        assertEquals(UrlConfig.encryptUserPassword("abc00000", pwd), UrlConfig.encryptUserPassword("abc", pwd));
        assertEquals(UrlConfig.encryptUserPassword("abcdefgh", pwd), UrlConfig.encryptUserPassword("abcdefgh@mail.com", pwd));
        assertNotEquals(UrlConfig.encryptUserPassword("abc", pwd), UrlConfig.encryptUserPassword("abcx", pwd));
    }
}
