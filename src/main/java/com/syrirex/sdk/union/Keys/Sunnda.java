/*
 * KeyFactory returns this key when the name contains HOD but not KT8003. Each getKey call builds a
 * fresh array, so a caller's changes do not carry over to later calls.
 */
package com.syrirex.sdk.union.Keys;

public class Sunnda extends BaseKey {

    @Override
    public byte[] getKey() {
        // placeholder key, 24 bytes
        return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00};
    }
}
