/*
 * Decides whether two files hold the same bytes by comparing their lengths and then MD5 digests of
 * matching 1 MB blocks. The path overload checks that both paths exist and passes on to the File
 * overload. That overload picks a backward random-access scan for files shorter than
 * Integer.MAX_VALUE bytes and a forward buffered-stream scan otherwise. Both scans call digest()
 * on each block, which resets the MessageDigest, so blocks are compared one by one rather than as
 * a running hash; both log and return false on errors and close their files in finally.
 */
package com.ai.ipu.basic.file.compare;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件比较工具类	
 * 适用场景：用于要比较文件大小较大的场景，超过2Gb
 */
public class FileCompareUtil {
	protected final transient static ILogger LOGGER = IpuLoggerFactory.createLogger(FileCompareUtil.class);
	/**
	 * Lowercase hex digits indexed by a 4-bit value for bytesToHex.
	 */
	private static final char[] hexchar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/**
	 * 每次读取的块大小(1MB)
	 */
	private static final Long bufferSize = 1048576L;
	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private FileCompareUtil(){}

	/**
	 * 判断两个文件内容是否相同
	 * @param filePath1
	 * @param filePath2
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static boolean checkFileSame(String filePath1, String filePath2) throws NoSuchAlgorithmException, IOException {
		File file1 = new File(filePath1);
		File file2 = new File(filePath2);
		// Without this check a missing path would reach a scan, whose IOException handler logs and
		// returns false; here it throws instead.
		if(!file1.exists() || !file2.exists()) {
			throw new FileNotFoundException("文件不存在！");
		}
		return checkFileSame(file1,file2);
	}	
	
	/**
	 * 校验两个文件内容是否相同
	 * @param file1
	 * @param file2
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static boolean checkFileSame(File file1, File file2) throws NoSuchAlgorithmException, IOException {
		// Unequal lengths return false without reading. Example: two 3221225472-byte files exceed
		// 2147483647 and take the head scan, while a 10 MB pair takes the tail scan. Two empty
		// files take the tail scan and return true.
		return file1.length() != file2.length()?false:file1.length()<Integer.MAX_VALUE?checkFileSameFromTail(file1, file2):checkFileSameFromHead(file1, file2);
	}


	/**
	 * 从文件头开始计算方式，适合文件比较大(2G及以上)
	 * @param file1
	 * @param file2
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private static Boolean checkFileSameFromHead(File file1, File file2) throws NoSuchAlgorithmException, IOException {
		LOGGER.debug("checkFileSameFromHead begain...");
		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		BufferedInputStream bis1 = null;
		BufferedInputStream bis2 = null;
		try {
			// The exceptions this method declares are caught below, so callers get false and a log
			// entry rather than a throw.
			MessageDigest alg1 = MessageDigest.getInstance("MD5");
			MessageDigest alg2 = MessageDigest.getInstance("MD5");
			fis1 = new FileInputStream(file1);
			fis2 = new FileInputStream(file2);
			bis1 = new BufferedInputStream(fis1);
			bis2 = new BufferedInputStream(fis2);
			byte[] buf1 = new byte[bufferSize.intValue()];
			byte[] buf2 = new byte[bufferSize.intValue()];
			int len1;
			// read may return fewer bytes than the buffer holds, so each side is hashed with its
			// own count.
			while ((len1=bis1.read(buf1)) != -1) {
				int len2 = bis2.read(buf2);
				// If the second stream ends first the loop stops and the method falls through to
				// return true.
				if (len2 == -1) {
					break;
				}
				alg1.update(buf1, 0, len1);
				alg2.update(buf2, 0, len2);
				// digest() resets both digests, so this compares only the current chunk.
				String md5Str1 = bytesToHex(alg1.digest());
				String md5Str2 = bytesToHex(alg2.digest());
				if(!md5Str1.equals(md5Str2)) {
		    		return false;
		    	}
			}
		} catch (NoSuchAlgorithmException e1) {
			LOGGER.error(e1.getMessage());
			return false;
		} catch(IOException e2) {
			LOGGER.error(e2.getMessage());
			return false;
		} finally {
			LOGGER.debug("checkFileSameFromHead end.");
			// Each close has its own try so that one failure does not skip the rest.
			if(null != fis1) {
				try {
					fis1.close();
				} catch (IOException e1) {
					LOGGER.error(e1.getMessage());
				}
			}
			if(null != fis2) {
				try {
					fis2.close();
				} catch (IOException e1) {
					LOGGER.error(e1.getMessage());
				}
			}
			if(null != bis1) {
				try {
					bis1.close();
				} catch (IOException e1) {
					LOGGER.error(e1.getMessage());
				}
			}
			if(null != bis2) {
				try {
					bis2.close();
				} catch (IOException e1) {
					LOGGER.error(e1.getMessage());
				}
			}		
		}
		return true;
	}

	/**
	 * 从文件尾开始计算md5值，适合文件大小在2G以下
	 * @param file1
	 * @param file2
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private static Boolean checkFileSameFromTail(File file1, File file2) throws NoSuchAlgorithmException, IOException {
		LOGGER.debug("checkFileSameFromTail begain...");
		RandomAccessFile raf1 = null, raf2 = null;
		try {
			raf1 = new RandomAccessFile(file1, "r");
			raf2 = new RandomAccessFile(file2, "r");

			MessageDigest alg1 = MessageDigest.getInstance("MD5");
			MessageDigest alg2 = MessageDigest.getInstance("MD5");
			// file1's length, equal to file2's by the caller's check.
			long positon = raf1.length();
			// Example: 2621440 bytes gives num 2 and a 524288-byte remainder at offset 2097152,
			// hashed first; blocks at 1048576 and then 0 follow.
			int num = (int) (positon / bufferSize);
			// 处理剩余部分
			if ((int) (positon % bufferSize) > 0) {
				raf1.seek(num * bufferSize);
				raf2.seek(num * bufferSize);
				// The remainder is under 1 MB, so the int cast cannot overflow.
				byte[] bufTail1 = new byte[(int) (positon - num * bufferSize)];
				byte[] bufTail2 = new byte[(int) (positon - num * bufferSize)];
				raf1.readFully(bufTail1);
				raf2.readFully(bufTail2);
				alg1.update(bufTail1, 0, (int) (positon - num * bufferSize));
				alg2.update(bufTail2, 0, (int) (positon - num * bufferSize));
				if (!bytesToHex(alg1.digest()).equals(bytesToHex(alg2.digest()))) {
					return false;
				}
			}
			byte[] buf1 = new byte[bufferSize.intValue()];
			byte[] buf2 = new byte[bufferSize.intValue()];
			for (int i = num ; i > 0; i--) {
				// i-1 is the block index; bufferSize unboxes to long, so the offset is computed in
				// long arithmetic.
				raf1.seek((i - 1) * bufferSize);
				raf2.seek((i - 1) * bufferSize);
				raf1.readFully(buf1);
				raf2.readFully(buf2);
				alg1.update(buf1, 0, bufferSize.intValue());
				alg2.update(buf2, 0, bufferSize.intValue());
				if (!bytesToHex(alg1.digest()).equals(bytesToHex(alg2.digest()))) {
					// The finally block closes these again; its own try blocks absorb any error.
					raf1.close();
					raf2.close();
					return false;
				}
			}
		} catch (NoSuchAlgorithmException e1) {
			LOGGER.error(e1.getMessage());
			return false;
		} catch(IOException e2) {
			LOGGER.error(e2.getMessage());
			return false;
		} finally {
			LOGGER.debug("checkFileSameFromTail end.");
			if (null != raf1) {
				try {
					raf1.close();
				} catch (Exception e) {
					LOGGER.error(e.getMessage());
				}
			}
			if (null != raf2) {
				try {
					raf2.close();
				} catch (Exception e) {
					LOGGER.error(e.getMessage());
				}
			}
		}
		return true;
	}	

	/**
	* Takes the raw bytes from the digest and formats them correct.
	*
	* @param bytes the raw bytes from the digest.
	* @return the formatted bytes.
	*/
	private static final String bytesToHex(byte[] bytes) {
		// Two characters per byte.
		final StringBuilder result = new StringBuilder(bytes.length*2);
		
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps the index in 0..15 despite the sign: byte -1 gives
			// (0xf0)>>>4 = 15 and 0x0f = 15, so "ff".
			result.append(hexchar[(bytes[i] & 0xf0) >>> 4]);
			result.append(hexchar[bytes[i] & 0x0f]);
		}

		return result.toString();
	}
}
