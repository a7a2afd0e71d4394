/*
 * Writes src at index buf_pos[0], then advances that shared caret by one.
 */
package com.pelvobex.Protocol;

public final class ByteAppender {
	
	static public void appendByte(byte src,byte [] buf,int[]buf_pos)
	{
		buf[buf_pos[0]++]=src;
	}
}
