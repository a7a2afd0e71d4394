/*
 * Checks two behaviours of the card reader code. Parsing a card buffer must leave no image.wlt
 * file in the external storage directory, and an interrupted wait in Interface.acquire must not
 * free the permit another thread holds.
 */
package com.pelvobex.SYDReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SYDReaderTest {

    @Test
    public void parsedCardPhotoIsNotLeftOnSharedStorage() {
        // A zeroed 1295-byte buffer holding the name as UTF-16LE at offset 10, plus short UTF-16LE
        // fields at offsets 40 and 42.
        byte[] card = new byte[1295];
        byte[] name = "张三".getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(name, 0, card, 10, name.length);
        System.arraycopy("1".getBytes(StandardCharsets.UTF_16LE), 0, card, 40, 2);
        System.arraycopy("01".getBytes(StandardCharsets.UTF_16LE), 0, card, 42, 4);
        File shared = new File(Environment.getExternalStorageDirectory(), "image.wlt");
        // Creating the directory means the file could be written there, so the absence check has
        // meaning.
        shared.getParentFile().mkdirs();

        IdCardInfo2 info = IdCardInfo2.parseCard(card);

        assertEquals("张三", info.name);
        assertFalse(shared.exists());
    }

    @Test
    public void interruptedWaiterLeavesTheHeldPermitHeld() throws Exception {
        assertTrue(Interface.acquire());
        try {
            Thread waiter = new Thread(Interface::acquire);
            waiter.start();
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            waiter.interrupt();
            waiter.join();
            // False here means no permit became free when the waiter was interrupted.
            assertFalse(Interface.tryAcquire());
        } finally {
            Interface.release();
        }
    }
}
