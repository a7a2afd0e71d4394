/*
 * Turns binary card photo data into a Bitmap by posting it Base64-encoded to an HTTPS unpack
 * endpoint and decoding the Base64 image the server sends back. The one-argument overload uses the
 * built-in host and port. Null input, a non-OK status, a caught exception or unreadable image
 * bytes all end in a null return.
 */
package com.syrirex.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrirex.sdk.utils.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PhotoDecoder {
	private final String host = "203.0.113.16";
	private final int port = 6443;

	public PhotoDecoder() {

	}

	/**
	 * 传入二进制二代证数据,返回解码后的Bitmap对象
	 * */
	public Bitmap getDecodedPicData(String host, int port, byte[] hexChar2Bin){
		if(null == hexChar2Bin){
			return null;
		}
		return postForBitmap("https://"+host+":"+port+"/unpackwlt",hexChar2Bin);
	}


	/**
	 * 传入二进制二代证数据,返回解码后的Bitmap对象
	 * */
	public Bitmap getDecodedPicData(byte[] hexChar2Bin){
		return getDecodedPicData(host, port, hexChar2Bin);
	}


	private Bitmap postForBitmap(String url, byte[] pic){
		String resultString = null;
		Bitmap bitmap = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults, so the
			// server certificate is checked against the system trust store.
			sslContext.init(null, null,
                    new java.security.SecureRandom());

			URL loc = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) loc.openConnection();
			conn.setSSLSocketFactory(sslContext.getSocketFactory());
			conn.setRequestMethod("POST");
			// 设置是否向HttpURLConnection输出，post 请求参数在http正文内，因此需要设为true，默认为false
			conn.setDoOutput(true);
			//写入提交内容
			DataOutputStream out = new DataOutputStream( conn.getOutputStream() );
			if(null != pic){
				out.writeBytes(Base64.encodeBytes(pic));
				out.flush();
				out.close();
			}

			//获取回应内容
			BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()) ); // 取得输入流，并使用Reader读取
			String line = null;
			// For error statuses of 400 and up, getInputStream above has already thrown
			// IOException, so this check decides only among other status codes.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()){
				// 读取出错时丢弃已读到的内容
				while (null != (line = reader.readLine()) ) {
					// readLine drops line breaks, so lines such as QUJD and REVG are joined as
					// QUJDREVG before decoding.
					if (null != resultString) {
					    resultString += line;
                    }else{
					    resultString = line;
                    }
				}
			}else{
				 resultString = null;
			}
		} catch (java.security.KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultString = null;
		}

		if(null != resultString ){
			// 解码Base64图片数据
			byte[] bit = android.util.Base64.decode(resultString, android.util.Base64.DEFAULT);
			// decodeByteArray returns null when the bytes are not a supported image format, and
			// the caller then receives that null.
			bitmap = BitmapFactory.decodeByteArray(bit, 0, bit.length);
		
		}
		return bitmap;
	}
}
