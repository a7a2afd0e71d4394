/*
 * Maps one printer status byte to a result code. The byte is taken from offset 2 of a packet
 * starting 0x55 0x00, or from offset 0 of the packet; a bad prefix gives -6.
 */
package com.pelvobex.Protocol;

import android.util.Log;

public final class PrinterStatus {
	// maps the printer status bits to a result code
	static private int decodePrinterStatus(byte data)
	{
		Log.d("",String.format("Printer Status=%02x", data&0xff ));
		if(data==0)
			return 0x00;
		
			// Bit 0x10 wins over the others. Otherwise the lowest set bit among 0x01-0x08 picks
			// 0x62-0x65, so 0x06 gives 0x63. A byte with only bits 0x20-0x80 set falls through to
			// -1.
			if( (data & 0x10 )!=0)
				return 0x66;
			if( (data & 0x01 )!=0) 
				return 0x62;
			else if( (data & 0x02 )!=0)
				return 0x63;
			else if( (data & 0x04 )!=0)
				return 0x64;
			else if( (data & 0x08 )!=0)
				return 0x65;

		return -1;
	}
	
	static public int parseStatusPacket(byte[] packet)
	{
		if (packet[0] == 0x55 && packet[1] == 0) { 
			return decodePrinterStatus( packet[2]);
		}
		return -6;
	}

	static public int readPrinterStatus(byte[] packet) 
	{
		return decodePrinterStatus( packet[0]);
	}

	static public int checkPrinterStatus(byte[] packet)
	{
		return decodePrinterStatus( packet[0]);
	}

	static public int queryPrinterStatus(byte[] packet)
	{
		return decodePrinterStatus( packet[0]);
	}
}
