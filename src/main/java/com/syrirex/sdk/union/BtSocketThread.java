/*
 * A reader thread for one Bluetooth socket: run reads bytes into a DataTransfer buffer, splits
 * them into frames, and hands each frame to its BtReadClient owner, while sendData writes on the
 * caller's thread. Each frame is parsed in two stages: a header of mode bytes that sets
 * expectedLen, then a body of that length. The header kind picks the handler: 0xBB goes to
 * handleReply, headerB to handleData with a follow-up command, and headerA to handleDataWithCA. A
 * read failure while connected marks the owner disconnected and ends the loop.
 */
package com.syrirex.sdk.union;

import android.bluetooth.BluetoothSocket;

import com.syrirex.sdk.DataTransfer;
import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.utils.Base64;
import com.syrirex.sdk.utils.ByteUtils;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

class BtSocketThread extends Thread {
	private BluetoothSocket socket;
	private DataInputStream input;
	private DataOutputStream output;

	private DataTransfer dataTransfer;
	/**
	 * -1 while a header is awaited; otherwise the length of the body still to be read.
	 */
	private int expectedLen;
	private byte[] readBuffer = new byte[2048];
	/**
	 * Header length in bytes, 3 or 7, set by BtReadClient.
	 */
	int mode;
	private byte[] header;
	final BtReadClient owner;
	
	public BtSocketThread(BtReadClient owner, BluetoothSocket socket) {
		this.owner = owner;
		mode = 3;
		this.socket = socket;
		
		try {
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(socket.getOutputStream());
			
			this.resetTransfer();
		} catch (IOException e) {
			e.printStackTrace();
			
			LogUtils.e("");
		}
	}
	
	public void resetTransfer() {
		expectedLen = -1;
		dataTransfer = new DataTransfer(2048);
	}
	
	public void sendData(byte[] data) {
		try {
			// Discards any partial incoming frame before each send, so the reply is parsed from an
			// empty buffer.
			resetTransfer();

			// Frames starting with headerA are logged as an empty type-1 frame instead of their
			// real bytes.
			if (Arrays.equals(owner.headerA, Arrays.copyOf(data, 5))) {
				LogUtils.i("bt send data :" + ByteUtils.formatData(owner.buildFrame((byte) 1, new byte[] {})));
			} else {
				LogUtils.i("bt send data :" + ByteUtils.formatData(data));
			}
			output.write(data, 0, data.length);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			
			// A write failure closes the socket, which also stops run.
			closeSocket();
		}
	}
	
	public void logError(){
		LogUtils.e("");
	}

	public void closeSocket(){
		try {
			if ( socket!=null ) {
				socket.close();
			}
			
			socket = null;
		} catch (IOException e1) {
			LogUtils.e("");
		}
	}
	@Override
	public void run() {
		while (true) {
				if ( socket==null ) {
					break;
				}
			
			try {
				int byteLen = input.read(readBuffer, 0, readBuffer.length);

				if (byteLen > 0) {
					dataTransfer.AddData(readBuffer, byteLen);
					
					byte[] data;
					
					while (dataTransfer.GetDataLen() > 0) {
						if (expectedLen == -1) {
							if (dataTransfer.GetDataLen() < mode) {
								break;
							}

							header = new byte[mode];
							dataTransfer.ReadMultiData(header, header.length);
							
							if (Arrays.equals(new byte[] { (byte) 0xA5, (byte) 0xA5 }, Arrays.copyOf(header, 2))) {
								// Lengths are two big-endian bytes, so 0x01,0x02 gives 258.
								expectedLen = (header[4] & 0xFF) * 256 + (header[5] & 0xFF);
							} else if (header[0] == (byte) 0xBB) {
								// The length byte plus one for the checksum, e.g. 0x10 gives 17; a
								// zero length leaves expectedLen at -1, so the next bytes are read
								// as a new header.
								int frameLen = (header[2]&0xFF) + 1;

								if (frameLen > 1) {
									expectedLen = frameLen;
									owner.needRetry = true;
								}
							} else if (Arrays.equals(owner.headerB, Arrays.copyOf(header, 5))) {
								int frameLen = (header[5] & 0xFF) * 256 + (header[6] & 0xFF);

								// Lengths outside 3..84 leave expectedLen at -1 and the next bytes
								// are parsed as a header.
								if (frameLen >= 0x3 && frameLen <= 0x54) {
									expectedLen = frameLen;
									owner.needRetry = true;
								}
							} else if (Arrays.equals(owner.headerA, Arrays.copyOf(header, 5))) {
								expectedLen = (header[5] & 0xFF) * 256 + (header[6] & 0xFF);
							} else {
								// For an unknown header, the owner is told with nulls and the
								// remaining bytes wait for the next read.
								owner.handleDataWithCB(null, null);
								LogUtils.e("不支持的数据头" + expectedLen + " " + ByteUtils.formatData(header));
								break;
							}
						} else if (dataTransfer.GetDataLen() < expectedLen) {
							break;
						} else {
							// A zero length is not read as a body; parsing goes back to headers.
							if (expectedLen <= 0) {
								expectedLen = -1;
								break;
							}

							data = new byte[expectedLen];
							dataTransfer.ReadMultiData(data, expectedLen);
							
							if (Arrays.equals(owner.headerB, Arrays.copyOf(header, 5))) {
								owner.needRetry = false;
								
								LogUtils.i("bt receive 0x13 " + (owner.lastCmdResult + 1) + " "+ ByteUtils.formatData(data));
								owner.lastCmdResult = owner.handleData(header, data);
							
								expectedLen = -1;
								
								byte[] nextCommand = null;
								
								// The same follow-up mapping as handleReply's 0x13 branch, with
								// the nCmdArr bounds checked in one condition.
								if (owner.lastCmdResult == 3) {
									nextCommand = new byte[] { };
								} else if (owner.lastCmdResult == 5) {
									nextCommand = new byte[] { };
								} else if (owner.lastCmdResult >= 7 && owner.lastCmdResult < owner.nCmdArr.length + 7) {
									nextCommand = Base64.decode(owner.nCmdArr[owner.lastCmdResult - 7]);
								}
								
								if (nextCommand != null) {
									owner.doInBackground(nextCommand);
								}
							} else if (Arrays.equals(owner.headerA, Arrays.copyOf(header, 5))) {
								owner.handleDataWithCA(data, expectedLen);
								owner.cancelLatch();
								expectedLen = -1;
							} else if (header[0] == (byte) 0xBB) {
								owner.needRetry = false;
								owner.handleReply(header, data);
								expectedLen = -1;
							}
						}
					}
				}
			
			} catch (IOException e) {
				LogUtils.e("IOException " + e.getMessage());
				
				// Only a failure with the socket still set and the owner still connected marks the
				// link broken; after closeSocket the socket is null, so the loop just ends.
				if ( socket!=null ) {
					if ( owner.readThread!=null && BtReadClient.connState==2 ) {
						BtReadClient.connState = 0;
						
						if ( owner.bluetoothListener!=null ) {
							owner.bluetoothListener.connectResult(false);
						}

						owner.retIDCard = new IDCardItem(CardCode.KT8000_BTH_Broken);
						owner.readThread = null;
					}
				}
				
				break;
			}
		}
	}
}
