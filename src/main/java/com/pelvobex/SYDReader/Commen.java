/*
 * Stateless static helpers for byte handling: hex string encoding and decoding, little-endian
 * integer packing, packing ASCII digits into BCD nibbles and back, pixel/dip conversion, and hex
 * dumps written through LogUtil. BluetoothClient uses printhax to log outgoing data. None of the
 * methods keeps state between calls.
 */
package com.pelvobex.SYDReader;

import android.content.Context;

public final class Commen {
    /**
     * Adding 0.5 before truncation rounds to the nearest value, e.g. 45 px at density 2 gives 22.5
     * + 0.5 → 23.
     */
    public static int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
    }
    public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Low byte first: 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] short2bytes(short sValue){
      byte[] bRet = new byte[2];
      bRet[0] = (byte)(sValue & 0xff);
      bRet[1] = (byte) ((sValue >> 8) & 0xff);
      return bRet;
    }

  public Commen() {
  }

  /**
   * Accepts only len 2 and reads the pair swapped, so {0x34, 0x12} gives "1234"; any other len, or
   * too few bytes after startIdx, returns null.
   */
  public static String makeworld(byte[] src, int startIdx, int len) {
    if (len != 2)
      return null;
    if ((src.length - startIdx) < len)
      return null;

    StringBuffer strReturn = new StringBuffer();
    byte[] temp = new byte[] { src[startIdx + 1], src[startIdx] };
    for (int i = 0; i < 2; ++i) {
      String temp2 = Integer.toHexString(temp[i] & 0xff);
      if (temp2.length() == 1)
        temp2 = "0" + temp2;
      strReturn.append(temp2);
    }
    return strReturn.toString();
  }

  /**
   * Returns true only if len is positive, both arrays hold at least len bytes, and the first len
   * bytes match.
   */
  public static boolean bytememncmp(byte[] op1, byte[] op2, int len) {
    boolean bReturn = false;
    int op1Len = op1.length;
    int op2Len = op2.length;
    if (len <= 0)
      return bReturn;
    if (op1Len < len || op2Len < len)
      return bReturn;
    int count = 0;
    for (int i = 0; i < len; ++i) {
      if (op1[i] != op2[i])
        return bReturn;
      ++count;
    }
    if (count == len) {
      bReturn = true;
    }
    return bReturn;
  }

  public static int bytes2int(byte[] b) {
    return bytes2int(b, b.length);
  }

  /**
   * Little-endian over the first count bytes: it walks from the last byte down, shifting left 8
   * each time, so {0x34, 0x12} gives 0x1234; with more than four bytes the later-indexed ones
   * shift out.
   */
  public static int bytes2int(byte[] b, int count) {
    int mask = 255, temp = 0, res = 0;
    for (int i = count - 1; i >= 0; --i) {
      res <<= 8;
      temp = b[i] & mask;
      res |= temp;
    }
    return res;
  }

  /**
   * Index of the first zero byte, the array length if there is none, and 0 for null.
   */
  public static int endofstr(byte[] strSrc) {
    int ret = 0;

    if (strSrc == null) return ret;

    int nLength = strSrc.length;
    for (int i = 0; i < nLength; ++i) {
      if (strSrc[i] == '\0') {
        return i;
      }
    }
    ret = nLength;
    return ret;
  }

  public static String hax2str(byte[] src) {
    if (src == null) {
      return null;
    }

    int length = src.length;

    StringBuffer strReturn = new StringBuffer();

    for (int i = 0; i < length; ++i) {
      String temp = Integer.toHexString(src[i] & 0xFF);
      if (temp.length() == 1) {
        temp = "0" + temp;
      }
      strReturn.append(temp);
    }

    return strReturn.toString();
  }
  
  /**
   * 随意从某个位置开始, 转换指定个数成为字符窜...
   */
  public static String hax2str(byte[] src, int startIdx, int len) {
    if (src == null) {
      return null;
    }
    // Null is returned when fewer than len bytes follow startIdx.
    if ((src.length - startIdx) < len) {
      return null;
    }

    StringBuffer strReturn = new StringBuffer();

    for (int i = startIdx; i < (startIdx + len); ++i) {
      String temp = Integer.toHexString(src[i] & 0xFF);
      if (temp.length() == 1) {
        temp = "0" + temp;
      }
      strReturn.append(temp);
    }

    return strReturn.toString();
  }

  /**
   * Swaps the first two bytes in place and returns the same array, so it needs at least two
   * elements.
   */
  public static byte[] haxchange(byte[] in) {
    if (in == null) {
      return null;
    }

    byte temp = in[1];
    in[1] = in[0];
    in[0] = temp;

    return in;
  }

  /**
   * Odd length returns null; a pair that is not hex makes Integer.parseInt throw
   * NumberFormatException.
   */
  public static byte[] hexstr2byte(String strIn) {
    if (strIn.length() % 2 != 0) {
      return null;
    }

    byte[] byReturn = new byte[strIn.length() / 2];

    for (int i = 0; i < byReturn.length; ++i) {
      String temp = strIn.substring(i * 2, i * 2 + 2);
      byReturn[i] = ((byte) Integer.parseInt(temp, 16));
    }

    return byReturn;
  }

  /**
   * Bytes are read little-endian, so "3412" gives 0x1234; -1 stands for odd length but is also the
   * result for "ffffffff".
   */
  public static int hexstr2int(String strIn) {
    byte[] data = hexstr2byte(strIn);
    if (data != null) {
      return bytes2int(data);
    }

    return -1;
  }

  public static byte[] int2bytes(int num) {
    byte[] bytes = new byte[4];
    for (int i = 0; i < 4; ++i) {
      // The shift is 8 × i, so the low byte comes first: 0x12345678 gives {0x78, 0x56, 0x34,
      // 0x12}.
      bytes[i] = (byte) (num >>> (24 - (3 - i) * 8));
    }
    return bytes;
  }

  /**
   * Prints "0178".
   */
  public static void main(String[] args) {
    byte[] temp = { 1, 120 };
    System.out.println(hax2str(temp));
  }

  /**
   * Each pair of ASCII digits goes into one byte, the first digit in the low nibble; with an odd
   * count the last high nibble is 0x30, so "123" gives {0x21, 0x33}.
   */
  public static byte[] misstr2bcd(byte[] in) {
    int length = 0;
    if (in.length % 2 == 0) {
      length = in.length / 2;
    } else {
      length = in.length / 2 + 1;
    }
    byte[] out = new byte[length];

    for (int i = 0; i < out.length; ++i) {
      byte c1 = (byte) (i * 2 + 1 == in.length ? 0x30
          : in[(i * 2 + 1)] - 48 << 4);
      byte c2 = (byte) (in[(i * 2)] - 48);
      out[i] = (byte) (c1 | c2);
    }

    return out;
  }

  /**
   * Space-separated hex of the first nLen bytes, with a trailing space.
   */
  public static String mishax(byte[] in, int nLen) {
    if (in == null) {
      return null;
    }

    StringBuffer value = new StringBuffer();

    for (int i = 0; i < nLen; ++i) {
      String temp = Integer.toHexString(in[i] & 0xff);
      if (temp.length() == 1) {
        temp = "0" + temp;
      }

      value.append(temp);
      value.append(" ");
    }

    return value.toString();
  }

  /**
   * Returns 0 without work when logging is off and -1 for null; type 'i' logs at info level and
   * any other type at error level.
   */
  public static int printhax(byte[] in, int nLen, String strTag, char type) {
    if (!LogUtil.enabled) {
      return 0;
    }

    if (in == null) {
      return -1;
    }

    StringBuffer value = new StringBuffer();

    for (int i = 0; i < nLen; ++i) {
      String temp = Integer.toHexString(in[i] & 0xff);
      if (temp.length() == 1) {
        temp = "0" + temp;
      }

      value.append(temp);
      value.append(" ");
    }

    if (type == 'i') {
      LogUtil.info(strTag, value.toString());
    } else {
      LogUtil.error(strTag, value.toString());
    }
    return 0;
  }

  /**
   * Same packing as misstr2bcd, but it pads with 0, so "123" gives {0x21, 0x03}.
   */
  public static byte[] str2bcd(byte[] in) {
    int length = 0;
    if (in.length % 2 == 0) {
      length = in.length / 2;
    } else {
      length = in.length / 2 + 1;
    }
    byte[] out = new byte[length];

    for (int i = 0; i < out.length; ++i) {
      byte c1 = (byte) (i * 2 + 1 == in.length ? 0 : in[(i * 2 + 1)] - 48 << 4);
      byte c2 = (byte) (in[(i * 2)] - 48);
      out[i] = (byte) (c1 | c2);
    }

    return out;
  }

  /**
   * First digit in the high nibble: "123" gives {0x12, 0x30}.
   */
  public static byte[] str2bcdhfirst(byte[] in) {
    int length = 0;
    if (in.length % 2 == 0) {
      length = in.length / 2;
    } else {
      length = in.length / 2 + 1;
    }
    byte[] out = new byte[length];

    for (int i = 0; i < out.length; ++i) {
      byte c1 = (byte) (in[(i * 2)] - 48 << 4);
      byte c2 = (byte) (i * 2 + 1 == in.length ? 0 : in[(i * 2 + 1)] - 48);
      out[i] = (byte) (c1 | c2);
    }

    return out;
  }

  /**
   * Emits each byte low nibble first and drops one leading '0', so {0x21, 0x03} gives "1230"; an
   * empty array makes substring(0, 1) throw StringIndexOutOfBoundsException.
   */
  public static String bcd2str(byte[] bcd) {
    StringBuffer sb = new StringBuffer(bcd.length * 2);
    for (int i = 0; i < bcd.length; ++i) {
      sb.append(Integer.toHexString(bcd[i] & 0xf));
      sb.append(Integer.toHexString((bcd[i] & 0xf0) >>> 4));
    }
    if (sb.toString().substring(0, 1).equalsIgnoreCase("0")) {
      return sb.toString().substring(1);
    }
    return sb.toString();
  }

  /**
   * The tag follows every byte, including the last.
   */
  public static String sprinthax(byte[] src, String tag) {
    if (src == null) {
      return null;
    }

    int length = src.length;

    StringBuffer strReturn = new StringBuffer();

    for (int i = 0; i < length; ++i) {
      String temp = Integer.toHexString(src[i] & 0xFF);
      if (temp.length() == 1) {
        temp = "0" + temp;
      }
      strReturn.append(temp);
      strReturn.append(tag);
    }

    return strReturn.toString();
  }

  /**
   * @param in
   * @return 获取的是 unicode String
   */
  public static String byteToGBKStr(byte[] in) {
    String out = "";
    try {
      out = new String(in, "GBK");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return out;
  }

}
