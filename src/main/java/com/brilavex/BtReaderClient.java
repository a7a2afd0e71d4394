/*
 * Drives a Bluetooth card reader: it builds framed commands, sends them over one shared
 * Communication link, checks each reply, and turns the card's 256-byte text block and 1024-byte
 * photo block into data objects; it also offers SIM read and write commands. Each public command
 * fills a payload and passes it to the frame method, which adds preamble, header, CRC and end
 * marker, sends, receives into hashData, validates, and leaves the header-stripped payload in the
 * static returnvalue map for the caller to read. connectBt must have created the link before any
 * command runs, because every send and receive goes through the static communication field. Card
 * reads also write wz.txt and zp.wlt, which ReadCardInfo, GetCardInfoBytes and GetCardWltBytes
 * later read once and delete.
 */
package com.brilavex;

import ToBmp.Wlt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;
import android.util.Log;

import com.lzw.qlhs.Wlt2bmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

public class BtReaderClient {

    /**
     * Payload offset in both request and reply frames: 8 preamble bytes at 0-7, PAK_HEAD at 8, two
     * length bytes at 9-10, then encrypt, module and function bytes at 11-13.
     */
    private static final int DATA_POS_INDEX = 14;
	
    /**
     * PAK_HEAD sits at index 8 right after the preamble; PAK_END is the last byte of a frame,
     * after the two CRC bytes.
     */
    private static final byte PAK_HEAD = 0x04;
    private static final byte PAK_END = 0x06;
    /**
     * Bytes counted by the frame's length field besides the data: the two length bytes plus
     * encrypt, module and function. With one data byte the field holds 6.
     */
    private static final int SOLID_LENGH = 5;
	
    /**
     * Module and function numbers travel as a pair in bytes 12 and 13; the handshake uses module
     * 0x00 with function 0x01, and card reads use module 0x0A.
     */
    private static final int HANDSHK_MNUM = 0x00;
    private static final int HANDSHK_FNUM = 0x01;

    private static final int ENCRPT = 0x00;
    private static final int READCARD_MNUM = 0x0A;

    private static final int READCARD_FNUM = 0x04;

	private BluetoothDevice mDevice;
	private boolean bInit = false;
	private Context context;
	private byte[] pNo = new byte[32];
	private static int maxRecvBuffLen = 5 * 1024;
	
	/**
	 * One link shared by every instance: created by connectBt, released by disconnect, and used by
	 * each command and by ReadCard.
	 */
	private static Communication communication;
	private static byte[] sendBuff = new byte[1024];
	/**
	 * Last parsed reply, stored by the frame method under returnFlag, recvBuffLen (payload length)
	 * and recvData (payload starting at index 0). Because it is static and overwritten on every
	 * command, callers read it right after their own send.
	 */
	private static HashMap<String, Object> returnvalue = new HashMap<String, Object>();
	
	/**
	 * Static; the constructor sets it back to null, so a callback registered before a new instance
	 * is built is dropped.
	 */
	public static BtStateCallback mBtStateCallback;
    public byte[] samid = new byte[8];

    private static Files ioFile;

	/**
	 * Static and true once connectBt holds a link object; disconnect and Destroy clear it, and
	 * connectBt only opens a new link while it is false.
	 */
	public static boolean bConnectStatus = false;
	public boolean bShellOk = false;
	/**
	 * Text block of the most recent card read; id2ReadCard and ReadForeignerCard overwrite it
	 * before parsing fields from it.
	 */
	public byte[] wzTxt = new byte[256];

	/**
	 * gRq and gBh are the two numbers GetSID packs into the 8-byte input of MakeCode; only the low
	 * 32 bits of each are kept.
	 */
	public long gBh;
	public long gRq;
	
	// MakeCode 使用的字节置换表
	private static byte[][] lxTable =
		{
			new byte[] {0x01,0x02,0x04,0x03,0x06,0x05,0x00,0x07},
			new byte[] {0x04,0x02,0x01,0x06,0x05,0x00,0x03,0x07},
			new byte[] {0x02,0x05,0x04,0x06,0x00,0x03,0x01,0x07},
			new byte[] {0x05,0x01,0x00,0x04,0x02,0x06,0x03,0x07},
			new byte[] {0x03,0x05,0x01,0x00,0x06,0x02,0x04,0x07},
			new byte[] {0x05,0x00,0x02,0x03,0x04,0x06,0x01,0x07},
			new byte[] {0x06,0x03,0x05,0x02,0x01,0x04,0x00,0x07},
		};
	
	/**
	 * Gate for the encrypted reads and the SIM commands: when false they return -9 (or put -9
	 * under ST) without sending anything.
	 */
	public boolean b100WS = false;
    public boolean bHaveRegReceiver = false;

	/**
	 * Stores the activity in the static This field and builds the static Files helper from the
	 * application context. bInit and bHaveRegReceiver become true only if that construction does
	 * not throw. Building a second instance replaces both statics for all instances.
	 */
	public BtReaderClient(Activity theThis) {
		This = theThis;
		context = This.getApplicationContext();
		try {
            ioFile = new Files(context);
			bInit = true;
            mBtStateCallback = null;
            bHaveRegReceiver = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Activity This;
	public static BtReaderClient btReaderClient;
	/**
	 * Lazily creates one shared instance; only the Activity passed on the first call is kept, and
	 * arguments on later calls are ignored.
	 */
	public static BtReaderClient getInstance(Activity theThis){
		if(btReaderClient == null){
			btReaderClient = new BtReaderClient(theThis);
		}				
		return btReaderClient;
	}
	public boolean getBtConnectStatus()
	{		
		return bConnectStatus;
	}
	
	/**
     * 连接板卡设备
     * @param bt_mac    :蓝牙MAC;
     * @param bt_name   :蓝牙名称;
     */
    public void connectBt(String bt_mac, String bt_name) {
        // An empty name disconnects and returns. Otherwise a new Communication is opened only when
        // no link is marked connected, so a repeated call reuses the existing link. bShellOk
        // copies the link's ccOk value, and bConnectStatus turns true whenever a link object
        // exists. An IOException while opening clears bShellOk and disconnects.
        try {
            int btNameLen = bt_name.length();
            if (btNameLen == 0) {
                bShellOk = false;
                disconnect();
            } else {
                // The name needs at least two characters here; a one-character name makes
                // substring throw StringIndexOutOfBoundsException, which the IOException handler
                // does not catch.
                String substring = bt_name.substring(btNameLen - 2, btNameLen);
                if (substring.equalsIgnoreCase("ws")) {
                    b100WS = true;
                } else {
                    b100WS = false;
                }
                b100WS = true;
                Log.w("Comshell", "In connectBt bt_name is:" + bt_name);
                Log.w("Comshell", "In connectBt b100Wm is:" + b100WS);

                if (!bConnectStatus) {
                    Util.writeLogToSD("In connectBt bConnectStatus is false");
                    Log.w("Comshell", "In connectBt bConnectStatus is:false");
                    communication = new Communication(bt_mac);
                } else {
                    Util.writeLogToSD("In connectBt bConnectStatus is true");
                }
                // Runs for both a fresh and a reused link, so bShellOk is refreshed from the
                // current link each time.
                if (communication != null) {
                    bShellOk = communication.ccOk;
                    bConnectStatus = true;
                }
            }
        } catch (IOException e) {
            bShellOk = false;
            disconnect();
            e.printStackTrace();
        }
    }
	
	//设置回调
	public void setCallBack(BtStateCallback callback) {
        mBtStateCallback = callback;
    }

    /**
     * Clears only the static flag; unlike disconnect it leaves the link open, and the next
     * connectBt then opens another one.
     */
    public void Destroy() {
        bConnectStatus = false;
    }
	
	//关闭蓝牙
	public void disconnect()
	{
		// The null check lets disconnect run before any connect; the flag is cleared in either
		// case.
		if(communication != null) communication.Destroy();
		bConnectStatus = false;
	}
	
	/**
	 * Sends the single byte 'S' in plain mode and waits up to 1000 ms. When the reply passes the
	 * frame check, its payload starts with 0x00 and holds at least two bytes, payload[1] is
	 * returned as a signed byte; for payload 00 05 the result is 5. Any other outcome, including
	 * -2 for no reply, yields -1.
	 */
	public int id2ShakeHand()
	{
		byte[] sendBuff = new byte[1024];
		Byte encry = ENCRPT; // 不加密
		Byte moduleNum = HANDSHK_MNUM; // 模块编号
		Byte funcNum = HANDSHK_FNUM; // 功能编号
		int dataLen = 1;   				
		sendBuff[0] = 0x53;     // 发送数据 'S'			
		
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 1000);
		Log.w("ComShell", "id2ShakeHand nRet is:" + nRet);
		if(nRet == 0)
		{
			byte[] recvData = this.GetDataFromHash(returnvalue);
			if((recvData[0] == 0x00) && (GetBytesFromHash(returnvalue) > 0x01))
			{
				return recvData[1];
			} else
				{
				return -1;
				}	
		}		
		else
			return -1;			
				
	}
	
	/**
	 * 身份信息交互认证
	 * @param key
	 *            认证数据（取前8字节）
	 * @return 认证成功或者失败
	 */
	public boolean id2InteractionCheck(byte[] key) {
		byte[] sendBuff = new byte[1024];
		boolean flag = false;
		if (!b100WS)
			return false;
		Byte encry = 0x02; // 加密
		Byte moduleNum = READCARD_MNUM; // 模块编号
		Byte funcNum = 0x06; // 功能编号
		int dataLen = 8;
		// key must hold at least 8 bytes or arraycopy throws; any bytes after the eighth are not
		// sent.
		System.arraycopy(key, 0, sendBuff, 0, 8);
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen,
				sendBuff, 1000);
		if (nRet == 0) {
			byte[] recvData = this.GetDataFromHash(returnvalue);
			// Success means only that the reply's first payload byte is 0x00.
			if (recvData[0] == 0x00)
				flag = true;
		}
		return flag;
	}
	
	/**
	 * Sends module 0x0A function 0x04 with no data and waits up to 4000 ms. A reply payload of
	 * more than 1000 bytes is parity-checked, then its text block is parsed into an Id2Data and
	 * its photo block is decoded into a bitmap. Returns null when the send fails, the payload is
	 * short or the parity check fails; a card whose type flag is not 0 yields an Id2Data with no
	 * fields set.
	 */
	public Id2Data id2ReadCard()
	{
		byte[] sendBuff = new byte[1024];
		byte[] chkData = new byte[4196];
		byte[] txt = new byte[256]; 
		byte[] BMPDATA = new byte[1024];
		Byte encry = ENCRPT; // 不加密
		Byte moduleNum = READCARD_MNUM; // 模块编号
		Byte funcNum = READCARD_FNUM; // 功能编号
		int dataLen = 0;  		 
		
		Util.writeLogToSD("id2ReadCard start ...");
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
		if(nRet == 0)
		{
			// recvBuffLen is the payload length, i.e. the received frame length minus the 17
			// framing bytes.
			int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
			Log.w("ComShell", "recvBuffLen is:" + recvBuffLen); 
			if(recvBuffLen > 1000)
			{
				byte[] recvData = this.GetDataFromHash(returnvalue);
				// Parity covers the payload from byte 6 to its end; the last byte must be the XOR
				// of all bytes before it in that span.
				System.arraycopy(recvData, 6, chkData, 0, recvBuffLen - 6);
				if(!checkId2Data(chkData, recvBuffLen - 6))
				{
					Log.w("ComShell", "checkId2Data error");
					Util.writeLogToSD("id2ReadCard checkId2Data error");
					return null;
				}
				
				// Text block is payload bytes 15-270 and photo block 271-1294; wzTxt gets its own
				// copy because the field getters below read from it.
				System.arraycopy(recvData, 15, txt, 0, 256);
				System.arraycopy(recvData, 15, wzTxt, 0, 256);
				System.arraycopy(recvData, 271, BMPDATA, 0, 1024);
				
				Id2Data data = new Id2Data();	
				try {

					Util.writeLogToSD("id2ReadCard ok");
					// Type 0 is the flag value other than "I" or "J" at text bytes 248-249 (see
					// GetCardTypeFlag).
					if(GetCardTypeFlag(wzTxt) == 0)
					{
		                //读取Id2卡的属性.
		                try
		                {
		                    data.setName(GetName(wzTxt));
		                    data.setGender(GetGender(wzTxt));
		                    data.setNation(GetNational(wzTxt));
		                    data.setBirthDay(GetBirthday(wzTxt));
		                    data.setAddress(GetAddress(wzTxt));
		                    data.setIdNum(GetIndentityCard(wzTxt));
		                    data.setIssue(GetIssued(wzTxt));
		                    data.setEffDate(GetStartDate(wzTxt));
		                    data.setExpDate(GetEndDate(wzTxt));
		                    
		                }
		                catch (UnsupportedEncodingException e) {
		                    e.printStackTrace();
		                }
	                    // GetPicByBuff fills all 38862 bytes; BitmapFactory.decodeByteArray
	                    // returns null when the bytes cannot be decoded, which leaves the picture
	                    // null.
	                    byte[] bmpBuff = new byte[38862];	                    	               
	                    GetPicByBuff(BMPDATA, bmpBuff);
	                    Bitmap bm = BitmapFactory.decodeByteArray(bmpBuff, 0, 38862);
	                    data.setPic(bm);
					}
                 
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Both files are written whatever the card type, and are consumed later by
				// GetCardInfoBytes, GetCardWltBytes and ReadCardInfo.
				try {
					ioFile.WriteByteToFile("wz.txt", txt, 0, 256, false);
					ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Writes a further copy of the photo block to a fixed external-storage path.
				writeWltFile(BMPDATA);	
                return data;				
				
			} 
			else 
			{				 
				return null;
			}
		} 
		else 
		{			 
			return null;
		}
	}
	
	/**
	 * Uses encrypt mode 0x02 with function 0x07 and a 4000 ms wait. On a reply payload of more
	 * than 1000 bytes it copies the payload minus its first byte into encryptId2Data, which must
	 * have room for recvBuffLen - 1 bytes, and returns 0. Returns -9 when b100WS is false and -1
	 * on any other failure.
	 */
	public int id2ReadCardEncrypt(byte[] encryptId2Data)
	{
		byte[] sendBuff = new byte[1024];
		Util.writeLogToSD("id2ReadCardEncrypt start ...");
		if (!b100WS)
			return -9;	
		Byte encry = 0x02; // 加密
		Byte moduleNum = READCARD_MNUM; // 模块编号
		Byte funcNum = 0x07; // 功能编号
		int dataLen = 0;		
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
		if(nRet == 0)
		{
			int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
			Log.w("ComShell", "recvBuffLen is:" + recvBuffLen);
            if (recvBuffLen > 1000) {
                Util.writeLogToSD("id2ReadCardEncrypt ok ...");
                byte[] recvData = this.GetDataFromHash(returnvalue);
                System.arraycopy(recvData, 1, encryptId2Data, 0,
                        recvBuffLen - 1);
                return 0;
            }

		}
		Util.writeLogToSD("id2ReadCardEncrypt error ...");
		return -1;
	}
	
	/**
	 * Same pattern as id2ReadCardEncrypt with function 0x08: a payload longer than 10 bytes is
	 * copied, minus its first byte, into encryptSamIdData, which needs recvBuffLen - 1 bytes of
	 * room. Returns 0, -1, or -9 when b100WS is false.
	 */
	public int id2ReadSamId(byte[] encryptSamIdData)
	{
		byte[] sendBuff = new byte[1024];
		if (!b100WS)
			return -9;	
		Byte encry = 0x02; // 加密
		Byte moduleNum = READCARD_MNUM; // 模块编号
		Byte funcNum = 0x08; // 功能编号
		int dataLen = 0;  		 
		
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
		if(nRet == 0)
		{
			int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
			Log.w("ComShell", "recvBuffLen is:" + recvBuffLen); 
			if(recvBuffLen > 10)
			{
				byte[] recvData = this.GetDataFromHash(returnvalue);
				System.arraycopy(recvData, 1, encryptSamIdData, 0, recvBuffLen - 1);
				return 0;
			} 
			else 
			{
				return -1;
			}
		} 
		else 
		{
			return -1;
		}
					
	}
	
	/**
	 * Issues the same read command, length check and parity check as id2ReadCard, writes the same
	 * files, but parses the text block with the F-prefixed getters into a
	 * ForeignerResidencePermitData.
	 */
	public ForeignerResidencePermitData ReadForeignerCard()
	{
		byte[] sendBuff = new byte[1024];
		byte[] chkData = new byte[4196];
		byte[] txt = new byte[256];
		byte[] BMPDATA = new byte[1024];
		Byte encry = ENCRPT; // 不加密
		Byte moduleNum = READCARD_MNUM; // 模块编号
		Byte funcNum = READCARD_FNUM; // 功能编号
		int dataLen = 0;  		 
		
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
		if(nRet == 0)
		{
			int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
			Log.w("ComShell", "recvBuffLen is:" + recvBuffLen); 
			if(recvBuffLen > 1000)
			{
				byte[] recvData = this.GetDataFromHash(returnvalue);
				System.arraycopy(recvData, 6, chkData, 0, recvBuffLen - 6);
				if(!checkId2Data(chkData, recvBuffLen - 6))
				{
					Log.w("ComShell", "checkId2Data error");
					return null;
				}
				
				System.arraycopy(recvData, 15, txt, 0, 256);
				System.arraycopy(recvData, 15, wzTxt, 0, 256);	
				System.arraycopy(recvData, 271, BMPDATA, 0, 1024);	
				 
				
				ForeignerResidencePermitData frdata = null;
				try {

					// Only type flag 1 builds the result; for any other type frdata stays null, so
					// the caller receives null even though the read itself succeeded.
					if(GetCardTypeFlag(wzTxt) == 1)
					{
						frdata = new ForeignerResidencePermitData();
		                //读取Id2卡的属性.
		                try
		                {
		                	frdata.setFEName(GetFEName(wzTxt));
		                	frdata.setFGender(GetFGender(wzTxt));
		                	frdata.setFNationCode(GetFCountryCode(wzTxt));
		                	frdata.setFNationName(GetFCountryName(wzTxt));
		                	frdata.setFBirthDay(GetFBirthday(wzTxt));
		                	frdata.setFCName(GetFCName(wzTxt));
		                	frdata.setFIdNum(GetFIndentityCard(wzTxt));
		                	frdata.setFIssue(GetFIssued(wzTxt));	                	
		                	frdata.setFEffDate(GetFStartDate(wzTxt));
		                	frdata.setFExpDate(GetFEndDate(wzTxt));
		                	frdata.setFVersion(GetFVersion(wzTxt));
		                	frdata.setFTypeFlag(GetFTypeFlag(wzTxt));	                                       
		                    
		                }
		                catch (UnsupportedEncodingException e) {
		                    e.printStackTrace();
		                }
	                    byte[] bmpBuff = new byte[38862];	                    	               
	                    GetPicByBuff(BMPDATA, bmpBuff);
	                    Bitmap bm = BitmapFactory.decodeByteArray(bmpBuff, 0, 38862);
	                    frdata.setPic(bm);
					}
                 
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ioFile.WriteByteToFile("wz.txt", txt, 0, 256, false);
					ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				writeWltFile(BMPDATA);	
                return frdata;				
				
			} 
			else 
			{				 
				return null;
			}
		} 
		else 
		{			 
			return null;
		}
	}

    /**
     * Sends simType as a one-byte payload and returns a map that always has the keys ST, Result,
     * G2_len, G2_IMSI, G3_len and G3_IMSI, preset to 0xff, 0, 0, "", 0, "". Reply payload layout:
     * status, result, G2 length, G2 bytes, G3 length, G3 bytes. Example payload 00 01 02 'a' 'b'
     * 01 'c' gives ST 0, Result 1, G2_IMSI "ab", G3_len 1 and G3_IMSI "c".
     */
    public HashMap<String, Object> readSIMInfo(byte simType) {
        byte[] sendBuff = new byte[1024];
        byte[] tmpData = new byte[1024];

        Log.w("ComShell", "in new readSIMInfo ...");

        HashMap<String, Object> simHm = new HashMap<String, Object>();

        Util.writeLogToSD("readSIMInfo start...");
        simHm.put("ST", 0xff);
        simHm.put("Result", 0x00);
        simHm.put("G2_len", 0x00);
        simHm.put("G2_IMSI", "");
        simHm.put("G3_len", 0x00);
        simHm.put("G3_IMSI", "");

        // Returns before sending anything, with ST set to -9 and every other key at its default.
        if (!b100WS) {
            simHm.put("ST", -9);
            return simHm;
        }
        Byte encry = ENCRPT;
        Byte moduleNum = 0x03;
        Byte funcNum = 0x0A;
        int dataLen = 1;
        sendBuff[0] = simType;

        int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
        Util.writeLogToSD("readSIMInfo sendCmdChinaUnicom is：" + nRet);

        if (nRet == 0) {
            int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
            Log.w("ComShell", "recvBuffLen is:" + recvBuffLen);
            if (recvBuffLen > 3) {
                byte[] recvData = this.GetDataFromHash(returnvalue);

                // Defaults stay in the map unless the status byte is 0x00.
                if (recvData[0] == (byte) 0x00) {
                    simHm.put("ST", (int) recvData[0]);
                    simHm.put("Result", (int) recvData[1]);
                    Util.writeLogToSD("readSIMInfo ST is：" + recvData[0]);

                    int G2_len = recvData[2];
                    Log.w("ComShell", "G2_len is:" + G2_len);
                    Util.writeLogToSD("readSIMInfo G2_len is：" + G2_len);

                    simHm.put("G2_len", G2_len);
                    // Length bytes arrive signed, so values above 127 are shifted back into 0-255
                    // before use as a copy length or offset: 0x90 reads as -112 and becomes 144.
                    if (G2_len < 0) {
                        G2_len = G2_len + 256;
                    }
                    if (G2_len > 0) {
                        // tmpData starts as zeros, so trim() removes the trailing NUL padding; the
                        // bytes are decoded with the platform default charset.
                        System.arraycopy(recvData, 3, tmpData, 0, G2_len);
                        simHm.put("G2_IMSI", (new String(tmpData)).trim());
                        Util.writeLogToSD("readSIMInfo G2_IMSI is：" + (new String(tmpData)).trim());
                    }
                    // Zeroing again keeps leftover G2 bytes out of the G3 string.
                    Arrays.fill(tmpData, (byte) 0);

                    // G3's length byte follows the G2 bytes directly, at index 3 + G2_len; with
                    // G2_len 2 it is read from index 5.
                    int G3_len = recvData[3 + G2_len];
                    Util.writeLogToSD("readSIMInfo G3_len is：" + G3_len);
                    if (G3_len < 0) {
                        G3_len = G3_len + 256;
                    }

                    simHm.put("G3_len", G3_len);
                    if (G3_len > 0) {
                        System.arraycopy(recvData, 4 + G2_len, tmpData, 0, G3_len);
                        simHm.put("G3_IMSI", (new String(tmpData)).trim());
                        Util.writeLogToSD("readSIMInfo G3_IMSI is：" + (new String(tmpData)).trim());
                    }
                }

            }

        }
        return simHm;
    }
   
    /**
     * Payload is len1, data1, len2, data2, each length as one byte: with len1 3 and len2 2 the
     * payload is 3, three data bytes, 2, two data bytes, so dataLen is 7. Returns 0 when the
     * reply's first payload byte is 0x00, -1 otherwise, and -9 when b100WS is false.
     */
    public int writeBlankSim(byte[] data1, int len1, byte[] data2, int len2)
	{
		byte[] sendBuff = new byte[1024];
		Log.w("ComShell", "writeBlankSim start ...");	
		Util.writeLogToSD("writeBlankSim start...");		
		if (!b100WS)
			return -9;	
		Byte encry = ENCRPT;
		Byte moduleNum = 0x03;
		Byte funcNum = 0x0B;
		// The frame buffer in the send method holds 256 bytes, so dataLen must stay at or below
		// 239.
		int dataLen = len1+len2+2;  
		sendBuff[0] = (byte)len1;
		System.arraycopy(data1, 0, sendBuff, 1, len1);
		sendBuff[1+len1] = (byte)len2;
		System.arraycopy(data2, 0, sendBuff, 2+len1, len2);
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 3000);
		Util.writeLogToSD("writeBlankSim sendCmdChinaUnicom nRet is:" + nRet);
		if(nRet == 0)
		{			
			byte[] recvData = this.GetDataFromHash(returnvalue);
			
			Util.writeLogToSD("writeBlankSim ST is：" + recvData[0]);
			if(recvData[0] == (byte)0x00)
			{
				Log.w("ComShell", "writeBlankSim ok ...");	
				return 0;
			}							
		}	
		Log.w("ComShell", "writeBlankSim error ...");	
		return -1;		
	}
    /**
     * Payload is a two-byte little-endian length followed by the data; len 300 gives prefix bytes
     * 0x2C, 0x01. Returns 0 only when the send succeeds and the reply's first payload byte is
     * 0x00.
     */
    public int writeSmsCenter(byte[] data, int len)
	{
		byte[] sendBuff = new byte[1024];
		if (!b100WS)
			return -9;	
		Byte encry = ENCRPT;
		Byte moduleNum = 0x03;
		Byte funcNum = 0x0C;
		int dataLen = len+2;  
		sendBuff[0] = (byte)(len%256);
		sendBuff[1] = (byte)(len/256);
		System.arraycopy(data, 0, sendBuff, 2, len);		
		int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 1000);
		// The && checks nRet first, so the reply payload is read only after a successful send.
		if((nRet == 0) && (this.GetDataFromHash(returnvalue)[0] == 0x00) )
		{			
			return 0;						
		}		
		return -1;		
	}
    
    /**
     * Sends function 0x0F with no data. A reply payload longer than 18 bytes with status 0x00
     * carries the ICCID length at byte 1 and its bytes from byte 2, returned as a trimmed string.
     * The map always holds ST, ICCID_LEN and ICCID, preset to 0xff, 0 and "", with ST -9 when
     * b100WS is false.
     */
    public HashMap<String,Object> readICCID() {
        byte[] sendBuff = new byte[1024];
        byte[] tmpData = new byte[1024];

        Util.writeLogToSD("readICCID start...");
        HashMap<String, Object> simHm = new HashMap<String, Object>();
        simHm.put("ST", 0xff);
        simHm.put("ICCID_LEN", 0);
        simHm.put("ICCID", "");

        if (!b100WS) {
            simHm.put("ST", -9);
            return simHm;
        }
        Byte encry = ENCRPT;
        Byte moduleNum = 0x03;
        Byte funcNum = 0x0F;
        int dataLen = 0;
        Log.w("ComShell", "readICCID start ...");
        int nRet = this.sendCmdChinaUnicom(encry, moduleNum, funcNum, dataLen, sendBuff, 4000);
        if (nRet == 0) {
            int recvBuffLen = Integer.parseInt(String.valueOf(returnvalue.get("recvBuffLen")));
            Log.w("ComShell", "readICCID recvBuffLen is:" + recvBuffLen);
            if (recvBuffLen > 18) {
                byte[] recvData = this.GetDataFromHash(returnvalue);

                if (recvData[0] == 0x00) {
                    Util.writeLogToSD("readICCID status ok...");
                    simHm.put("ST", (int) recvData[0]);
                    // Same signed-to-unsigned length handling as in readSIMInfo before the copy.
                    int len = recvData[1];

                    simHm.put("ICCID_LEN", len);
                    if (len < 0) {
                        len = len + 256;
                    }
                    System.arraycopy(recvData, 2, tmpData, 0, len);
                    simHm.put("ICCID", (new String(tmpData)).trim());
                    Util.writeLogToSD("readICCID final ok...");
                    return simHm;
                }

            }

        }
        Util.writeLogToSD("readICCID error...");
        return simHm;
    }
	
	/**
	 * XORs bytes 0 to len-2 and compares the result with byte len-1. For data 01 02 03 and len 3,
	 * 01 XOR 02 is 03, which matches. len must be at least 1; callers pass payload lengths above
	 * 994.
	 */
	private boolean checkId2Data(byte[] data, int len)
	{
		byte byParity = 0x00;
		boolean ret = false;

		for (int i=0; i<len-1; i++)
		    byParity ^= data[i];
	
		if (data[len-1] == byParity)
		    ret = true;

		if(ret)
			Log.w("ComShell", "checkId2Data true");
		else
			Log.w("ComShell", "checkId2Data false");
		return ret;
	}
	
	/**
	 * Builds the request frame: eight 0x55 bytes, PAK_HEAD, a little-endian length of 5 + dataLen,
	 * encrypt, module, function, data, CRC low, CRC high, PAK_END. The frame is 17 + dataLen
	 * bytes, so the handshake's one data byte gives 18. After sending, it waits up to timeOut for
	 * a reply, validates it with recvUnicomCheck and stores the payload in returnvalue. Returns
	 * the check result (0 when valid), -2 when nothing arrives, and -1 for a too-short reply or an
	 * IOException while receiving.
	 */
	public int sendCmdChinaUnicom(byte encrypt, byte moduleNum, byte functionNum, int dataLen, byte[] data, int timeOut)
	{
		byte[] senddd = new byte[256];
		byte[] tmpData = new byte[256];
		byte[] tmpRecvBuff = new byte[4196];
		byte[] bs = new byte[maxRecvBuffLen];
		
		// Fills indices 0-7 with 0x55 as the frame preamble.
		Util.memset(senddd, (byte) 0x55, 8);
		senddd[8] = PAK_HEAD;
		int nSize = SOLID_LENGH + dataLen;
		senddd[9] = (byte) (nSize % 256); // 数据包长度
		senddd[10] = (byte) (nSize / 256);
		senddd[11] = encrypt; // 是否加密
		senddd[12] = moduleNum; // 模块编号
		senddd[13] = functionNum; // 功能编号
		
		if (dataLen > 0)
			Util.memcpy(senddd, DATA_POS_INDEX, data, 0, dataLen);		
		
		// CRC input is the length field through the last data byte: 5 + dataLen bytes starting at
		// index 9.
		Util.memcpy(tmpData, 0, senddd, 9, SOLID_LENGH+dataLen);
		short lCrc = CRC16.getCrc16(tmpData, SOLID_LENGH+dataLen); // 对校验字节进行CRC校验
		
		// The CRC is stored low byte first, matching the order recvUnicomCheck reads back.
		byte byParityLow = (byte)(lCrc & 0xFF);
		byte byParityHigh = (byte)((lCrc >> 8) & 0xFF);
		senddd[SOLID_LENGH+dataLen+9] = byParityLow; // 校验低位
		senddd[SOLID_LENGH+dataLen+10] = byParityHigh; // 校验高位
		senddd[SOLID_LENGH+dataLen+11] = PAK_END;
		
		// len counts 8 preamble, 4 for head, CRC pair and end, 5 fixed header bytes and the data;
		// senddd holds 256 bytes, which caps dataLen at 239.
		int len = SOLID_LENGH+8+4 +dataLen;
		try {
			// The link buffer is cleared before sending, and a send failure still falls through to
			// the receive step.
			communication.ClearBuff();
			Log.w("ComShell", "SendMessage senddd is:" + Util.toHexStringNoSpace(senddd, len));
			communication.SendMessage(senddd, len);
		} catch (IOException e) {
			// 发送失败时仍继续等待应答
			e.printStackTrace();
		}
		try {			
			hashData.clear();
			// hashData is replaced by the map ReceiveMessage returns; it carries the raw frame
			// under recvData and its length under recvBuffLen.
			hashData = communication.ReceiveMessage(timeOut);	
			if(hashData.size() == 0)
			{
				return -2;
			}			
			byte[] recvData = this.GetDataFromHash(hashData);	
			final int rLen = this.GetBytesFromHash(hashData);
			Log.w("ComShell", "In sendCmdChinaUnicom rLen is:" + rLen);
			// 18 is the 17 framing bytes plus at least one payload byte.
			if (rLen < 18)
				return -1;
			// Rejects a length that exceeds the received array or the 4196-byte work buffer, so
			// the copy below cannot go out of bounds.
			if (recvData == null || rLen > recvData.length || rLen > tmpRecvBuff.length)
				return -1;
			
			System.arraycopy(recvData, 0, tmpRecvBuff, 0, rLen);
			int nRet = recvUnicomCheck(tmpRecvBuff, rLen);
			Log.w("ComShell", "recvUnicomCheck nRet is:" + nRet);
			Log.w("ComShell", "tmpRecvBuff is:" + Util.toHexStringNoSpace(tmpRecvBuff, rLen));
			
			// returnvalue is written even when the check failed, so its contents are meaningful
			// only when the return value is 0.
			returnvalue.put("returnFlag", nRet);
			returnvalue.put("recvBuffLen", rLen - 17);
			// Shifts the payload from index 14 down to index 0 within the same array;
			// System.arraycopy handles the overlap as if through a temporary copy.
			System.arraycopy(tmpRecvBuff, DATA_POS_INDEX, tmpRecvBuff, 0, rLen - 17);			
			
			returnvalue.put("recvData", tmpRecvBuff); 
			return nRet;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
		
	}
	
	/**
	 * Validates a received frame: a failing marker test returns -1, a total length other than 12
	 * plus the length field returns -2, and a CRC mismatch returns -3; 0 means valid.
	 */
	private static int recvUnicomCheck(byte _rData[], final int rLen) {
		byte[] chkBuff = new byte[4196];
		if (_rData[0] != (byte) 0x55 && _rData[8] != PAK_HEAD
				&& _rData[rLen - 1] != PAK_END) {
			return -1;
		}
		// A frame's total length is 12 plus its length field: for the 18-byte handshake frame the
		// field is 6.
		if (rLen != 12 + (_rData[10] & 0xFF) * 256 + (_rData[9] & 0xFF)) {
			return -2;
		}

		// The CRC covers the same span the sender used: the length-field count of bytes starting
		// at index 9.
		System.arraycopy(_rData, 9, chkBuff, 0, rLen - 12);
		int crcValue = CRC16.getCrc16(chkBuff, rLen - 12);
		// getCrc16 returns a short here, so a negative value is lifted into 0-65535 to compare
		// with the two unsigned bytes.
		if (crcValue < 0) {
			crcValue += 65536;
		}
		// ge is the low CRC byte at rLen-3 and shi the high byte at rLen-2, each made unsigned;
		// for bytes 0x34, 0x12 the expected CRC is 0x1234.
		int ge = 0;
		if (_rData[rLen - 3] < 0) {
			ge = _rData[rLen - 3] + 256;
		} else
			ge = _rData[rLen - 3];

		int shi = 0;
		if (_rData[rLen - 2] < 0) {
			shi = _rData[rLen - 2] + 256;
		} else
			shi = _rData[rLen - 2];
		if (crcValue != shi * 256 + ge)
			return -3;
		return 0;
	}
	
	/**
	 * Overwrites a file at a fixed external-storage path with the whole buffer; exceptions are
	 * printed and not reported to the caller.
	 */
	@SuppressLint("SdCardPath")
	private void writeWltFile(byte[] wltBuff)
	{
		Log.w("ComShell", "In writeWltFile 00");
		String wltFilename = "/mnt/sdcard/zp.wlt";
		File file = new File(wltFilename);		
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(wltFilename);
			fos.write(wltBuff);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Raw reply map from the link, keyed recvData and recvBuffLen; replaced on each receive by the
	 * frame method and by ReadCard.
	 */
	private HashMap<String, Object> hashData = new HashMap<String, Object>();
	public void Start()
	{
	}
	/**
	 * Waits 1500 ms, then reads one raw reply within 1295 ms, without the frame check that the
	 * command path applies. Offsets here index the raw frame: status at byte 9, text at 14-269 and
	 * photo at 270-1293, both written to wz.txt and zp.wlt. An IOException disconnects and returns
	 * D_ERROR, no data returns D_ERROR, and a status other than 0x90 clears the link buffer and
	 * returns D_VALIDATE_ERROR.
	 */
	public globalEnum ReadCard()
	{
		byte[] txt = new byte[256]; 
		byte[] BMPDATA = new byte[1024];
		
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		hashData.clear();
		try {
			hashData = communication.ReceiveMessage(1295);
		} 
		catch (IOException e) 
		{
			bShellOk = false;
			disconnect();
			e.printStackTrace();
			return globalEnum.D_ERROR;
		}	
		if(hashData.size() == 0)
			return globalEnum.D_ERROR;
		byte[] data = this.GetDataFromHash(hashData);
		
		if(data.length > 0) 
		{
			if((data[9] == (byte) 0x90) || (data[9] == (byte) 0x90 - 256))
			{										
				
					System.arraycopy(data, 14, txt, 0, 256); 
					System.arraycopy(data, 270, BMPDATA, 0, 1024);
					try {
						ioFile.WriteByteToFile("wz.txt", txt, 0, 256, false);
						ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
										
					Log.w("ComShell", "ReadCard ok");
					return globalEnum.GetDataSuccess;
				
			} 
			else 
			{
				
				communication.ClearBuff();
				return globalEnum.D_VALIDATE_ERROR;				
			}
		}
		return globalEnum.D_ERROR;
	}
	
	/**
	 * Reads wz.txt through a fresh Files helper and deletes it, so each saved text block can be
	 * read once. It refreshes tmpStr from gRq and gBh, then returns the parsed fields in one
	 * formatted string, or a failure message when the file is empty or unreadable.
	 */
	public String ReadCardInfo()
	{
		
		Files ioFile = new Files(context);
		byte[] cardInfo = new byte[256];
		String str = "";
		
		int nlen = 0;
		try {
			nlen = ioFile.ReadByteToBuf("wz.txt", cardInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(nlen > 0)
		{
			ioFile.DeleteFile("wz.txt");
			if(pNo != null)
			{
				str = new String(pNo);			
				
				try {
					// Stores the new code in the static tmpStr, which GetPic passes on through
					// GetTmpStr.
					tmpStr = MakeCode(GetSID(gRq, gBh));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// If formatting throws UnsupportedEncodingException, str keeps the text decoded
				// from pNo.
				str = String.format("姓名：%s 性别：%s 民族：%s 出生日期：%s 住址：%s 身份证号：%s 签发机关：%s 有效期：%s-%s", GetName(cardInfo),GetGender(cardInfo),GetNational(cardInfo),GetBirthday(cardInfo),GetAddress(cardInfo),GetIndentityCard(cardInfo),GetIssued(cardInfo),GetStartDate(cardInfo),GetEndDate(cardInfo));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
			str = "读取身份证信息文件失败！";			
		
		return str;
	}
	
	/**
	 * Masks each nibble after shifting, so negative bytes work: (byte)0xFF gives "ff" and 0x0A
	 * gives "0a".
	 */
	static String toHexStringNoSpace(byte b) {//转化为半字节的 16进制标识
		char buffer[] = new char[2];
		buffer[0] = Character.forDigit((b >> 4) & 0xF, 16);// 转化为16进制标识符
		buffer[1] = Character.forDigit(b & 0xF, 16);
		return new String(buffer);
	}
	/**
	 * Concatenates the two-digit form of the first len bytes and uppercases it; {0x0A, (byte)0xFF}
	 * gives "0AFF". len must not exceed b.length.
	 */
	public static String HexToString(byte[] b, int len) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < len; i++) {

			buffer.append(toHexStringNoSpace(b[i]));
		}
		return buffer.toString().toUpperCase();
	}	
	/**
	 * Last code computed by MakeCode in ReadCardInfo or GetCardInfoBytes; read by GetPic through
	 * GetTmpStr.
	 */
	public static String tmpStr = "";
	/**
	 * Parses characters 4-11 and 12-21 of sbuff as decimal ints and stores each as 4 little-endian
	 * bytes, the first in sid[0-3] and the second in sid[4-7]. sbuff needs at least 22 characters;
	 * non-digits or values above Integer.MAX_VALUE throw NumberFormatException.
	 */
	public static byte[] GetSID(String sbuff) {
		byte[] sid = new byte[8];
		String srq = sbuff.substring(4, 12);
		String sbh = sbuff.substring(12, 22);
		int rq = 0;
		int bh = 0;
		rq = Integer.parseInt(srq);
		bh = Integer.parseInt(sbh);
		byte[] brq = intToByte(rq);
		byte[] bbh = intToByte(bh);
		System.arraycopy(brq, 0, sid, 0, 4);
		System.arraycopy(bbh, 0, sid, 4, 4);
		return sid;

	}
	/**
	 * Same packing as the String overload, taking the two numbers directly; intToByte keeps only
	 * the low 32 bits of each.
	 */
	public static byte[] GetSID(long rq, long bh) {
		byte[] sid = new byte[8];
		Log.w("GetSID", "rq is:" + rq);
		Log.w("GetSID", "bh is:" + bh);
		byte[] brq = intToByte(rq);
		byte[] bbh = intToByte(bh);
		System.arraycopy(brq, 0, sid, 0, 4);
		System.arraycopy(bbh, 0, sid, 4, 4);
		return sid;
	}
	/**
	 * Mixes the current local time into buf in place and returns the first 8 bytes as 16 uppercase
	 * hex characters. mark holds the date value y*10000 + mon*100 + d as 4 little-endian bytes,
	 * then the time value, then a zero. For 13:05:09 the time value is 130509 = 0x01FDCD, so
	 * mark[4-6] = CD FD 01, nsec is 9 and lxTable row 9 % 7 = 2 is used. buf needs at least 8
	 * bytes.
	 */
	public static String MakeCode(byte[] buf) throws IOException {
		byte[] mark = new byte[8];
		Time t = new Time();
		t.setToNow();//设置时间为当前时间
		
		int y = t.year; //获得年份
		int mon = t.month + 1;//获得月份，1月是0，因此要加1
		int d = t.monthDay;//获得日期
		int h = t.hour;//获得24进制的小时
		int min = t.minute;
		int s = t.second;//获得秒数
	
		int nday = (y * 100 + mon) * 100 + d;
		int ntime = (h * 100 + min) * 100 + s;
		int nsec = s;
		mark[0] = (byte) (nday & 0xff);
		mark[1] = (byte) (nday >> 8 & 0xff);
		mark[2] = (byte) (nday >> 16 & 0xff);
		mark[3] = (byte) (nday >> 24 & 0xff);
		mark[4] = (byte) (ntime & 0xff);
		mark[5] = (byte) (ntime >> 8 & 0xff);
		mark[6] = (byte) (ntime >> 16 & 0xff);
		mark[7] = 0;
		// The byte addition wraps on overflow; buf[3] is changed only by this addition, because
		// the loop below XORs bytes 0-2 and 4-7.
		buf[3] += nsec;
		int n = nsec % 7;
		// Each of the seven steps XORs one buf byte with the mark byte that the chosen lxTable row
		// names; the row's eighth entry is not read.
		for (int i = 0; i < 7; i++) {
			if (i < 3) {
				buf[i] ^= mark[lxTable[n][i]];
			} else {
				buf[i + 1] ^= mark[lxTable[n][i]];
			}
		}	
		String str = BtReaderClient.HexToString(buf, 8);
		return str;
	}
	
	/**
	 * Builds the photo path as wltPath + "zp.wlt" and the licence path as termBPath + "Termb.Lic",
	 * then passes them with tmpStr to Wlt.GetBmp and returns its result. The caller's path strings
	 * must end with a separator, since none is added.
	 */
	private int GetPic(String wltPath, String termBPath) throws IOException
	{
		Wlt w = new Wlt();
		String s = "";
		String filename = wltPath + "zp.wlt";
		String sq = termBPath + "Termb.Lic";
		
		try {
			s = GetTmpStr();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.w("GetPic", "filename is:" + filename);
		Log.w("GetPic", "sq is:" + sq);
		Log.w("GetPic", "TmpStr is:" + s);

		int nRet = -1;
		nRet = w.GetBmp(filename, s, sq);		
		return nRet;
	}
	
	/**
	 * Unpacks wltBuff with Wlt2bmp.picUnpack into a scratch buffer, then writes a fixed header
	 * from the hex string and the pixel rows into bmpBuff, which callers size at 38862 bytes.
	 * Returns picUnpack's return value unchanged.
	 */
	public int GetPicByBuff(byte[] wltBuff, byte[] bmpBuff)
	{
		Log.w("ComShell", "picUnpack start");
		try {
			MakeCode(GetSID(gRq, gBh));						
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String head = "424DCE970000000000003600000028000000660000007E00000001001800000000000000000000000000000000000000000000000000";
		byte[] tmpBmpBuff1 = new byte[38862];
        byte[] tmpBmpBuff2 = new byte[38862];
        byte[] headbuff = Util.hexStringToBytes(head);		
		int nRet = Wlt2bmp.picUnpack(wltBuff, tmpBmpBuff1);
		Log.w("ComShell", "picUnpack end");
		// Each pair of hex digits becomes one header byte, so hLen is half the string length.
		int hLen = head.length()/2;
        System.arraycopy(headbuff, 0, bmpBuff, 0, hLen);

	    // 交换每个像素的R和B分量
	    for(int j=0;j<102*127;j++)
	    {
	    	tmpBmpBuff2[j*3+0] = tmpBmpBuff1[j*3+2];
			tmpBmpBuff2[j*3+1] = tmpBmpBuff1[j*3+1];
			tmpBmpBuff2[j*3+2] = tmpBmpBuff1[j*3+0];
	    }
	    // Copies 126 rows of 306 bytes (102 pixels of 3 bytes) and pads each to 308 with two zero
	    // bytes, the row stride written into bmpBuff.
	    for(int i=0;i<126;i++)
	    {
	    	System.arraycopy(tmpBmpBuff2, i*306, bmpBuff, hLen+i*308, 306);
	    	bmpBuff[hLen+i*308+306+0] = 0x00;
			bmpBuff[hLen+i*308+306+1] = 0x00;   		
	    }				
			
		Log.w("ComShell", "picUnpack nRet is:" + nRet);
		return nRet;
	}
	
	/**
	 * Returns the static tmpStr as it stands; the throws clause is never triggered by this body.
	 */
	private String GetTmpStr() throws IOException {
		return tmpStr;
	}
	/**
	 * Checks zp.wlt in the app's files directory, reads it through Files into a 1024-byte buffer
	 * and deletes it after a non-empty read. Returns null when the file is missing, empty or
	 * unreadable, so each saved photo block is handed out once.
	 */
	public byte[] GetCardWltBytes()
	{
		Files ioFile = new Files(context);
		byte[] wltBuff = new byte[1024];
		int nlen = 0;
		String path = context.getFilesDir().getAbsolutePath() + "/";
		File f = new File(path + "zp.wlt");
        if (!(f.exists())) {
            Log.w("ComShell", "zp.txt is null");
            wltBuff = null;
        }                 
		else
		{		
			try {
				nlen = ioFile.ReadByteToBuf("zp.wlt", wltBuff);
				if(nlen > 0)
				{
					ioFile.DeleteFile("zp.wlt");				
					return wltBuff;											
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			wltBuff = null;			
		}		
		return wltBuff;
	}
	/**
	 * Same read-once pattern as GetCardWltBytes for wz.txt with a 256-byte buffer; on success it
	 * also refreshes tmpStr from gRq and gBh before returning the block. Returns null when the
	 * file is missing, empty, unreadable or MakeCode throws.
	 */
	public byte[] GetCardInfoBytes()
	{		
		Files ioFile = new Files(context);
		byte[] cardInfo = new byte[256];
		int nlen = 0;
		
		String path = context.getFilesDir().getAbsolutePath() + "/";
		File f = new File(path + "wz.txt");
        if (!(f.exists())) {
            Log.w("ComShell", "wz.txt is null");
            cardInfo = null;
        }                 
		else
		{		
			try {
				nlen = ioFile.ReadByteToBuf("wz.txt", cardInfo);
				if(nlen > 0)
				{
					ioFile.DeleteFile("wz.txt");
					if(pNo != null)
					{
						String str = new String(pNo);						
						
						tmpStr = MakeCode(GetSID(gRq, gBh));
					}
					return cardInfo;											
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			cardInfo = null;			
		}		
		return cardInfo;		
	}
	
	/**
	 * Little-endian low 32 bits: 0x12345678 gives 78 56 34 12, and bits above 31 are dropped, so
	 * 0x100000001 gives 01 00 00 00.
	 */
	private static byte[] intToByte(long i) {
		byte bytes[] = new byte[4];
		bytes[0] = (byte) (0xffL & i);
		bytes[1] = (byte) ((0xff00L & i) >> 8);
		bytes[2] = (byte) ((0xff0000L & i) >> 16);
		bytes[3] = (byte) ((0xffffffffL & i) >> 24);

		return bytes;
	}
	
	/*------------------证件类型-----------------------     */
	public int GetCardTypeFlag(byte[] cardInfo) throws IOException
    {
        // Decodes text bytes 248-249 as one UTF-16LE character: "I" gives 1, "J" gives 2 and
        // anything else 0. Arrays of 250 bytes or fewer give -1 without being read.
        int type = -1;
        if(cardInfo.length>250) {
			byte[] type_buffer = new byte[2];
			Util.memcpy(type_buffer, 0, cardInfo, 248, 2);
			String typeFlag = new String(type_buffer,"UTF-16LE");
			if(typeFlag.endsWith("I"))
				type = 1;
			else if(typeFlag.endsWith("J"))
			{
				type=2;
				Log.w("港澳台居住证", typeFlag);
			}
			else
			{
				type=0;
				Log.w("二代证", typeFlag);
			}
		}
        return type;
    }

	/* ************************港澳台居住证部分************************/
	public String GetGName(byte[] data) throws UnsupportedEncodingException {
		// This group of getters reads fixed spans of the 256-byte text block as UTF-16LE, two
		// bytes per character: name 0-29, gender 30-31, reserve 32-35, birthday 36-51, address
		// 52-121, ID number 122-157, issuer 158-187, start 188-203, end 204-219, pass number
		// 220-237, sign count 238-241, reserve 242-247, type flag 248-249, reserve 250-255.
		byte[] name = new byte[30];
		Util.memcpy(name, 0, data, 0, 30);
		String GName = new String(name, "UTF-16LE").trim();
		return GName;
	}

	public String GetGGender(byte[] data) throws UnsupportedEncodingException {
		String GGender = new String();
		byte[] gender = new byte[2];
		Util.memcpy(gender, 0, data, 30, 2);
		String sGender = new String(gender, "UTF-16LE");
		// A "1" character maps to the first label and any other digit to the second; a non-digit
		// makes Integer.valueOf throw NumberFormatException, which is not declared and reaches the
		// caller.
		GGender = Integer.valueOf(sGender) == 1 ? "男" : "女";
		return GGender;
	}

	public String GetGReserve1(byte[] data) throws UnsupportedEncodingException {
		byte[] buff = new byte[4];
		Util.memcpy(buff, 0, data, 32, 4);
		String strbuff = new String(buff, "UTF-16LE").trim();
		return strbuff;
	}

	public String GetGBirthday(byte[] data) throws UnsupportedEncodingException {
		String GBirthday = new String();
		byte[] birthday = new byte[16];
		Util.memcpy(birthday, 0, data, 36, 16);

		Log.w("ComShell", "data is:" + Util.toHexStringNoSpace(data, 256));
		Log.w("ComShell", "buff is:" + Util.toHexStringNoSpace(birthday, 16));

		String sBirthday = new String(birthday, "UTF-16LE");
		// The 16 bytes decode to 8 characters read as yyyyMMdd, which are split and joined with
		// the three Chinese date suffixes.
		GBirthday = String.format("%s年%s月%s日", sBirthday.substring(0, 4),
				sBirthday.substring(4, 6), sBirthday.substring(6, 8));
		return GBirthday;
	}

	public String GetGAddress(byte[] data) throws UnsupportedEncodingException {
		String GAddress = new String();
		byte[] address = new byte[70];
		Util.memcpy(address, 0, data, 52, 70);
		GAddress = new String(address, "UTF-16LE").trim();
		return GAddress;
	}

	public String GetGIndentityCard(byte[] data)
			throws  UnsupportedEncodingException {
		String GIndentityCard = new String();
		byte[] identity = new byte[36];
		Util.memcpy(identity, 0, data, 122, 36);
		GIndentityCard = new String(identity, "UTF-16LE").trim();
		return GIndentityCard;
	}

	public String GetGIssued(byte[] data) throws UnsupportedEncodingException {
		String GIssued = new String();
		byte[] issued = new byte[30];
		Util.memcpy(issued, 0, data, 158, 30);
		GIssued = new String(issued, "UTF-16LE").trim();
		return GIssued;
	}

	public String GetGStartDate(byte[] data)
			throws UnsupportedEncodingException {
		byte[] start = new byte[16];
		Util.memcpy(start, 0, data, 188, 16);
		String sStart = new String(start, "UTF-16LE");
		return String.format("%s年%s月%s日", sStart.substring(0, 4),
				sStart.substring(4, 6), sStart.substring(6, 8));
	}

	public String GetGEndDate(byte[] data) throws UnsupportedEncodingException {
		byte[] end = new byte[16];
		Util.memcpy(end, 0, data, 204, 16);
		String sEnd = new String(end, "UTF-16LE");
		String mEnd="";
		String strTem = sEnd.substring(0, 4);
		// When the trimmed value has fewer than 5 characters, only its first four characters are
		// returned, without date formatting.
		if(sEnd.trim().length()<5)
			mEnd = strTem;
		else
			mEnd = String.format("%s年%s月%s日", sEnd.substring(0, 4),
				sEnd.substring(4, 6), sEnd.substring(6, 8));
		Log.w("港澳台居住证", "mEnd is:" + mEnd);

		return mEnd;
	}

	public String GetGPassNum(byte[] data) throws UnsupportedEncodingException {
		String GPassNum = new String();
		byte[] PassNum = new byte[18];
		Util.memcpy(PassNum, 0, data, 220, 18);
		GPassNum = new String(PassNum, "UTF-16LE").trim();
		return GPassNum;
	}

	public String GetGSignNum(byte[] data) throws UnsupportedEncodingException {
		String GSignNum = new String();
		byte[] SignNum = new byte[4];
		Util.memcpy(SignNum, 0, data, 238, 4);
		GSignNum = new String(SignNum, "UTF-16LE").trim();
		return GSignNum;
	}

	public String GetGReserve2(byte[] data) throws UnsupportedEncodingException {
		byte[] buff = new byte[6];
		Util.memcpy(buff, 0, data, 242, 6);
		String strbuff = new String(buff, "UTF-16LE").trim();
		return strbuff;
	}

	public String GetGTypeFlag(byte[] data) throws UnsupportedEncodingException {
		byte[] TypeFlag = new byte[2];
		Util.memcpy(TypeFlag, 0, data, 248, 2);
		String strbuff = new String(TypeFlag, "UTF-16LE");
		return strbuff;
	}

	public String GetGReserve3(byte[] data) throws UnsupportedEncodingException {
		byte[] buff = new byte[6];
		Util.memcpy(buff, 0, data, 250, 6);
		String strbuff = new String(buff, "UTF-16LE").trim();
		return strbuff;
	}

	/* ************************外国人永久居留证部分************************/
	// 英文姓名
	public String GetFEName(byte[] data) throws UnsupportedEncodingException {
		// Foreign-card layout in the 256-byte text block: English name 0-119, gender 120-121, ID
		// number 122-151, country code 152-157, Chinese name 158-187, start 188-203, end 204-219,
		// birthday 220-235, version 236-239, issuer 240-247, type flag 248-249, reserve 250-255.
		// These getters do not trim, so padding characters stay in the result.
		byte[] buff = new byte[120];
		Util.memcpy(buff, 0, data, 0, 120);
		String strbuff = new String(buff, "UTF-16LE");
		return strbuff;
	}

	// 性别
	public String GetFGender(byte[] data) throws UnsupportedEncodingException {
		String GGender = new String();
		byte[] gender = new byte[2];
		Util.memcpy(gender, 0, data, 120, 2);
		String sGender = new String(gender, "UTF-16LE");
		// Same mapping as GetGGender: "1" gives the first label, other digits the second, and a
		// non-digit throws NumberFormatException.
		GGender = Integer.valueOf(sGender) == 1 ? "男" : "女";
		return GGender;
	}

	//证件号码
	public String GetFIndentityCard(byte[] data) throws UnsupportedEncodingException {
		String GIndentityCard = new String();
		byte[] identity = new byte[30];
		Util.memcpy(identity, 0, data, 122, 30);
		GIndentityCard = new String(identity, "UTF-16LE");
		return GIndentityCard;
	}
	//国籍代码
	public String GetFCountryCode(byte[] data) throws UnsupportedEncodingException {
		String GCountryCode = new String();
		byte[] countrycode = new byte[6];
		Util.memcpy(countrycode, 0, data, 152, 6);
		GCountryCode = new String(countrycode, "UTF-16LE");
		return GCountryCode;
	}
	//国籍名称
	public String GetFCountryName(byte[] data) throws UnsupportedEncodingException {
		String GCountryCode = new String();
		GCountryCode = GetFCountryCode(data);
		// The three-character code must match a CountryMap key exactly; an unknown or padded code
		// returns null.
		return CountryMap.get(GCountryCode);
	}
	//中文姓名
	public String GetFCName(byte[] data) throws UnsupportedEncodingException {
		String CName = new String();
		byte[] cname = new byte[30];
		Util.memcpy(cname, 0, data, 158, 30);
		CName = new String(cname, "UTF-16LE");
		return CName;
	}
	//有效期起始日期
	public String GetFStartDate(byte[] data) throws UnsupportedEncodingException {
		String StartDate = new String();
		byte[] startdate = new byte[16];
		Util.memcpy(startdate, 0, data, 188, 16);
		String s = new String(startdate, "UTF-16LE");
		// Joining the three substrings yields the first 8 characters unchanged, yyyyMMdd with no
		// separators; fewer than 8 decoded characters throw StringIndexOutOfBoundsException.
		StartDate = String.format("%s%s%s", s.substring(0, 4),
				s.substring(4, 6), s.substring(6, 8));
		return StartDate;
	}
	//有效期截止日期
	public String GetFEndDate(byte[] data) throws UnsupportedEncodingException {
		byte[] enddate = new byte[16];
		Util.memcpy(enddate, 0, data, 204, 16);
		String sEnd = new String(enddate, "UTF-16LE");
		String strTem = sEnd.substring(0, 4);
		String mEnd;
		if (sEnd.length() < 5)
			mEnd = strTem;
		else
			mEnd = String.format("%s%s%s", sEnd.substring(0, 4),
					sEnd.substring(4, 6), sEnd.substring(6, 8));
		Log.w("777", "mEnd is:" + mEnd);
		return mEnd;
	}
	
	//出生日期
	public String GetFBirthday(byte[] data) throws UnsupportedEncodingException {
		String GBirthday = new String();
		byte[] buff = new byte[16];
		Util.memcpy(buff, 0, data, 220, 16);

		Log.w("ComShell", "buff is:" + Util.toHexStringNoSpace(buff, 16));

		String sBirthday = new String(buff, "UTF-16LE");
		Log.w("ComShell", "sBirthday is:" + sBirthday);
		Log.w("ComShell", "sBirthday.substring(0, 4) is:" + sBirthday.substring(0, 4));
		Log.w("ComShell", "sBirthday.substring(4, 6) is:" + sBirthday.substring(4, 6));
		Log.w("ComShell", "sBirthday.substring(6, 8) is:" + sBirthday.substring(6, 8));

		GBirthday = String.format("%s%s%s", sBirthday.substring(0, 4),
				     sBirthday.substring(4, 6), sBirthday.substring(6, 8));
		return GBirthday;
	}
	//证件版本号
	public String GetFVersion(byte[] data) throws UnsupportedEncodingException {
		String GVersion = new String(); 
		byte[] buff = new byte[4]; 
		Util.memcpy(buff, 0, data, 236, 4);
	    GVersion = new String(buff, "UTF-16LE");
		return GVersion;
	}
	//签发信息
	public String GetFIssued(byte[] data) throws UnsupportedEncodingException {
		String GIssued = new String(); 
		byte[] issued = new byte[8]; 
		Util.memcpy(issued, 0, data, 240, 8);
		GIssued = new String(issued, "UTF-16LE");
		return GIssued;
	}
	//证件类型标识
	public String GetFTypeFlag(byte[] data) throws UnsupportedEncodingException {
		String GTypeFlag = new String(); 
		byte[] buff = new byte[2]; 
		Util.memcpy(buff, 0, data, 248, 2);
		GTypeFlag = new String(buff, "UTF-16LE");
		return GTypeFlag;
	}
	//保留信息
	public String GetFReserve(byte[] data) throws UnsupportedEncodingException {
		String GReserve = new String(); 
		byte[] buff = new byte[6]; 
		Util.memcpy(buff, 0, data, 250, 6);
		GReserve = new String(buff, "UTF-16LE");
		return GReserve;
	}

	/* ************************二代证部分************************/
	public String GetName(byte[] data) throws UnsupportedEncodingException {
		// Resident-card layout, matching the first spans of the G layout: name 0-29, gender 30-31,
		// nation code 32-35, birthday 36-51, address 52-121, ID number 122-157, issuer 158-187,
		// start 188-203, end 204-219. Results are untrimmed UTF-16LE text.
		String GName = new String();
		byte[] name = new byte[30];
		Util.memcpy(name, 0, data, 0, 30);
		GName = new String(name, "UTF-16LE");
		return GName;
	}

	public String GetGender(byte[] data) {
		String GGender = new String();
		byte[] gender = new byte[2];
		System.arraycopy(data, 30, gender, 0, 2);
		try {
			String sGender = new String(gender, "UTF-16LE");
			int nGender = 0;
			try {
				// An unparsable gender character leaves nGender at 0, so the result is the third
				// label rather than an exception; 1 and 2 pick the first two labels.
				nGender = Integer.valueOf(sGender);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
			GGender = nGender == 1 ? "男" : nGender == 2 ? "女" : "未知";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			GGender = "未知";
		}
		return GGender;
	}

	public String GetNational(byte[] data) {
		byte[] national = new byte[4];
		Util.memcpy(national, 0, data, 32, 4);
		String strNational = "";
		try {
			String str_Nation = new String(national, "UTF-16LE");
			// The two-character code goes to GetNationalFromCode; a non-numeric code throws
			// NumberFormatException there, which is not caught here.
			strNational = GetNationalFromCode(str_Nation);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strNational;
	}

	public String GetBirthday(byte[] data) throws UnsupportedEncodingException {
		String GBirthday = new String();
		byte[] birthday = new byte[16];
		Util.memcpy(birthday, 0, data, 36, 16);
		String sBirthday = new String(birthday, "UTF-16LE");
		// Returns the first 8 decoded characters as yyyyMMdd with no separators.
		GBirthday = String.format("%s%s%s", sBirthday.substring(0, 4),
				sBirthday.substring(4, 6), sBirthday.substring(6, 8));
		return GBirthday;
	}

	public String GetAddress(byte[] data) throws UnsupportedEncodingException {
		String GAddress = new String();
		byte[] address = new byte[70];
		Util.memcpy(address, 0, data, 52, 70);
		GAddress = new String(address, "UTF-16LE");
		return GAddress;
	}

	public String GetIndentityCard(byte[] data)
			throws UnsupportedEncodingException {
		String GIndentityCard = new String();
		byte[] identity = new byte[36];
		Util.memcpy(identity, 0, data, 122, 36);
		GIndentityCard = new String(identity, "UTF-16LE");
		return GIndentityCard;
	}

	public String GetIssued(byte[] data) throws UnsupportedEncodingException {
		String GIssued = new String();
		byte[] issued = new byte[30];
		Util.memcpy(issued, 0, data, 158, 30);
		GIssued = new String(issued, "UTF-16LE");
		return GIssued;
	}

	public String GetStartDate(byte[] data) throws UnsupportedEncodingException {
		byte[] start = new byte[16];
		Util.memcpy(start, 0, data, 188, 16);
		String sStart = new String(start, "UTF-16LE");
		return String.format("%s%s%s", sStart.substring(0, 4),
				sStart.substring(4, 6), sStart.substring(6, 8));
	}

	public String GetEndDate(byte[] data) throws UnsupportedEncodingException {
		byte[] end = new byte[16];
		Util.memcpy(end, 0, data, 204, 16);
		String sEnd = new String(end, "UTF-16LE");
		String mEnd = sEnd.substring(0, 4);
		String strTem = sEnd.substring(0, 4);
		// The 16 bytes always decode to 8 characters here, so the formatted yyyyMMdd branch is the
		// one taken.
		if (sEnd.length() < 5)
			mEnd = strTem;
		else
			mEnd = String.format("%s%s%s", sEnd.substring(0, 4),
					sEnd.substring(4, 6), sEnd.substring(6, 8));
		Log.w("777", "mEnd is:" + mEnd);
		return mEnd;
	}

	// 国籍代码与中文名称对照表
	public static final HashMap<String, String> CountryMap;

	static {
		// Keyed by three-letter country code with Chinese names as values; GetFCountryName looks
		// codes up here, and codes without an entry yield null.
		CountryMap = new HashMap<String, String>();
		CountryMap.put("AFG", "阿富汗");
		CountryMap.put("ALA", "奥兰群岛");
		CountryMap.put("ALB", "阿尔巴尼亚");
		CountryMap.put("DZA", "阿尔及利亚");
		CountryMap.put("ASM", "美属萨摩亚");
		CountryMap.put("AND", "安道尔");
		CountryMap.put("AGO", "安哥拉");
		CountryMap.put("AIA", "安圭拉");
		CountryMap.put("ATA", "南极洲");
		CountryMap.put("ATG", "安提瓜和巴布达");
		CountryMap.put("ARG", "阿根廷");
		CountryMap.put("ARM", "亚美尼亚");
		CountryMap.put("ABW", "阿鲁巴");
		CountryMap.put("AUS", "澳大利亚");
		CountryMap.put("AUT", "奥地利");
		CountryMap.put("AZE", "阿塞拜疆");
		CountryMap.put("BHS", "巴哈马");
		CountryMap.put("BHR", "巴林");
		CountryMap.put("BGD", "孟加拉国");
		CountryMap.put("BRB", "巴巴多斯");
		CountryMap.put("BLR", "白俄罗斯");
		CountryMap.put("BEL", "比利时");
		CountryMap.put("BLZ", "伯利兹");
		CountryMap.put("BEN", "贝宁");
		CountryMap.put("BMU", "百慕大");
		CountryMap.put("BTN", "不丹");
		CountryMap.put("BOL", "多民族玻利维亚国");
		CountryMap.put("BES", "博内尔岛、圣尤斯特歇斯岛和萨巴岛");
		CountryMap.put("BIH", "波斯尼亚和黑塞哥维那");
		CountryMap.put("BWA", "博茨瓦纳");
		CountryMap.put("BVT", "布韦岛");
		CountryMap.put("BRA", "巴西");
		CountryMap.put("IOT", "英属印度洋领地");
		CountryMap.put("BRN", "文莱达鲁萨兰国");
		CountryMap.put("BGR", "保加利亚");
		CountryMap.put("BFA", "布基纳法索");
		CountryMap.put("BDI", "布隆迪");
		CountryMap.put("CPV", "佛得角");
		CountryMap.put("KHM", "柬埔寨");
		CountryMap.put("CMR", "喀麦隆");
		CountryMap.put("CAN", "加拿大");
		CountryMap.put("CYM", "开曼群岛");
		CountryMap.put("CAF", "中非共和国");
		CountryMap.put("TCD", "乍得");
		CountryMap.put("CHL", "智利");
		CountryMap.put("CHN", "中国");
		CountryMap.put("CXR", "圣诞岛");
		CountryMap.put("CCK", "科科斯（基灵）群岛");
		CountryMap.put("COL", "哥伦比亚");
		CountryMap.put("COM", "科摩罗");
		CountryMap.put("COG", "刚果");
		CountryMap.put("COD", "刚果民主共和国");
		CountryMap.put("COK", "库克群岛");
		CountryMap.put("CRI", "哥斯达黎加");
		CountryMap.put("CIV", "科特迪瓦");
		CountryMap.put("HRV", "克罗地亚");
		CountryMap.put("CUB", "古巴");
		CountryMap.put("CUW", "库拉索");
		CountryMap.put("CYP", "塞浦路斯");
		CountryMap.put("CZE", "捷克共和国");
		CountryMap.put("DNK", "丹麦");
		CountryMap.put("DJI", "吉布提");
		CountryMap.put("DMA", "多米尼加");
		CountryMap.put("DOM", "多米尼加共和国");
		CountryMap.put("ECU", "厄瓜多尔");
		CountryMap.put("EGY", "埃及");
		CountryMap.put("SLV", "萨尔瓦多");
		CountryMap.put("GNQ", "赤道几内亚");
		CountryMap.put("ERI", "厄立特里亚");
		CountryMap.put("EST", "爱沙尼亚");
		CountryMap.put("ETH", "埃塞俄比亚");
		CountryMap.put("FLK", "福克兰群岛（马尔维纳斯）");
		CountryMap.put("FRO", "法罗群岛");
		CountryMap.put("FJI", "斐济");
		CountryMap.put("FIN", "芬兰");
		CountryMap.put("FRA", "法国");
		CountryMap.put("GUF", "法属圭亚那");
		CountryMap.put("PYF", "法属玻利尼西亚");
		CountryMap.put("ATF", "法属南领地");
		CountryMap.put("GAB", "加蓬");
		CountryMap.put("GMB", "冈比亚");
		CountryMap.put("GEO", "格鲁吉亚");
		CountryMap.put("DEU", "德国");
		CountryMap.put("GHA", "加纳");
		CountryMap.put("GIB", "直布罗陀");
		CountryMap.put("GRC", "希腊");
		CountryMap.put("GRL", "格陵兰");
		CountryMap.put("GRD", "格林纳达");
		CountryMap.put("GLP", "瓜德罗普");
		CountryMap.put("GUM", "关岛");
		CountryMap.put("GTM", "危地马拉");
		CountryMap.put("GGY", "根西岛");
		CountryMap.put("GIN", "几内亚");
		CountryMap.put("GNB", "几内亚—比绍");
		CountryMap.put("GUY", "圭亚那");
		CountryMap.put("HTI", "海地");
		CountryMap.put("HMD", "赫德岛和麦克唐纳群岛");
		CountryMap.put("VAT", "教廷（梵蒂冈城国）");
		CountryMap.put("HND", "洪都拉斯");
		CountryMap.put("HKG", "中国香港特别行政区");
		CountryMap.put("HUN", "匈牙利");
		CountryMap.put("ISL", "冰岛");
		CountryMap.put("IND", "印度");
		CountryMap.put("IDN", "印度尼西亚");
		CountryMap.put("IRN", "伊朗（伊斯兰共和国）");
		CountryMap.put("IRQ", "伊拉克");
		CountryMap.put("IRL", "爱尔兰");
		CountryMap.put("IMN", "马恩岛");
		CountryMap.put("ISR", "以色列");
		CountryMap.put("ITA", "意大利");
		CountryMap.put("JAM", "牙买加");
		CountryMap.put("JPN", "日本");
		CountryMap.put("JEY", "泽西");
		CountryMap.put("JOR", "约旦");
		CountryMap.put("KAZ", "哈萨克斯坦");
		CountryMap.put("KEN", "肯尼亚");
		CountryMap.put("KIR", "基里巴斯");
		CountryMap.put("PRK", "朝鲜民主主义人民共和国");
		CountryMap.put("KOR", "大韩民国");
		CountryMap.put("KWT", "科威特");
		CountryMap.put("KGZ", "吉尔吉斯斯坦");
		CountryMap.put("LAO", "老挝人民民主共和国");
		CountryMap.put("LVA", "拉脱维亚");
		CountryMap.put("LBN", "黎巴嫩");
		CountryMap.put("LSO", "莱索托");
		CountryMap.put("LBR", "利比里亚");
		CountryMap.put("LBY", "利比亚");
		CountryMap.put("LIE", "列支敦士登");
		CountryMap.put("LTU", "立陶宛");
		CountryMap.put("LUX", "卢森堡");
		CountryMap.put("MAC", "中国澳门特别行政区");
		CountryMap.put("MKD", "前南斯拉夫马其顿共和国");
		CountryMap.put("MDG", "马达加斯加");
		CountryMap.put("MWI", "马拉维");
		CountryMap.put("MYS", "马来西亚");
		CountryMap.put("MDV", "马尔代夫");
		CountryMap.put("MLI", "马里");
		CountryMap.put("MLT", "马耳他");
		CountryMap.put("MHL", "马绍尔群岛");
		CountryMap.put("MTQ", "马提尼克");
		CountryMap.put("MRT", "毛里塔尼亚");
		CountryMap.put("MUS", "毛里求斯");
		CountryMap.put("MYT", "马约特");
		CountryMap.put("MEX", "墨西哥");
		CountryMap.put("FSM", "密克罗尼西亚（联邦）");
		CountryMap.put("MDA", "摩尔多瓦共和国");
		CountryMap.put("MCO", "摩纳哥");
		CountryMap.put("MNG", "蒙古");
		CountryMap.put("MNE", "黑山");
		CountryMap.put("MSR", "蒙特塞拉特");
		CountryMap.put("MAR", "摩洛哥");
		CountryMap.put("MOZ", "莫桑比克");
		CountryMap.put("MMR", "缅甸");
		CountryMap.put("NAM", "纳米尼亚");
		CountryMap.put("NRU", "瑙鲁");
		CountryMap.put("NPL", "尼泊尔");
		CountryMap.put("NLD", "荷兰");
		CountryMap.put("ANT", "荷属安的列斯");
		CountryMap.put("NTZ", "中立区");
		CountryMap.put("NCL", "新喀里多尼亚");
		CountryMap.put("NZL", "新西兰");
		CountryMap.put("NIC", "尼加拉瓜");
		CountryMap.put("NER", "尼日尔");
		CountryMap.put("NGA", "尼日利亚");
		CountryMap.put("NIU", "纽埃");
		CountryMap.put("NFK", "诺福克岛");
		CountryMap.put("MNP", "北马里亚纳群岛");
		CountryMap.put("NOR", "挪威");
		CountryMap.put("OMN", "阿曼");
		CountryMap.put("PAK", "巴基斯坦");
		CountryMap.put("PLW", "帕劳");
		CountryMap.put("PSE", "巴勒斯坦国");
		CountryMap.put("PAN", "巴拿马");
		CountryMap.put("PNG", "巴布亚新几内亚");
		CountryMap.put("PRY", "巴拉圭");
		CountryMap.put("PER", "秘鲁");
		CountryMap.put("PHL", "菲律宾");
		CountryMap.put("PCN", "皮特凯恩");
		CountryMap.put("POL", "波兰");
		CountryMap.put("PRT", "葡萄牙");
		CountryMap.put("PRI", "波多黎各");
		CountryMap.put("QAT", "卡塔尔");
		CountryMap.put("REU", "留尼汪岛");
		CountryMap.put("ROU", "罗马尼亚");
		CountryMap.put("RUS", "俄罗斯联邦");
		CountryMap.put("RWA", "卢旺达");
		CountryMap.put("BLM", "圣巴泰勒米岛");
		CountryMap.put("SHN", "圣赫勒拿岛、阿森松岛和特里斯坦达库尼亚群岛");
		CountryMap.put("KNA", "圣基茨和尼维斯");
		CountryMap.put("LCA", "圣卢西亚");
		CountryMap.put("MAF", "圣马丁岛（法属）");
		CountryMap.put("SPM", "圣皮埃尔和密克隆");
		CountryMap.put("VCT", "圣文森特和格林纳丁斯");
		CountryMap.put("WSM", "萨摩亚");
		CountryMap.put("SMR", "圣马力诺");
		CountryMap.put("STP", "圣多美和普林西比");
		CountryMap.put("SAU", "沙特阿拉伯");
		CountryMap.put("SEN", "塞内加尔");
		CountryMap.put("SRB", "塞尔维亚");
		CountryMap.put("SYC", "塞舌尔");
		CountryMap.put("SLE", "塞拉利昂");
		CountryMap.put("SGP", "新加坡");
		CountryMap.put("SXM", "圣马丁岛（荷属）");
		CountryMap.put("SVK", "斯洛伐克");
		CountryMap.put("SVN", "斯洛文尼亚");
		CountryMap.put("SLB", "所罗门群岛");
		CountryMap.put("SOM", "索马里");
		CountryMap.put("ZAF", "南非");
		CountryMap.put("SGS", "南乔治亚和南桑威奇群岛");
		CountryMap.put("SSD", "南苏丹");
		CountryMap.put("ESP", "西班牙");
		CountryMap.put("LKA", "斯里兰卡");
		CountryMap.put("SDN", "苏丹");
		CountryMap.put("SUR", "苏里南");
		CountryMap.put("SJM", "斯瓦尔巴和扬马延群岛");
		CountryMap.put("SWZ", "斯威士兰");
		CountryMap.put("SWE", "瑞典");
		CountryMap.put("CHE", "瑞士");
		CountryMap.put("SYR", "阿拉伯叙利亚共和国");
		CountryMap.put("TWN", "中国台湾省");
		CountryMap.put("TJK", "塔吉克斯坦");
		CountryMap.put("TZA", "坦桑尼亚联合共和国");
		CountryMap.put("THA", "泰国");
		CountryMap.put("TLS", "东蒂汶");
		CountryMap.put("TGO", "多哥");
		CountryMap.put("TKL", "托克劳群岛");
		CountryMap.put("TON", "汤加");
		CountryMap.put("TTO", "特里尼达和多巴哥");
		CountryMap.put("TUN", "突尼斯");
		CountryMap.put("TUR", "土耳其");
		CountryMap.put("TKM", "土库曼斯坦");
		CountryMap.put("TCA", "特克斯和凯科斯群岛");
		CountryMap.put("TUV", "图瓦卢");
		CountryMap.put("UGA", "乌干达");
		CountryMap.put("UKR", "乌克兰");
		CountryMap.put("ARE", "阿拉伯联合酋长国");
		CountryMap.put("GBR", "英国公民");
		CountryMap.put("GBD", "英国海外领土公民");
		CountryMap.put("GBN", "英国国民（海外）");
		CountryMap.put("GBO", "英国海外公民");
		CountryMap.put("GBP", "英国被保护人");
		CountryMap.put("GBS", "英国臣民");
		CountryMap.put("USA", "美国");
		CountryMap.put("UMI", "美国本土外小岛屿");
		CountryMap.put("URY", "乌拉圭");
		CountryMap.put("UZB", "乌兹别克斯坦");
		CountryMap.put("VUT", "瓦努阿图");
		CountryMap.put("VEN", "委内瑞拉玻利瓦尔共和国");
		CountryMap.put("VNM", "越南");
		CountryMap.put("VGB", "维尔京群岛（英属）");
		CountryMap.put("VIR", "维尔京群岛（美属）");
		CountryMap.put("WLF", "瓦利斯和富图纳群岛");
		CountryMap.put("ESH", "西撒哈拉");
		CountryMap.put("YEM", "也门");
		CountryMap.put("ZMB", "赞比亚");
		CountryMap.put("ZWE", "津巴布韦");
	}

	private String GetNationalFromCode(String nationalCode) {
		String str_Nation;

		// Integer.valueOf accepts the two-digit code with its leading zero, so "01" selects case
		// 1; values outside 1-56 give the default label, and non-numeric text throws
		// NumberFormatException.
		switch (Integer.valueOf(nationalCode)) {
			case 1:
				str_Nation = "汉族";
				break;
			case 2:
				str_Nation = "蒙古族";
				break;
			case 3:
				str_Nation = "回族";
				break;
			case 4:
				str_Nation = "藏族";
				break;
			case 5:
				str_Nation = "维吾尔族";
				break;
			case 6:
				str_Nation = "苗族";
				break;
			case 7:
				str_Nation = "彝族";
				break;
			case 8:
				str_Nation = "壮族";
				break;
			case 9:
				str_Nation = "布依族";
				break;
			case 10:
				str_Nation = "朝鲜族";
				break;
			case 11:
				str_Nation = "满族";
				break;
			case 12:
				str_Nation = "侗族";
				break;
			case 13:
				str_Nation = "瑶族";
				break;
			case 14:
				str_Nation = "白族";
				break;
			case 15:
				str_Nation = "土家族";
				break;
			case 16:
				str_Nation = "哈尼族";
				break;
			case 17:
				str_Nation = "哈萨克族";
				break;
			case 18:
				str_Nation = "傣族";
				break;
			case 19:
				str_Nation = "黎族";
				break;
			case 20:
				str_Nation = "傈僳族";
				break;
			case 21:
				str_Nation = "佤族";
				break;
			case 22:
				str_Nation = "畲族";
				break;
			case 23:
				str_Nation = "高山族";
				break;
			case 24:
				str_Nation = "拉祜族";
				break;
			case 25:
				str_Nation = "水族";
				break;
			case 26:
				str_Nation = "东乡族";
				break;
			case 27:
				str_Nation = "纳西族";
				break;
			case 28:
				str_Nation = "景颇族";
				break;
			case 29:
				str_Nation = "柯尔克孜族";
				break;
			case 30:
				str_Nation = "土族";
				break;
			case 31:
				str_Nation = "达斡尔族";
				break;
			case 32:
				str_Nation = "仫佬族";
				break;
			case 33:
				str_Nation = "羌族";
				break;
			case 34:
				str_Nation = "布朗族";
				break;
			case 35:
				str_Nation = "撒拉族";
				break;
			case 36:
				str_Nation = "毛难族";
				break;
			case 37:
				str_Nation = "仡佬族";
				break;
			case 38:
				str_Nation = "锡伯族";
				break;
			case 39:
				str_Nation = "阿昌族";
				break;
			case 40:
				str_Nation = "普米族";
				break;
			case 41:
				str_Nation = "塔吉克族";
				break;
			case 42:
				str_Nation = "怒族";
				break;
			case 43:
				str_Nation = "乌孜别克族";
				break;
			case 44:
				str_Nation = "俄罗斯族";
				break;
			case 45:
				str_Nation = "鄂温克族";
				break;
			case 46:
				str_Nation = "崩龙族";
				break;
			case 47:
				str_Nation = "保安族";
				break;
			case 48:
				str_Nation = "裕固族";
				break;
			case 49:
				str_Nation = "京族";
				break;
			case 50:
				str_Nation = "塔塔尔族";
				break;
			case 51:
				str_Nation = "独龙族";
				break;
			case 52:
				str_Nation = "鄂伦春族";
				break;
			case 53:
				str_Nation = "赫哲族";
				break;
			case 54:
				str_Nation = "门巴族";
				break;
			case 55:
				str_Nation = "珞巴族";
				break;
			case 56:
				str_Nation = "基诺族";
				break;
			default:
				str_Nation = "其他";
				break;
		}

		return str_Nation;
	}

	private byte[] GetDataFromHash(HashMap<String, Object> hashData) 
	{
		// Returns a new array holding exactly recvBuffLen bytes of recvData, or null when the
		// length is 0 or missing or the copy throws, for example when recvData is shorter than the
		// stated length.
		int len = GetBytesFromHash(hashData);
		if(len > 0)
		{
			byte[] bs = new byte[len];
			try {
				Util.memcpy(bs, 0, (byte[]) hashData.get("recvData"), 0, GetBytesFromHash(hashData));
				return bs;
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		return null;				
	}
	
	private int GetBytesFromHash(HashMap<String, Object> hashData)
	{
		// String.valueOf lets the stored length be an Integer or a String; a missing key counts as
		// 0.
		return (hashData.get("recvBuffLen") != null)? Integer.parseInt(String.valueOf(hashData.get("recvBuffLen"))) : 0;
	}

    /**
     * Callback type held in the static mBtStateCallback field and set through setCallBack.
     */
    public interface BtStateCallback {
        public void onBtState(int state, int status, Activity context);
    }

}
