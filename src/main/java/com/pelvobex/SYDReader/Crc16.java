/*
 * Computes a 16-bit CRC over the first length bytes of data, starting from zero, and returns it as
 * a char; a length of zero returns zero.
 */
package com.pelvobex.SYDReader;

// Nibble-wise CRC-16 with polynomial 0x1021, initial value 0
public final class Crc16
{
  private static char[] crcTable = { 0, 4129, 8258, 12387, 16516, 20645, 24774, 28903, 33032, 37161, 41290, 45419, 49548, 53677, 57806, 61935 };

  public static char computeCrc(byte[] data, int length)
  {
    char crc = '\000';
    for (int i = 0; i < length; i++) {
      char temp = (char)((char)(crc << 4) ^ crcTable[((char)(crc >> 12) ^ data[i] >> 4) & 0xF]);
      crc = (char)((char)(temp << 4) ^ crcTable[((char)(temp >> 12) ^ data[i] & 0xF) & 0xF]);
    }
    return crc;
  }
}
