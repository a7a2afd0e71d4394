/*
 * Treats buffer[0] as the low byte, so {0x34,0x12} gives 0x1234.
 */
package com.pelvobex.Protocol;

public final class LittleEndian {
	static public int readShort(byte[] buffer) {
		int ret = 0;
		for (int i = 1; i>=0; i--)
			ret = (ret << 8) | (buffer[i] & 0xff);
		return ret;
	}
}
