/*
 * Keeps two independent ring buffers in static state: 4096 bytes for words and 12288 for image
 * data. Each push writes at its write position and each pop reads at its read position, both
 * wrapping modulo the buffer length. A count of held bytes makes a push on a full buffer or a pop
 * on an empty one return false without changing anything. Popped bytes come back through element 0
 * of a caller-supplied array, and reset discards unread bytes by zeroing positions and count.
 */
package com.pelvobex.Protocol;

import android.util.Log;

public final class DualByteQueue {
	
	private static int wordWritePos;
	private static int wordReadPos;
	private static int wordCount;
	private static byte [] wordBuf = new byte[4096];
	public static void resetWordBuf()
	{
		wordWritePos=wordReadPos=wordCount=0;
	}
	
	public static boolean pushWordByte(byte src)
	{
		if(wordCount>=wordBuf.length)
		{
			Log.e("","wordbuf overflow...");
			return false;
		}
		wordBuf[wordWritePos++]=src;
		wordWritePos%=wordBuf.length;
		wordCount++;
		return true;
	}
	public static boolean popWordByte(byte[] dstWrapper)
	{
		if(wordCount==0)return false;
		dstWrapper[0]=wordBuf[wordReadPos++];
		wordReadPos%=wordBuf.length;
		wordCount--;
		return true;
	}
	
	private static int imageWritePos;
	private static int imageReadPos;
	private static int imageCount;
	private static byte [] imageBuf = new byte[384*32];
	
	public static void resetImageBuf()
	{
		imageWritePos=imageReadPos=imageCount=0;
	}
	/**
	 * Returns 12288 minus the bytes held, so an empty buffer reports 12288.
	 */
	public static int imageFreeSpace()
	{
		return imageBuf.length-imageCount;
	}
	public static boolean pushImageByte(byte src)
	{
		if(imageCount>=imageBuf.length)
		{
			Log.e("","imagebuf overflow...");
			return false;
		}
		imageBuf[imageWritePos++]=src;
		imageWritePos%= imageBuf.length;
		imageCount++;
		return true;
	}
	
	public static boolean popImageByte(byte[] dstWrapper)
	{
		if(imageCount==0)return false;
		dstWrapper[0]=imageBuf[imageReadPos++];
		imageReadPos%=imageBuf.length;
		imageCount--;
		return true;
	}
}
