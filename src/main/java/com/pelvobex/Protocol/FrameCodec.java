package com.pelvobex.Protocol;

import android.util.Log;

public final class FrameCodec {
	private static byte sequence = 0;

	// outBuf receives the whole frame, 17 bytes more than the user data
	public static int encodeFrame(byte cmdA, byte cmdB, byte[] inBuf,
			int inLen, byte[] outBuf) {
		int caret = 0;
		for (int i = 0; i < 8; i++)
			outBuf[caret++] = 0x55;

		outBuf[caret++] = 0x04;
		// The length field counts the data plus five bytes.
		final int XLEN = inLen + 5;
		outBuf[caret++] = (byte) ( XLEN/*>>0*/ );
		outBuf[caret++] = (byte) ( XLEN >>8);
		outBuf[caret++] = 0;
		outBuf[caret++] = cmdA; // cmdA
		outBuf[caret++] = cmdB; // cmdB
		if(inLen!=0){
			System.arraycopy(inBuf, 0, outBuf, caret, inLen); // data
			caret += inLen;
		}
		
		 // The CRC covers from the length field through the end of the data, skipping the eight
		 // 0x55 preamble bytes and 0x04.
		 char sc=Crc16.crc16(outBuf,9 , caret-9  );
		
		outBuf[caret++] = (byte) (sc & 0xff); //checksum LOW
		outBuf[caret++] = (byte) ( (sc >>8)& 0xff) ; //checksum HIGH
		outBuf[caret++] = 0x6;
		return caret;
	}

	// outLen to get output data length
	public static int decodeFrame(byte[] inBuf, int inLen, byte[] outBuf,int[] outLen) {
		int ret = 0;
		// check header
		if (inBuf[0] != 0x7e) {
			Log.e("","packet header illegal!");
			ret = -2;
			return ret;
		}
		// check ender
		if (inBuf[inLen - 1] != 0x7f) {
			Log.e("","packet ender illegal!");
			ret = -3;
			return ret;
		}
		//get length
		int PACK_LEN= (((int)(inBuf[3]&0xff)) | ((((int)inBuf[4])&0xff) << 8));
		// A valid frame is 8 bytes longer than its data: header, two command bytes, two length
		// bytes, two CRC bytes and ender.
		if (inLen != PACK_LEN + 8 || PACK_LEN > outBuf.length) {
			Log.e("","packet length illegal!");
			ret =  -4;
			return ret;
		}
		// compute check sum
		char crc = Crc16.crc16(inBuf, 1, 4 + PACK_LEN);
		// check sum
		if (inBuf[inLen - 3] != (byte)( crc&0xff) || inBuf[inLen - 2] !=(byte) (( crc>>8)&0xff)  )	{
			Log.e("","packet crc illegal!");
			ret= -5;
			return ret;
		}
		// get data
		System.arraycopy(inBuf, 5, outBuf, 0, PACK_LEN);
		outLen[0] = PACK_LEN;
		return ret;
	}

	// SHORT PACKET

	public static int encodeShortFrame(byte cmdA, byte cmdB, byte[] inBuf,
			int inLen, byte[] outBuf) {
		int caret = 0;
		
		// header
		outBuf[caret++] = 0x7e; // header
		outBuf[caret++] = cmdA; // cmdA
		outBuf[caret++] = cmdB; // cmdB
		outBuf[caret++] = (byte) (inLen );
		outBuf[caret++] = (byte) (inLen>>8);
		// data
		System.arraycopy(inBuf, 0, outBuf, caret, inLen); // data
		caret += inLen;
		
		// crc
		char crc = Crc16.crc16(outBuf, 1, (1 + 4 + inLen -1) );
		outBuf[caret++] = (byte) (crc & 0xff); // checksum LOW
		outBuf[caret++] = (byte) ((crc >>8)& 0xff); // checksum HIGH
		outBuf[caret++] = 0x7f;

		return caret;

	}

}
