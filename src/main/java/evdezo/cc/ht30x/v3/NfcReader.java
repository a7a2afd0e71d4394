/*
 * Uses the phone's own NFC radio as the reader for NfcB tags and passes commands straight to the
 * tag. init derives the device serial from the IMEI. It then either marks the reader ready or logs
 * in to a server, blocking until the login thread ends. open takes the tag from an Intent or a Tag
 * and connects only NfcB tags. exchange then sends each command through NfcB and strips the last
 * byte of the reply, and transceive goes straight to exchange.
 */
package evdezo.cc.ht30x.v3;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import evdezo.cc.common.AppConfig;
import evdezo.cc.common.ByteUtil;
import evdezo.cc.common.HttpFormUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NfcReader extends SppBaseReader {
  private static String TAG = "HTBFCReader";
  private Object ioLock = new Object();
  private NfcB nfcB = null;
  private boolean tagConnected = false;
  /**
   * open sets this from the tag's first technology: 32 for NfcB, 31 for NfcA, 33 for Mifare.
   * exchange works only when it is 32.
   */
  private int cardType = 32;
  public NfcReader() {
    deviceSerial = "123456789012";
  }

  @Override
  public void init(Context context,Handler hand){
    super.init(context,hand);
    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The IMEI also becomes authCode, which is sent as did at login.
    String imei = telManager.getDeviceId();
    if(imei != null && !imei.isEmpty()){
      authCode = imei;
      // Takes 7 characters from index 7. A 15-digit IMEI gives N followed by its 8th to 14th
      // digits.
      deviceSerial = "N" + authCode.substring(7,7+7);
    }else{
      deviceSerial = "NFC";
    }
    // With logTag ZYZX, the login is skipped and the reader is ready at once.
    if(AppConfig.logTag.equals("ZYZX")){
      ready = true;
    }else{
      loginServer(AppConfig.deviceName,AppConfig.serverAddress);
    }
  }

  @Override
  public boolean open(Object obj) {
      tagConnected = false;
      Tag tag;
      if(obj instanceof Intent) {
          tag = (Tag) ((Intent) obj).getParcelableExtra(NfcAdapter.EXTRA_TAG);
      } else if(obj instanceof Tag) {
          tag = (Tag) obj;
      } else {
          Log.d(TAG,"Object is not Tag or Intent!!!");
          return false;
      }

      if(tag == null) {
        Log.d(TAG,"tag is null!!!");
        return false;
      }
      // Only the first tech list entry decides the type. NfcA and Mifare tags set cardType but are
      // not connected, so open returns false for them.
      if(tag.getTechList()[0].contains("NfcB")) {
        cardType = 32;
          nfcB = NfcB.get(tag);
          if(nfcB != null) {
              try {
                  nfcB.connect();
                  tagConnected = nfcB.isConnected();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }else if(tag.getTechList()[0].contains("NfcA")){
          cardType = 31;
      }else if(tag.getTechList()[0].contains("Mifare")){
          cardType = 33;
      }else{
          Log.d(TAG,"unknown Tag!!!!");
      }
    return tagConnected;
  }

  @Override
  public void disconnect() {
    // If close throws an IOException, nfcB and tagConnected keep their values.
    if(nfcB != null) {
        try {
            nfcB.close();
            tagConnected = false;
          nfcB = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
  }

  @Override
  protected byte[] exchange(byte[] cmd) {
    byte[] data = null;
      if(cardType == 32 && nfcB != null && nfcB.isConnected())
      try {
          if (AppConfig.logEnabled){
            Log.d(TAG,">>"+ByteUtil.bytesToHexString(cmd));
          }
          byte[] rlt = nfcB.transceive(cmd);
          if (AppConfig.logEnabled){
            Log.d(TAG,"<<"+ByteUtil.bytesToHexString(rlt));
          }
          // A reply must be longer than 2 bytes. Its last byte is dropped, so a 5-byte reply
          // returns 4 bytes and a 2-byte reply returns null.
          if(rlt != null && rlt.length > 2) {
              data = new byte[rlt.length - 1];
              System.arraycopy(rlt,0,data,0,rlt.length - 1);
          }
      } catch (IOException e) {
          e.printStackTrace();
      }
      if(data == null){
        Log.d(TAG,"NFC recv is null!!!");
      }
    return data;
  }

  @Override
  public boolean isConnected() {
    // True only while a connected NfcB is held.
    return nfcB != null && nfcB.isConnected()? nfcB.isConnected():false;
  }

  @Override
  protected boolean checkResponse(byte[] cmd) {
    return false;
  }

  @Override
  protected byte[] readResponse() {
    return null;
  }

  private void loginServer(String user, String pass) {
    final Map<String, String> params = new HashMap<String, String>();
    params.put("uid", user);
    params.put("upwd", pass);
    params.put("did", authCode);

    // The request runs on its own thread, but join makes loginServer, and so init, wait for it to
    // finish.
    Thread loginThread = new Thread(new Runnable() {
      @Override
      public void run() {
        String url = "http://203.0.113.10:18080/samsys/deviceLogon.action";
        String result = HttpFormUtil.postForm(url, params);
        Log.d(TAG, result);

        final ObjectMapper mapper = new ObjectMapper();
        try {
          JsonNode root = mapper.readTree(result);
          // ready becomes true only when the JSON message field equals success. A parse failure
          // leaves ready unchanged.
          String resultMessage = root.path("message").asText();
          Log.d(TAG, resultMessage);
          if (resultMessage.equals("success")) {
            ready = true;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    loginThread.start();
    try {
      loginThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

    /**
     * Overrides the base transceive to hand the raw command straight to exchange.
     */
    @Override
    public byte[] transceive(byte[] cmd) {
        return exchange(cmd);
    }
}
