/*
 * Checks that replies start with a zero status byte, then copies either the rest or a body
 * prefixed by a little-endian length.
 */
package com.pelvobex.Protocol;

public final class PacketParser {

	// length will be output
	static public int parseShortPacket(byte[] packet, int packetLen , short[] outLen,
			byte[] outBuf) {
		int ret = 0;
		if (packet[0] != 0)
			ret = -1;
		else {
			// Copies everything after the status byte, so outBuf must hold packetLen-1 bytes.
			outLen[0] = (short) (packetLen - 1);
			System.arraycopy(packet, 1, outBuf, 0, outLen[0]);
		}
		return ret;
	}

	static public int parseLengthPacket(byte[] packet, byte[] outBuf,int[] outLen) {
		int ret = 0;
		if (packet[0] != 0 || packet.length < 3)
			ret = -1;
		else 
		{
			int len = LittleEndian.readShort(new byte[] { packet[1], packet[2] } );
			// Rejects a declared length longer than the bytes after the 3-byte header or longer
			// than outBuf.
			if (len > packet.length - 3 || len > outBuf.length)
				return -1;
			outLen[0]=len;
			System.arraycopy(packet, 3, outBuf, 0, outLen[0]);
		}
		return ret;
	}

	public static int buildCommandPacket(byte[] commandBuffer, int[] retLen) {
		// With no payload, encodeFrame writes 17 bytes, so retLen[0] becomes 17.
		retLen[0] = FrameCodec.encodeFrame((byte) 0x0a, (byte) 0x04, new byte[256],0, commandBuffer);
		return 0;
	}
}
