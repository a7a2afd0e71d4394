package com.pelvobex.SYDReader;

// Nibble-wise CRC-16 with polynomial 0x1021 over a range, starting from a given value
public final class CrcPartial
{
  private static char[] crcTable = { 0, 4129, 8258, 12387, 16516, 20645, 24774, 28903, 33032, 37161, 41290, 45419, 49548, 53677, 57806, 61935 };

  /**
   * The loop covers data[offset] to data[offset + length - 1]. Passing in the CRC of an earlier
   * range continues the computation across ranges.
   */
  public static char computeCrc(byte[] data, int offset, int initial, int length)
  {
    char crc = (char)initial;
    for (int i = offset; i < length + offset; i++) {
      // Each byte is processed as two 4-bit steps: first the high nibble, then the low one.
      char temp = (char)((char)(crc << 4) ^ crcTable[((char)(crc >> 12) ^ data[i] >> 4) & 0xF]);
      crc = (char)((char)(temp << 4) ^ crcTable[((char)(temp >> 12) ^ data[i] & 0xF) & 0xF]);
    }
    return crc;
  }
}
