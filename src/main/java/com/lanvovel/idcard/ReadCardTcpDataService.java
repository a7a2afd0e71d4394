/*
 * Keeps one outgoing TCP connection to a server and exchanges raw byte frames over it for the
 * card-reading flow. connect opens the socket and its buffered streams into shared fields, and
 * sent, receive, stop and the two thread starters all work on those fields, so connect must
 * succeed before the others do anything useful. The receiver threads wrap the same socket, look at
 * the first byte of each frame, and hand results to IdcardActivity: forwarded bytes go to its
 * Bluetooth service and a decoded file name goes to recvfilename. Every public instance method is
 * synchronized, so only one of them at a time touches the socket fields.
 */
package com.lanvovel.idcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.Selector;
import java.nio.charset.Charset;

public class ReadCardTcpDataService
{
	private SharedPreferences systemPreference;
	private boolean switchFlag = true;
	private Charset charset = Charset.forName("UTF-8");
	private Charset charset2 = Charset.forName("ASCII");
	private BroadcastReceiver receiver;
	private Selector selector = null;
	private Socket socketin = null;
	private BufferedInputStream isall = null;
	private BufferedOutputStream osall = null;

	public ReadCardTcpDataService(Context context)
	{
	}

	/**
	 * Returns 1 when the socket and both stream wrappers are open, and 0 on any IOException.
	 */
	public synchronized int connect(String ServerIP, int Port)
	{
		try
		{
			Log.e("ERROR", "Socket connecting, IP:" + ServerIP + ", port:" + Port);
			socketin = new Socket(ServerIP, Port);
			isall = new BufferedInputStream(socketin.getInputStream());
			osall = new BufferedOutputStream(socketin.getOutputStream());
		} catch (IOException e)
		{
			e.printStackTrace();
			Log.e("ERROR", "Socket connect failure.");
			// When new Socket throws, the fields keep their earlier values, so this cleanup closes
			// the streams and socket left by an earlier successful connect, if any.
			try
			{
				if (isall != null)
				{
					System.out.println("is is not null");
					socketin.shutdownInput();
					isall.close();
				}
				if (osall != null)
				{
					System.out.println("os is not null");
					socketin.shutdownOutput();
					osall.close();
				}
				if (socketin != null)
				{
					System.out.println("s is not null");
					socketin.close();
				}
			} catch (Exception e11)
			{
				e11.printStackTrace();
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Writes the first length bytes and flushes so the frame goes out at once. Returns 0 on
	 * success and -1 if write or flush throws. It also returns 0 when no connection was opened,
	 * and then nothing is sent.
	 */
	public synchronized int sent(byte[] sbuffer, int length)
	{
		try
		{
			if (osall != null)
			{
				osall.write(sbuffer, 0, length); // 发送
				osall.flush();
				Log.e("Test", "Pass tcp send Here 31.");
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			Log.e("Test", "Pass tcp send Here 5.");
			return -1;
		}
		return 0;
	}

	/**
	 * Blocks up to 30 seconds for a single read into a buffer of the requested size. One read may
	 * return fewer bytes, leaving the rest zero. On a timeout or other error, byte 0 is set to
	 * 0xff as a failure marker and the connection is closed.
	 */
	public synchronized byte[] receive(int lenth)
	{
		byte[] revbuf = new byte[lenth];
		Log.e("Test", "Pass tcp send Here receive 32.");
		try
		{
			if (isall != null)
			{
				socketin.setSoTimeout(30000);
				isall.read(revbuf);// 接收
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
			revbuf[0] = (byte) 0xff;
			close_socket(socketin, isall, osall);
		}
		return revbuf;
	}

	/**
	 * connect must have succeeded first: a null socketin makes the ClientThread constructor throw
	 * NullPointerException, which it does not catch.
	 */
	public synchronized void revthread()
	{
		Thread Receive_Server_Data = new Thread(new ClientThread(socketin, 1));
		Receive_Server_Data.start();
	}

	/**
	 * The fields keep their references after closing, so a later sent or receive fails inside and
	 * returns its failure value.
	 */
	public synchronized void stop()
	{
		close_socket(socketin, isall, osall);
	}

	public synchronized void revbytethread()
	{
		Thread Receive_Server_Data = new Thread(new ReceiveByteThread(socketin, 1));
		Receive_Server_Data.start();
	}

	/**
	 * Closes input, output, then socket; an exception skips the remaining closes and is only
	 * printed. The one-second sleep afterwards runs while synchronized callers such as stop and
	 * receive still hold the instance lock.
	 */
	private void close_socket(Socket socket, BufferedInputStream is,
							  BufferedOutputStream os)
	{
		try
		{
			if (is != null)
			{
				System.out.println("is isnot null");
				is.close();
			}
			if (os != null)
			{
				System.out.println("os isnot null");
				os.close();
			}
			if (socket != null)
			{
				System.out.println("s isnot null");
				socket.close();
			}
			System.out.println("获得数据线程：释放结束");
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// 睡眠1s
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/* 接收socket信息的线程 */
	private class ClientThread extends Thread
	{
		private Socket socket = null;
		private BufferedInputStream is = null;
		private BufferedOutputStream os = null;

		private int sendmessageflag = 0;
		private int syn_flag = 0;
		private int flag = 1;

		/**
		 * Builds its own buffered streams over the socket, separate from isall and osall, so bytes
		 * buffered here are not seen by receive. If a stream getter throws IOException, the fields
		 * stay null and run fails at its first read.
		 */
		public ClientThread(Socket socket, int flag)
		{
			this.flag = flag;
			this.socket = socket;
			try
			{
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
		}

		public void stopit()
		{
			flag = 0;
		}

		@Override
		public void run()
		{
			// The loop only repeats after a type-0 frame; a timeout, a socket error, a type-1
			// frame or an unknown type ends the thread.
			while (flag == 1)
			{
				try
				{
					// With a one-second timeout, a quiet second raises SocketTimeoutException,
					// which is caught as InterruptedIOException and closes the socket.
					socket.setSoTimeout(1000);
					// A frame is a type byte followed by 64 payload bytes; a short read leaves the
					// tail zero.
					byte[] startSwitch = new byte[65];
					if (is.read(startSwitch) < 0)
					{
						close_socket(socket, is, os);
						return;
					}
					IdcardActivity.printHexString(startSwitch, 10);
					// Type 0: bytes 1 to 64 go to the Bluetooth service when one exists, otherwise
					// the frame is dropped.
					if (startSwitch[0] == 0)
					{
						if (IdcardActivity.bluetoothService != null)
						{
							byte[] startSwitchnew = new byte[64];
							for (int i = 0; i < 64; i++)
							{
								startSwitchnew[i] = startSwitch[i + 1];
							}
							Log.e("bt", "startSwitchnew=" + startSwitchnew);
							IdcardActivity.bluetoothService.write(startSwitchnew);
						}
					} else if (startSwitch[0] == 1)
					{
						// Type 1: bytes 1 to 30 are decoded as UTF-8 into the file name, with zero
						// padding kept as NUL characters. The thread then returns and leaves the
						// socket open.
						byte[] startname = new byte[30];
						for (int i = 0; i < 30; i++)
						{
							startname[i] = startSwitch[i + 1];
						}
						final String recvmesg = new String(startname, "UTF8");
						Log.e("ERROR", "Socket recvmesg:" + recvmesg);
						IdcardActivity.recvfilename = recvmesg;

						return;
					} else
					{
						// Any other type byte ends the thread and leaves the socket open.
						Log.e("ERROR", "Read card failure aaaaaa.");
						return;
					}
				} catch (InterruptedIOException e)
				{
					Log.e("ERROR", "test here OD TcpSocketAnalyze receive run 5 1");
					e.printStackTrace();
					close_socket(socket, is, os);
					return;
				} catch (SocketException e)
				{
					e.printStackTrace();
					close_socket(socket, is, os);
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
					close_socket(socket, is, os);
					return;
				}
			}
		}
	}

	/* 接收socket信息的线程 */
	private class ReceiveByteThread extends Thread
	{
		private Socket socket = null;
		private BufferedInputStream is = null;
		private BufferedOutputStream os = null;

		private int sendmessageflag = 0;
		private int syn_flag = 0;
		private int flag = 1;

		public ReceiveByteThread(Socket socket, int flag)
		{
			this.flag = flag;
			this.socket = socket;
			try
			{
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
		}

		public void stopit()
		{
			flag = 0;
		}

		@Override
		public void run()
		{
			try
			{
				// Runs once: a single read of up to 100 bytes with a 20-second timeout, then a
				// check of the first two bytes.
				if (flag == 1)
				{

					socket.setSoTimeout(20000);

					byte[] recvDetail = new byte[100];
					is.read(recvDetail);
					Log.e("Error", "receive something.recvDetail[0]=" + recvDetail[0] + ",recvDetail[1]=" + recvDetail[1]);

					// 0x81 followed by 0x13 is only logged.
					if (recvDetail[0] == (byte) 0x81)
					{
						if (recvDetail[1] == 0x13)
						{
							Log.e("Error", "pass 0x13");
						}

					}

					if (recvDetail[0] == (byte) 0x80)
					{
						// 0x80 0x02: bytes 2 to 99 are decoded as UTF-8 into the file name,
						// trailing zeros kept as NUL characters, and the socket is then closed.
						if (recvDetail[1] == 0x02 && recvDetail.length > 2)
						{
							byte[] filename = new byte[recvDetail.length - 2];
							for (int tem = 2; tem < recvDetail.length; tem++)
							{
								filename[tem - 2] = recvDetail[tem];
							}
							try
							{
								String data = new String(filename, 0, recvDetail.length - 2, "UTF8");
								Log.e("Error", "data is:" + data);
								IdcardActivity.recvfilename = data;
								close_socket(socket, is, os);
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
						}
						// 0x80 0x03 is only logged as a timeout; the socket stays open.
						if (recvDetail[1] == 0x03)
						{
							Log.e("Error", "Time Out.");
							Log.e("ERROR", "Read card failure bbbbbb.");
						}
					}
				}
			} catch (InterruptedIOException e)
			{
				Log.e("ERROR", "test here OD TcpSocketAnalyze receive run 5 1");
				Log.e("ERROR", "Read card failure ccccccc.");
				e.printStackTrace();
				close_socket(socket, is, os);
			} catch (SocketException e)
			{
				e.printStackTrace();
				close_socket(socket, is, os);
				Log.e("ERROR", "Read card failure ddddddd.");
			} catch (IOException e)
			{
				e.printStackTrace();
				close_socket(socket, is, os);
				Log.e("ERROR", "Read card failure eeeeeee.");
			}
		}
	}

	/**
	 * Decodes backslash escapes in in[off..off+len): a backslash, u and four hex digits become one
	 * char, backslash t, r, n and f become control characters, and a backslash before any other
	 * char yields that char. An output of len chars is always enough, since each escape uses at
	 * least two input chars for one output char. Example: backslash, u, 0, 0, 4, 1 builds value 0,
	 * 0, 4, then 0x41 = 65, giving 'A'. A non-hex digit throws IllegalArgumentException.
	 */
	public static String fromEncodedUnicode(char[] in, int off, int len)
	{
		char aChar;
		char[] out = new char[len]; // 只短不长
		int outLen = 0;
		int end = off + len;

		while (off < end)
		{
			aChar = in[off++];
			if (aChar == '\\')
			{
				aChar = in[off++];
				if (aChar == 'u')
				{
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++)
					{
						aChar = in[off++];
						switch (aChar)
						{
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								value = (value << 4) + aChar - '0';
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								value = (value << 4) + 10 + aChar - 'a';
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								value = (value << 4) + 10 + aChar - 'A';
								break;
							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					out[outLen++] = (char) value;
				} else
				{
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					out[outLen++] = aChar;
				}
			} else
			{
				out[outLen++] = aChar;
			}
		}
		return new String(out, 0, outLen);
	}

}
