/*
 * A single shared Bluetooth card-reader client that opens or adopts an RFCOMM socket, gives it to
 * a BtSocketThread that reads frames, and sends commands built by buildFrame. The request methods
 * write a frame, call launchLatch, and then read a field that handleReply fills on the reader
 * thread before it calls cancelLatch. readCard chains these steps: read the device info, look up
 * the device key, exchange a random key to form the session key, send status command 1, run the
 * server-assisted read, and send status command 2. Card data frames are decrypted with the session
 * key and passed to the superclass handlers, whose result codes pick the next command.
 */
package com.syrirex.sdk.union;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syrirex.sdk.DeviceInfo;
import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.IDCardReadClient;
import com.syrirex.sdk.bt.IBtConnectListener;
import com.syrirex.sdk.bt.OnBluetoothListener;
import com.syrirex.sdk.union.Keys.BaseKey;
import com.syrirex.sdk.union.Keys.KeyFactory;
import com.syrirex.sdk.utils.Base64;
import com.syrirex.sdk.utils.ByteUtils;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;
import com.syrirex.sdk.utils.ThreeDes;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**蓝牙通信设备
 * 
 *
 */
public class BtReadClient extends IDCardReadClient implements IBtConnectListener {
	/**
	 * The single instance, created on first use by getInstance because the constructor is private.
	 */
	private static BtReadClient instance = null;
	public static long TIME = 0L;
	OnBluetoothListener bluetoothListener;
	
	BtSocketThread readThread;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	
	/**
	 * Static so BtSocketThread can reset it to 0 directly when a read fails.
	 */
	static int connState = 0; //0表示未连接；2表示已连接
	private String logTag = getClass().getSimpleName();
	private SimpleDateFormat dateFormat=new SimpleDateFormat("");
	
	/**
	 * Holds the decrypted 0x12 reply; requestRandomKey clears it before each request, so null
	 * afterwards means no reply came.
	 */
	private byte[] response;
	/**
	 * Set to -1 before each status command and to 0 only when handleReply sees a 0x14 reply.
	 */
	private int status;
	protected String mDeviceInfo;
	
	/**
	 * Key for the device type, from KeyFactory; it decrypts the 0x12 reply and is XORed with the
	 * random key to form sessionKey.
	 */
	private byte[] deviceKey;
	/**
	 * Encrypts outgoing 0x3 frames and decrypts incoming 0x13 frames; while null, 0x13 bodies are
	 * passed on without decryption.
	 */
	private byte[] sessionKey;
	
	private String serverAddr = "";
	private int serverPort = 7443;
	private String userName = "admin";
	private String password = "";
	
	/**
	 * 24-byte key used as sessionKey on the branch where getDeviceInfo does not query the device.
	 */
	private byte[] blankKey = new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255,
			(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255,
			(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};

	private int cmdResult;
	int lastCmdResult;
	/**
	 * The reader thread sets this when a 0xBB or headerB header is accepted and clears it once the
	 * body is handled; readCard reads it after a timeout.
	 */
	boolean needRetry;
	
	private BtReadClient() {
		super();
		connState = 0;
	}
	
	/**
	 * Sends a one-byte command in a type-4 frame; returns 0 only if a 0x14 reply was seen by the
	 * time launchLatch(5) returns, and -1 otherwise, including when not connected.
	 */
	private int sendCommandStatus(byte cmd){
		status = -1;

		if (checkConAvailable() == 0) {
			byte[] data = buildFrame((byte) 4, new byte[] { cmd });
			LogUtils.d(logTag,"",100);
			readThread.sendData(data);
			launchLatch(5);
		}
		return status;
	}

	/** 处理返回数据
	 * 
	 * @param head 数据头
	 * @param data 数据内容
	 */
	void handleReply(byte[] head, byte[] data){
		// Dispatches on the command byte of the 0xBB header; each branch that answers a waiting
		// request calls cancelLatch.
		switch (head[1]) {
		case 0x11: //读取设备号
			if (data!=null){
				LogUtils.i("bt receive 0x11 " + ByteUtils.formatData(data));
				mDeviceInfo = new String(data);
			}
			cancelLatch();
			break;
		case 0x12: //随机密钥
			LogUtils.i("bt receive 0x12 " + ByteUtils.formatData(data));

			// The body from BtSocketThread is the length byte plus one, so its last byte (the
			// checksum position in buildFrame's layout) is dropped before decryption.
			data = Arrays.copyOf(data, data.length-1);
			data = ThreeDes.decryptMode(deviceKey, data);
			LogUtils.i("bt receive 0x12 decrypt " + ByteUtils.formatData(data));
			response = data;
			cancelLatch();
			break;
		case 0x13: //身份证数据
			data = Arrays.copyOf(data, data.length-1);
			if ( sessionKey!=null ) {
				LogUtils.i("" + ByteUtils.formatData(data));

				data = ThreeDes.decryptMode(sessionKey, data);
				// Strips padding: the last decrypted byte gives the pad count, the same scheme
				// buildFrame uses, so a final value of 3 removes three bytes.
				data = Arrays.copyOf(data, data.length-data[data.length-1]);
				LogUtils.i("" + ByteUtils.formatData(data));

				byte[] newData = new byte[data.length + 1];
				System.arraycopy(data, 0, newData, 0, data.length);
				
				head = getCommandB(newData);
				cmdResult = handleDataWithCB(head, newData);
				LogUtils.i("bt receive 0x13 " + cmdResult + " " + ByteUtils.formatData(data));
				
				// Result codes pick the follow-up: 3 and 5 send an empty command, and codes from 7
				// upward index nCmdArr (7 is entry 0), whose Base64 entry is decoded and sent; any
				// other code sends nothing.
				if (cmdResult==3) {
					doInBackground(new byte[]{});
				} else if (cmdResult==5) {
					doInBackground(new byte[]{});
				} else if (cmdResult>=7) {
					int valueIndex = cmdResult-7;
					if ( valueIndex<nCmdArr.length ) {
						try {
							doInBackground(Base64.decode(nCmdArr[cmdResult-7]));
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
				}
			} else {
				// Without a session key, the body goes on with its trailing byte removed but not
				// decrypted.
				handleDataWithCB(null, data);
			}
			
			break;
		case 0x14: //命令结果状态
			LogUtils.i("bt receive 0x14 " + ByteUtils.formatData(data));
			// Any 0x14 reply counts as success; its content is not checked.
			status = 0;
			cancelLatch();
			break;
		default:
			LogUtils.i("" + ByteUtils.formatData(data));
			cancelLatch();
			break;
		}
	}
	
	/**
	 * Frame layout is 0xBB, command, body length, body, checksum. For command 0x3 the body is
	 * padded to a multiple of 8 and encrypted with sessionKey; each pad byte holds the pad count
	 * and a whole block is added when the length is already a multiple of 8, so 5 bytes get three
	 * 0x03 bytes and 8 bytes get eight 0x08 bytes. The length byte keeps only the low 8 bits.
	 */
	byte[] buildFrame(byte cmd, byte[] data){
		if ( cmd==0x3 ) {
			int remainder = data.length%8;
			byte[] newData = new byte[data.length+(8-remainder)];

			System.arraycopy(data, 0, newData, 0, data.length);
			for ( int i=data.length; i<newData.length; i++ ) {
				newData[i] = (byte)(8-remainder);
			}
			
			LogUtils.i("" + ByteUtils.formatData(newData));
			newData = ThreeDes.encryptMode(sessionKey, newData);
			LogUtils.i("" + ByteUtils.formatData(newData));
			
			data = newData;
		}
			
		ByteArrayBuffer buff = new ByteArrayBuffer(1 + 2 + data.length + 1);
		int len = 0;
		
		buff.append((byte) 0xBB);
		buff.append( cmd);
		buff.append((byte) data.length);
		buff.append(data, 0, data.length);
		
		// Sums the signed bytes from index 1 up to but not including the last byte appended so
		// far; for command 0x1 with an empty body the buffer is BB 01 00, so only 0x01 is summed
		// and the checksum is 0x01.
		for (int i=1; i<buff.length()-1; i++ ) {
			len += buff.byteAt(i);
		}

		buff.append((byte) (len%256));
		return buff.toByteArray();
	}
	
	/**
	 * Returns null for an empty type or when KeyFactory has no provider for it; readCard then
	 * reports the device as unsupported.
	 */
	private byte[] getDeviceKey(String deviceType) {
		byte[] key = null;
		
		if (!TextUtils.isEmpty(deviceType)) {
			BaseKey keyProvider = new KeyFactory().getKey(deviceType);
			if (keyProvider != null) {
				key = keyProvider.getKey();
			}
		}
		
		return key;
	}
	
	/**
	 * Sends an empty type-2 frame and returns what handleReply stored; the result is null if not
	 * connected or if no 0x12 reply came by the time launchLatch(5) returns.
	 */
	private byte[] requestRandomKey() {
		response = null;
		
		if (checkConAvailable() == 0) {
			byte[] data = buildFrame((byte) 2, new byte[] {});
			LogUtils.d(logTag,"",100);
			readThread.sendData(data);
			launchLatch(5);
		}
		
		return response;
	}
	
	/**
	 * Splits on underscores: field 0 is the type, field 1 fills both version fields, and field 2
	 * is left-padded with '0' to 16 characters, or cut to its last 16, before conversion to bytes;
	 * "T_1.0_42" gives id bytes of "0000000000000042".
	 */
	protected DeviceInfo parseDeviceInfo(String info){
		DeviceInfo deviceInfo = null;
		
		if ( info!=null ) {
			deviceInfo = new DeviceInfo((byte) 1);
			LogUtils.i("" + info);

			String[] sInfos = info.split("_");
			deviceInfo.deviceType = sInfos[0];

			if ( sInfos.length>1 ) {
				deviceInfo.hardwareVersion = sInfos[1];
				deviceInfo.softVersion = sInfos[1];
			}
			
			deviceInfo.retCode = 0;
			
			if ( sInfos.length>2 ) {
				StringBuilder sb = new StringBuilder("0000000000000000");
				sb.append(sInfos[2]);

				deviceInfo.id = ByteUtils.getBytes(sb.substring(sb.length()-16, sb.length()), "UTF-8");
			}
		}
		
		return deviceInfo;
	}
	
	
	@Override
	protected int checkConAvailable(){
		// Returns 0 only when connState is 2 and a socket is set; callers send nothing otherwise.
		int retCode = 0;
		
		if ( connState!=2 ) {
			retCode = CardCode.KT8000_BTH_Unconnceted;
		}  else if ( socket==null ) {
			retCode = CardCode.KT8000_BTH_Broken;
		}
		
		return retCode;
	}
	
	//蓝牙连接
	public boolean connectBt(BluetoothDevice device) {
		// Starts pairing through the hidden createBond method by reflection; the bond state is
		// checked again right after, so a pairing that has not yet completed makes this call
		// return false.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				LogUtils.i("",100);
				BluetoothDevice.class.getMethod("createBond").invoke(device);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("createBond " + e.getMessage());
				return false;
			}
		}

		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			if (connState == 0) {
				this.device = device;

				 int currentApiVersion = Integer.valueOf(Build.VERSION.SDK);
			        try{
			        	UUID uuid = UUID.fromString("");
			        	// API levels up to 10 use the secure RFCOMM call; later levels use the
			        	// insecure one.
			        	if (currentApiVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			                socket = device.createRfcommSocketToServiceRecord(uuid);
			            } else {
			                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
			            }
			        	socket.connect();
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	LogUtils.i("exception " + e.getMessage(),100);
			        	socket = null;
			        	
			        	LogUtils.e("",100);
			        	return false;
			        }

				// Any older reader thread is closed before a new one starts on the fresh socket.
				connState = 2;
				if ( readThread!=null ) {
					readThread.closeSocket();
					readThread = null;
				}
				readThread = new BtSocketThread(this, socket);
				readThread.start();
				
				try {
					Thread.sleep(20L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if ( bluetoothListener!=null ) {
					bluetoothListener.connectResult(true);
				}
				return true;
			} else {
				LogUtils.i("蓝牙已连接，不需要再次操作");
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void connectedBt(BluetoothSocket socket) {
		if ( socket==null ) {
			connState = 0;
			
			if ( bluetoothListener!=null ) {
				bluetoothListener.connectResult(false);
			}
		} else {
			connState = 2;

			this.socket = socket;
			if ( readThread!=null ) {
				readThread.closeSocket();
				readThread = null;
			}
			readThread = new BtSocketThread(this, this.socket);
			readThread.start();
			
			if ( bluetoothListener!=null ) {
				bluetoothListener.connectResult(true);
			}
		}
	}
	
	public boolean disconnectBt() {
		if (connState == 2 && readThread != null) {
			connState = 0;

			// closeSocket sets the thread's socket to null, so its run loop ends at the next check
			// or when the blocked read fails.
			readThread.closeSocket();
			readThread = null;
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void doInBackground(byte[] data) {
		if ( readThread.mode == 3 ) {
			readThread.sendData(buildFrame((byte) 3, data));
		} else {
			if (data.length > 5 && Arrays.equals(headerA, Arrays.copyOf(data, 5))) {
				readThread.sendData(data);
			} else {
				readThread.sendData(getCommandB(data));
			}
		}
	}
	
	public int getBtState() {
		return connState;
	}
	
	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo deviceInfo = null;
		mDeviceInfo = null;

		if (checkConAvailable() == 0) {
			LogUtils.d(logTag,"",100);
			// The name branch switches the reader to mode 7 and uses blankKey without querying the
			// device; the other branch sets mode 3, clears sessionKey and waits for the 0x11
			// reply.
			if ( device.getName().contains("") ) {
				readThread.mode = 7;
				deviceInfo = new DeviceInfo((byte) 1);
				deviceInfo.deviceType = device.getName();
				sessionKey = blankKey;
				
				return deviceInfo;
			} else {
				sessionKey = null;
				readThread.mode = 3;

				byte[] data = buildFrame((byte) 1, new byte[] {});
				readThread.sendData(data);
				
				launchLatch(2);
			}
		}
		
		//设备未返回信息时mDeviceInfo为null
		if ( mDeviceInfo!=null ) {
			deviceInfo = parseDeviceInfo(mDeviceInfo);
		}
		return deviceInfo;
	}
	
	/** 初始化
	 * 
	 * @param parentContext
	 * @return
	 */
	public int init(Context parentContext) {
		// Every shorter init overload forwards to the six-argument one, taking the omitted values
		// from the field defaults and passing clear as true.
		return init(parentContext, serverAddr, serverPort, userName, password, true);
	}
	
	/** 初始化
	 * 
	 * @param parentContext
	 * @param serverAddr
	 * @param serverPort
	 * @return
	 */
	public int init(Context parentContext, String serverAddr, int serverPort) {
		return init(parentContext, serverAddr, serverPort, userName, password, true);
	}
	
	/**初始化
	 * 
	 * @param parentContext
	 * @param serverAddr
	 * @param serverPort
	 * @param userName
	 * @param password
	 * @return
	 */
	public int init(Context parentContext, String serverAddr, int serverPort, String userName, String password) {
		return init(parentContext, serverAddr, serverPort, userName, password, true);
	}
	
	/**初始化
	 * 
	 * @param parentContext
	 * @param userName
	 * @param password
	 * @return
	 */
	public int init(Context parentContext, String userName, String password) {
		return init(parentContext, serverAddr, serverPort, userName, password, true);
	}

	
	/**初始化
	 * 
	 * @param context
	 * @param serverAddr
	 * @param serverPort
	 * @param userName
	 * @param password
	 * @param clear
	 * @return
	 */
	public int init(Context context, String serverAddr, int serverPort, String userName, String password, boolean clear) {
		// instance is the same object as this, because the private constructor leaves getInstance
		// as the only way to obtain one.
		return super.init(instance, context, serverAddr, serverPort, userName, password, clear);
	}

	public IDCardItem readCard() {
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceType)) {
			
			// Only mode 3 performs the key exchange and the status commands; mode 7 goes straight
			// to the server read.
			if ( readThread.mode==3 ) {
				deviceKey = getDeviceKey(deviceInfo.deviceType);
				
				if ( deviceKey!=null ) {
					byte[] randomKey = requestRandomKey();
					
					if ( randomKey!=null && randomKey.length>=24 ) {
						sessionKey = new byte[deviceKey.length];
						try {
							for ( int i=0; i<deviceKey.length; i++ ) {
								// Each byte is deviceKey[i]^randomKey[i], e.g. 0x0F^0xF0 gives
								// 0xFF; the empty catch discards any exception from this loop.
								sessionKey[i] = (byte)(deviceKey[i]^randomKey[i]);
							}
						} catch ( Exception e ) {
						}
					} else {
						return new IDCardItem(CardCode.KT8000_RandonNumFailed);
					}
				} else {
					LogUtils.e("未获取到对应的设备秘钥");
					return new IDCardItem(CardCode.KT8000_DeviceNotSupport);
				}
				
				int commandStatus = sendCommandStatus((byte) 1);
				if ( commandStatus!=0 ) {
					return new IDCardItem(CardCode.KT8000_RadioFrequency_UnOpen);
				}
			}
			retIDCard = null;

			// readWithServer presets retIDCard to a timeout item before waiting, and a nonzero
			// return code replaces it here.
			int tcpResult = readWithServer();
			LogUtils.i("" + tcpResult);
			
			if ( tcpResult!=0 ) {
				retIDCard = new IDCardItem(tcpResult);
			}
				
			if (retIDCard.retCode == CardCode.KT8000_Timeout) {
				if ( BtReadClient.connState == 2 ) {
					readThread.logError();
				}
				
				// After a timeout, a still-set needRetry means a header was accepted but its body
				// never completed, so the result becomes KT8000_BTH_BLOCK.
				if ( needRetry ) {
					retIDCard = new IDCardItem(CardCode.KT8000_BTH_BLOCK);
				}
			}
			notifyResult(retIDCard);
			
			if ( readThread.mode==3 ) {
				sendCommandStatus((byte) 2);
			}
			
			return retIDCard;
		} else {
			LogUtils.e("未获取到设备信息");
			return new IDCardItem(CardCode.KT8000_DeviceNotSupport);
		}
 	}

	/**
	 * 开始读卡并等待结果
	 * 
	 * @return
	 */
	private int readWithServer() {
		
		// retIDCard is preset to KT8000_Timeout so that value remains if nothing replaces it while
		// launchLatch waits; needRetry is cleared first so only frames from this read can set it.
		int retCode = checkReadClientStatus();
		if ( retCode==0 ) {
			if ( connState!=2 ) {
				retCode = CardCode.KT8000_BTH_Unconnceted;
			}  else if ( socket==null ) {
				retCode = CardCode.KT8000_BTH_Broken;
			} else {
				needRetry = false;
				setReadTypeFlag(readThread.mode==3);
				clientGetTerminalID();
				
				retIDCard = new IDCardItem(CardCode.KT8000_Timeout);
				launchLatch();
			}
		}
		
		return retCode;
	}

	/**设置蓝牙监听器
	 * 
	 * @param bluetoothListener
	 */
	public void setBluetoothListener(OnBluetoothListener bluetoothListener) {
		this.bluetoothListener = bluetoothListener;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**获取BtReadClient实例
	 * 
	 * @return
	 */
	public static BtReadClient getInstance() {
		// Creates the instance on the first call and returns the same one after that.
		if ( instance==null ) {
			instance = new BtReadClient();
		}
		
		return instance;
	}
}
