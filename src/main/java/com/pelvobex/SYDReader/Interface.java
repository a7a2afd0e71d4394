/*
 * Serializes access through one process-wide semaphore with a single permit: callers take it by
 * blocking or by trying, with or without a timeout, and call release once per permit they got.
 */
package com.pelvobex.SYDReader;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Interface {
	public static String Version = "1.0.5";// 版本号

	protected static Semaphore semaphore = new Semaphore(1);// 创建一个容量为1的信号量
	protected static int tryCount = 0;// 尝试获取信号量的次数

	/**
	 * 获取信号量
	 * 
	 * @return 成功返回true
	 */
	public static boolean acquire() {
		boolean result = true;
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			// Interrupted: no permit is held, so the caller must not release.
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 释放信号量
	 * 
	 */
	public static void release() {
		tryCount = 0;
		semaphore.release();
	}

	/**
	 * 尝试获取信号量
	 * 
	 * @return 成功返回true
	 */
	public static boolean tryAcquire() {

		// Counts untimed attempts, successful or not, until the next release resets it.
		tryCount++;
		return semaphore.tryAcquire();
	}

	/**
	 * 尝试获取信号量
	 * 
	 * @param dwMilliseconds
	 *            超时时间
	 * @return 成功返回true
	 */
	public static boolean tryAcquire(int dwMilliseconds) {
		try {
			if (semaphore.tryAcquire(dwMilliseconds, TimeUnit.MILLISECONDS))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
