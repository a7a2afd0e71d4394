/*
 * Computes a 16-bit CRC with polynomial 0x1021 and a start value of 0. Each byte is fed in as two
 * nibbles, high nibble first, through a 16-entry table.
 */
package com.pelvobex.Protocol;

public final class Crc16 {

	private static char[] crcTable;

	static {
		// i*0x1021 equals the carry-less product because i<<12, i<<5 and i never overlap; for
		// example, i=3 gives 0x3063.
		crcTable = new char[16];
		for (int i = 0; i < 16; i++)
			crcTable[i] = (char) (i * 0x1021);
	}
	public static  char crc16( byte[] buf,int start,int len)
	{
		char crc= 0;
		int i,da;
		for (i = start; i < start+len; i++) {
			da=  ((char)((buf[i]>>4) ^  ((char)(crc >>12& 0xff)))) & 0x0f;
			crc=  (char) ((crc << 4)^crcTable[da]);

			da=  ((char)((buf[i]) ^ ((char)(crc >>12& 0xff)))) & 0x0f;
			crc=  (char)( (crc << 4)^crcTable[da]);
		}
		return crc;
	}
	
}
