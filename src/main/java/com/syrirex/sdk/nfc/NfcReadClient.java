/*
 * Reads an ID card over Android NFC-B. The activity enables foreground dispatch and hands each
 * tech-discovered intent to readCardWithIntent, which keeps the NfcB handle, connects and starts
 * the base client's read. doInBackground transceives each command it is given, and the handler's
 * return codes choose among an extra empty exchange, a 60 ms keep-alive through NfcKeepAliveTask,
 * or a batch of Base64-decoded follow-up commands. returnData closes the link on success and drops
 * it otherwise. The class is a lazily built singleton whose nfcB and keepAlive fields are shared
 * with the keep-alive task.
 */
package com.syrirex.sdk.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import com.syrirex.sdk.IDCardItem;
import com.syrirex.sdk.IDCardReadClient;
import com.syrirex.sdk.utils.Base64;
import com.syrirex.sdk.utils.CardCode;
import com.syrirex.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Android NFC接口
 */
public class NfcReadClient extends IDCardReadClient {

	/**
	 * @Fields instance : 接口单例类实例
	 */
	private static NfcReadClient instance = null;

	/**
	 * Tag link from the last discovered intent. It is nulled by returnData on a failed result and
	 * by readWithServer when the status check fails, and NfcKeepAliveTask reconnects it.
	 */
	NfcB nfcB;

	/**
	 * True only from a handler return of 5 until the next doInBackground or removeCallbacks;
	 * NfcKeepAliveTask stops rescheduling once it is false.
	 */
	boolean keepAlive;

	/**
	 * @Fields techFilter : NFC过滤器
	 */
	private IntentFilter techFilter;
	/**
	 * @Fields techFilters : NFC过滤器数组
	 */
	private IntentFilter[] techFilters;
	/**
	 * @Fields techLists : NFC技术过滤数组
	 */
	private String techLists[][];

	/**
	 * @Fields nfcAdapter : NFC适配器
	 */
	private NfcAdapter nfcAdapter;
	/**
	 * @Fields dispatchIntent : NFC设置及调度Intent
	 */
	private PendingIntent dispatchIntent;

	/**
	 * A single task instance, so removeCallbacks cancels exactly what was posted.
	 */
	Runnable keepAliveTask = new NfcKeepAliveTask(this);
	
	/**
	 * @Title: NfcReadClient
	 * @Description: 构造函数初始化过滤器
	 */
	private NfcReadClient() {
		super();
		// Dispatch only tech-discovered intents whose tag supports NfcB; each inner array of
		// techLists lists techs that must all be present.
		techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		techFilters = new IntentFilter[] {techFilter};
		techLists = new String[][] {new String[] {NfcB.class.getName()}};
	}
	
	/**
	 * @Title: getInstance
	 * @Description: 获取NfcReadClient的单例
	 * @return NfcReadClient  单例
	 */
	public static NfcReadClient getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new NfcReadClient();
		}
		return instance;
	}
	
	@Override
	protected int checkConAvailable() {
		// Always reports unsupported operation for this transport.
		return CardCode.KT8000_Unsupport_Operation;
	}

	public boolean checkNfcEnable(Context context) {
		// Refreshes the cached adapter on every call; enableDispatch and disableDispatch rely on
		// it being set here before they use it.
		nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		return (nfcAdapter != null && nfcAdapter.isEnabled());
	}

	public boolean disableDispatch(Context context) {
		boolean ret = checkNfcEnable(context);
		if (ret) {
			// The context must be an Activity, or the cast throws ClassCastException.
			nfcAdapter.disableForegroundDispatch((Activity) context);
		}
		// Cleared even when NFC is off.
		readFlag = false;
		return ret;
	}
	
	@Override
	protected void doInBackground(byte[] data) {
		try {
			// Reset first, so a keep-alive from an earlier exchange stops rescheduling unless this
			// exchange returns 5 again.
			keepAlive = false;
			byte[] buff = nfcB.transceive(data);
			if (buff != null) {
				byte[] commandB = getCommandB(buff);
				int ret = handleDataWithCB(commandB, buff);
				// A return of 3 asks for one more empty exchange, and that reply is handled too.
				if (ret == 3) {
					buff = nfcB.transceive(new byte[] {});
					commandB = getCommandB(buff);
					handleDataWithCB(commandB, buff);
				} else if (ret == 5) {
					buff = nfcB.transceive(new byte[] {});
					commandB = getCommandB(buff);
					handleDataWithCB(commandB, buff);
					// A return of 5 does the same, then reconnects the tag every 60 ms until the
					// next command or removeCallbacks.
					keepAlive = true;
					getHanlder().postDelayed(keepAliveTask, 60);
				} else if (ret == 7) {
					// A return of 7 cancels keep-alive. Only when the reply equals cmd_correct
					// does it send each Base64 command in nCmdArr, in order.
					removeCallbacks();
					if (Arrays.equals(cmd_correct, buff)) {
						for (int cmd_id = 0; cmd_id < nCmdArr.length; ++cmd_id) {
							buff = nfcB.transceive(
									Base64.decode(nCmdArr[cmd_id]));
							byte[] cmdArr = Base64.decode(nCmdArr[cmd_id]);
							// For commands starting with these two bytes, the last command byte
							// plus 3 is the expected reply length. For example, a last byte of 10
							// expects 13 bytes, and any other length triggers one resend.
							if (cmdArr[0] == -128 && cmdArr[1] == -80) {
								if (cmdArr[cmdArr.length - 1] + 3 != buff.length) {
									buff = nfcB.transceive(cmdArr);
									LogUtils.e("重复一次命令");
								}
							}
							commandB = getCommandB(buff);
							ret = handleDataWithCB(commandB, buff);
							// The handler signals the batch is done by returning 7 plus the batch
							// size, for example 11 for four commands, which ends the loop early.
							if (ret == 7 + nCmdArr.length) {
								break;
							}
						}
					}
				}
			}
		} catch (TagLostException e) {
			e.printStackTrace();
			LogUtils.e("lost tag");
			readResult(CardCode.KT8000_NFC_TagLost, null);
		} catch (IOException e) {
			e.printStackTrace();
			readResult(CardCode.KT8000_TranslateError, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			readResult(CardCode.KT8000_NFC_TagLost, null);
		} catch (Exception e) {
			e.printStackTrace();
			readResult(CardCode.KT8000_NFC_TagLost, null);
		}
	}

	public boolean enableDispatch(Context context) {
		boolean ret = checkNfcEnable(context);
		
		// Relaunches this same activity class with SINGLE_TOP, so discovered tags reach the
		// running instance as a new intent. It is built even when NFC is off but registered only
		// when NFC is enabled.
		dispatchIntent = PendingIntent.getActivity(
				context, 0, new Intent(context, context.getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				0);
		if (ret) {
			nfcAdapter.enableForegroundDispatch((Activity) context,
					dispatchIntent, techFilters, techLists);
		}
		
		return ret;
	}

	/**
	 * @Title: init
	 * @Description: 初始化接口并验证账户
	 * @param context Android上下文
	 * @param ip 服务器IP地址
	 * @param port 服务器端口号
	 * @param account 用户名
	 * @param password 用户密码
	 * @return int 初始化状态
	 */
	public int init(Context context, String ip, int port, String account,
			String password) {
		// Keep-alive defaults to true.
		return init(context, ip, port, account, password, true);
	}

	/**
	 * @Title: init
	 * @Description: 初始化接口并验证账户
	 * @param context Android上下文
	 * @param ip 服务器IP地址
	 * @param port 服务器端口号
	 * @param account 用户名
	 * @param password 用户密码
	 * @param iskeepAlive 是否保持连接
	 * @return int 初始化状态
	 */
	public int init(Context context, String ip, int port, String account,
			String password, boolean iskeepAlive) {
		return super.init(instance, context, ip, port, account, password,
				iskeepAlive);
	}

	public IDCardItem readCardWithIntent(Intent intent) {
		retIDCard = null;
		// Any other action yields a tech-not-discovered item without touching nfcB.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// A tag without NfcB gets an error item here, but the flow continues. NfcB.get then
			// returns null, and the non-zero code from readWithServer replaces the item.
			if (!Arrays.asList(tag.getTechList()).contains("android.nfc.tech.NfcB")) {
				retIDCard = new IDCardItem(CardCode.KT8000_NFC_NFCB_NotDiscover);
			}
			nfcB = NfcB.get(tag);

			int res = readWithServer();
			if (res != 0) {
				retIDCard = new IDCardItem(res);
			}
			// Notifies with whatever item the read left, which is the pre-set timeout item unless
			// something replaced it.
			notifyResult(retIDCard);
		} else {
			retIDCard = new IDCardItem(CardCode.KT8000_NFC_TECH_NotDiscover);
		}
		return retIDCard;
	}

	public void removeCallbacks() {
		try {
			// Cancels pending keep-alive posts; any exception from the handler is only logged.
			getHanlder().removeCallbacks(keepAliveTask);
			keepAlive = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void returnData(IDCardItem item) {
		// Any result code other than 1 drops the tag handle, so later keep-alive runs report tag
		// lost. Code 1 closes a still-connected link before the item goes to the base class.
		if (item.retCode != 1){
			nfcB = null;
		}
		if (nfcB != null && nfcB.isConnected()){
			try {
				nfcB.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.returnData(item);
	}

	/**
	 * 检查同步环境
	 */
	private int readWithServer() {
		// Returns 0 only when the status check passes and the tag connects; a connect failure and
		// a missing tag both map to the null-tag code.
		int ret = 0;
		ret = checkReadClientStatus();
		if (ret == 0) {
			if (nfcB == null) {
				return CardCode.KT8000_NFC_NULL_TAG;
			}
			try {
				nfcB.connect();
				if (!nfcB.isConnected()) {
					ret = CardCode.KT8000_NFC_NULL_TAG;
				} else {
					clientGetTerminalID();
					// Pre-set so the item reads as a timeout unless the exchange replaces it.
					retIDCard = new IDCardItem(CardCode.KT8000_Timeout);
					launchLatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = CardCode.KT8000_NFC_NULL_TAG;
			}

		} else {
			// Drops the tag when the client status check fails.
			nfcB = null;
		}
		return ret;
	}

}
