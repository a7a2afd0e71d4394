/*
 * Stores values through SharedPrefUtil with a DES key and checks four things: the stored text
 * differs from the plain value, the same key reads it back, a missing name yields the given
 * default, and a different key throws.
 */
package com.ai.ipu.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.app.ApplicationManager;

import java.security.Key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilTest {

    @Before
    public void setUp() {
        // SharedPrefUtil works on the application held by ApplicationManager, so the Robolectric
        // application is set first.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void encryptedValueIsStoredCipheredAndReadBackWithItsKey() throws Exception {
        Key key = DES.getKey("resKey-2026");
        SharedPrefUtil.put("IpuSharedPre", "username", "张三@jalnovia", key);

        // The keyless get returns the string exactly as stored.
        String stored = SharedPrefUtil.get("IpuSharedPre", "username");
        assertNotEquals("张三@jalnovia", stored);
        assertEquals("张三@jalnovia", SharedPrefUtil.get("IpuSharedPre", "username", "", key));
        assertEquals("guest", SharedPrefUtil.get("IpuSharedPre", "nickname", "guest", key));
    }

    @Test
    public void encryptedValueDoesNotOpenWithAnotherKey() throws Exception {
        SharedPrefUtil.put("IpuSharedPre", "token", "abc123", DES.getKey("first-key"));

        assertThrows(Exception.class,
                () -> SharedPrefUtil.get("IpuSharedPre", "token", "", DES.getKey("other-key")));
    }
}
