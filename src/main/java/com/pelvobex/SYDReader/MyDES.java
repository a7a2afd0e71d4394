/*
 * Encrypts and decrypts with single DES and with triple DES, both in ECB mode without padding, and
 * returns null when anything throws. The DES pair pass data straight to the cipher, so its length
 * must be a multiple of 8; the 3DES pair zero-pad it first and widen a 16-byte key.
 */
package com.pelvobex.SYDReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class MyDES
{
	static String DES_TRANSFORMATION = "DES/ECB/NoPadding";
	static String TRIPLE_DES_TRANSFORMATION = "DESede/ECB/NoPadding";

	//DES 加密
	public static byte[] des_crypt(byte[] byted_key, byte[] src_data)
	{
		try
		{
			// DESKeySpec reads the first 8 key bytes; a shorter key throws and the method returns
			// null.
			DESKeySpec dks = new DESKeySpec(byted_key);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, securekey);
			return cipher.doFinal(src_data);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			LogUtil.b("des_crypt", "faile");
		}
		return null;
	}
	
  //DES 解密 
	public static byte[] des_decrypt(byte[] byted_key, byte[] byte_data)
	{
		try
		{
			DESKeySpec dks = new DESKeySpec(byted_key);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, securekey);
			return cipher.doFinal(byte_data);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;

	}
	
	//3DES加密 
	public static byte[] trides_crypt(byte[] key, byte[] data) {
		try {
			byte arrB[] = new byte[24];
			int iLen = data.length;
			if (data.length % 8 != 0) {
				// Rounds up to the next multiple of 8, e.g. 13 bytes gives 13 - 5 + 8 = 16.
				iLen = data.length - data.length % 8 + 8;
			}
			byte[] newarr = null;
			// Empty data leaves newarr null, so the copy below throws and null is returned.
			if (iLen != 0)
				newarr = new byte[iLen];
			for (int i = 0; i < iLen; i++) {
				newarr[i] = 0;
			}
			System.arraycopy(data, 0, newarr, 0, data.length);
			if (key.length == 16) {
				System.arraycopy(key, 0, arrB, 0, key.length);
				// A 16-byte key K1K2 becomes K1K2K1 by repeating its first 8 bytes at offset 16.
				System.arraycopy(key, 0, arrB, 16, 8);

			} else {
				// Any other length uses the first 24 bytes; fewer than 24 throws and yields null.
				System.arraycopy(key, 0, arrB, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(arrB);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey securekey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, securekey);

			return cipher.doFinal(newarr);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	//3DES解密 
	public static byte[] trides_decrypt(byte[] key, byte[] data) {
		try {
			byte arrB[] = new byte[24];
			int iLen = data.length;
			if (data.length % 8 != 0) {
				iLen = data.length - data.length % 8 + 8;
			}
			byte[] newarr = null;
			if (iLen != 0)
				newarr = new byte[iLen];
			for (int i = 0; i < iLen; i++) {
				newarr[i] = 0;
			}
			// Decrypting pads too, and the zero padding added at encryption is not stripped from
			// the output.
			System.arraycopy(data, 0, newarr, 0, data.length);
			if (key.length == 16) {
				System.arraycopy(key, 0, arrB, 0, key.length);
				System.arraycopy(key, 0, arrB, 16, 8);

			} else {
				System.arraycopy(key, 0, arrB, 0, 24);
			}
			DESedeKeySpec dks = new DESedeKeySpec(arrB);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DESede");
			SecretKey securekey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, securekey);

			return cipher.doFinal(newarr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
