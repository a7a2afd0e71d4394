/*
 * Sends statistics records of several kinds (operations, device info, plugins, data requests,
 * pages, crashes, custom content) as UDP datagrams to the address given by CountServiceManager.
 * Each sender builds its text through IpuCountReport and hands it, with the per-kind cache file
 * name, to send, which does the work on a single background thread. When the device is offline the
 * record is appended to that kind's file in the sandbox; cached files are flushed by sendAllCaches
 * at init when connected and after every successful send, and replayed on a second single thread.
 * init must run first to store the application, install the crash handler and register a receiver
 * for connectivity changes.
 */
package com.ai.ipu.count;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.broadercast.CountBroaderCastReceiver;
import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.info.DeviceInfo;
import com.ai.ipu.count.info.IpuCountReport;
import com.ai.ipu.count.udp.UdpUtil;
import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.count.util.IpuCountConstant;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IpuCount
{

	private static String TAG = IpuCount.class.getName();

	/**
	 * One worker thread runs every send task in submission order, so the network checks, sends and
	 * cache writes of these tasks never overlap one another.
	 */
	private static ExecutorService countThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Cached batches are replayed on their own single thread, one batch after another, apart from
	 * new send tasks.
	 */
	private static ExecutorService countFileThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Set only by init; null before it.
	 */
	private static Application context;

	private static boolean loggingEnable;

	public static void init(Application context)
	{
		IpuCount.context = context;

		// Placed after the assignment, so it throws IllegalStateException when init is passed
		// null.
		checkState();
		IpuCrashHandler.getInstance().init(context);

		try
		{
			// This first flush runs on the caller's thread; any exception is printed and init goes
			// on to register the receiver.
			if (DeviceInfo.getInstance().isNetworkConnected())
			{
				sendAllCaches();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The receiver is built with a null argument and registered for connectivity broadcasts on
		// the application context.
		CountBroaderCastReceiver receiver = new CountBroaderCastReceiver(null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);

	}

	/**
	 * 检查statue
	 * 
	 * @method
	 * @return void
	 *
	 */
	private static void checkState()
	{
		if (context == null)
		{
			throw new IllegalStateException("context has not been set");
		}
	}

	public static void sendOper(String operType, String operName, int status, Exception e)
			throws PackageManager.NameNotFoundException
	{
		String content = IpuCountReport.getOperInfo(operType, operName, status, e);
		// Like the other senders, this queues the record and returns at once;
		// NameNotFoundException can only come from building the report.
		send(content, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.oper));
	}

	public static void sendDevice(String content) throws Exception
	{

		boolean needLocation = true;

		if (needLocation)
		{
			// Device content goes to LocateInfoUtil.locate instead of send.
			LocateInfoUtil.getInstance().locate(content);
		}
		else
		{
			sendDeviceSkipLocation(content);
		}
	}

	public static void sendDeviceSkipLocation(String content)
	{
		try
		{
			// NameNotFoundException from building the report is printed and swallowed, so unlike
			// the other senders this one declares no checked exception.
			send(IpuCountReport.getGeneralInfo(content), IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.device));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public static void sendPlugin(long startTime, long duration, String pluginAction, int status, Exception e)
			throws PackageManager.NameNotFoundException
	{
		String content = IpuCountReport.getPluginInfo(startTime, duration, pluginAction, status, e);
		send(content, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.plugin));
	}

	public static void sendData(long startTime, long duration, String dataAction, String params, int status,
			Exception e) throws PackageManager.NameNotFoundException
	{
		String content = IpuCountReport.gettDataRequestInfo(startTime, duration, dataAction, params, status, e);
		send(content, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.data));
	}

	public static void sendPage(long startTime, long duration, String pageAction, String params, int status, Exception e)
			throws PackageManager.NameNotFoundException
	{
		String content = IpuCountReport.getPageInfo(startTime, duration, pageAction, params, status, e);
		send(content, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.page));
	}

	public static void sendCrash(Throwable e, String crashInfo) throws PackageManager.NameNotFoundException
	{
		String content = IpuCountReport.getCrashInfo(e, crashInfo);
		send(content, IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.crash));
	}

	public static void sendDefine(String content) throws PackageManager.NameNotFoundException
	{
		InetSocketAddress address = CountServiceManager.getServiceAddress();
		// With no service address the custom record is dropped, not cached.
		if (address != null)
		{
			String host = address.getHostString();
			int port = address.getPort();
			send(host, port, IpuCountReport.getCustomInfo(content), IpuCountReport.ReportType.getReportFileName(IpuCountReport.ReportType.custom));
		}
	}

	/**
	 * 使用默认的host,port发送日志,如果当前没有网络,则需要缓存至日志文件中
	 * 
	 * @method
	 * @param content
	 *            日志内容
	 * @param reportFileName
	 *            需要在哪个类型的日志文件中添加信息
	 *
	 */
	private static void send(String content, String reportFileName)
	{
		InetSocketAddress defaultAddress = CountServiceManager.getServiceAddress();
		// A null address drops the record without caching it, so nothing is written even when
		// offline.
		if (defaultAddress != null)
		{
			send(defaultAddress.getHostString(), defaultAddress.getPort(), content, reportFileName);
		}
	}

	/**
	 * 发送日志,如果当前没有网络,则需要缓存至日志文件中
	 * 
	 * @method
	 * @param host
	 * @param port
	 * @param content
	 *            日志内容
	 * @param reportFileName
	 *            需要在哪个类型的日志文件中添加信息
	 *
	 */
	private static void send(final String host, final int port, final String content, final String reportFileName)
	{
		// The caller never waits: the task runs later on countThreadExecutor and any exception
		// inside it is only logged.
		countThreadExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Connectivity is checked when the task runs, not when the record was
					// submitted.
					boolean isNetworkConnected = DeviceInfo.getInstance().isNetworkConnected();
					if (isNetworkConnected)
					{
						UdpUtil.send(host, port, content);
						// A successful send also flushes every cache file, reading them on this
						// same worker thread.
						sendAllCaches();
					}
					else
					{
						// One file per report kind under IpuCount in the sandbox;
						// sendFromCountFile reads the same path.
						String countFilePath = MobileFileUtil.getInstance()
								.getDirectionInSandbox("IpuCount" + File.separator + reportFileName);
						File countFile = FileUtil.getFile(countFilePath);
						// "~~~" is appended as the record separator that sendFromCountFile splits
						// on; the file is opened in append mode, under the lock that sendFromCountFile
						// holds while it reads and empties the file.
						synchronized (IpuCount.class)
						{
							FileUtil.writeFile(content + "~~~", countFile.getCanonicalPath(), true);
						}
					}
				}
				catch (Exception e)
				{
					// If the datagram send itself throws, the record is only logged here and is
					// neither sent nor cached.
					Log.e(TAG, "send日志发送失败..." + e.getMessage());
				}
			}
		});
	}

	/***
	 * 发送所有缓存在文件中的日志
	 * 
	 * @throws Exception
	 * @method sendAllCaches
	 * @return void
	 *
	 */
	public static void sendAllCaches() throws Exception
	{
		String[] logs = IpuCountReport.ReportType.getLogFiles();
		// No listed files means nothing to flush.
		if (logs != null && logs.length > 0)
		{
			for (String fileName : logs)
			{
				// The address is re-read for each file; when it is null that file is left
				// untouched for a later flush.
				InetSocketAddress defineAddress = CountServiceManager.getServiceAddress();
				if (defineAddress != null)
				{
					sendFromCountFile(defineAddress.getHostString(), defineAddress.getPort(), fileName);
				}
			}
		}

	}

	/**
	 * 批量发送文件中的日志
	 * 
	 * @throws Exception
	 * @method sendFromCountFile
	 * @return void
	 *
	 */
	private static synchronized void sendFromCountFile(final String host, final int port, final String reportFileName)
			throws Exception
	{
		BufferedReader buffIn = null;
		try
		{
			String countFilePath = MobileFileUtil.getInstance()
					.getDirectionInSandbox("IpuCount" + File.separator + reportFileName);
			final File countFile = FileUtil.getFile(countFilePath);
			buffIn = new BufferedReader(new FileReader(countFile));
			final StringBuilder buff = new StringBuilder();
			String tmp;
			// readLine strips line breaks, so each line is rejoined with LINE_SEPARATOR to keep
			// records that span several lines intact.
			while ((tmp = buffIn.readLine()) != null)
			{
				buff.append(tmp).append(IpuCountConstant.LINE_SEPARATOR);
			}
			if (buff.length() > 0)
			{
				// Drops the last character, which comes from the separator added after the final
				// line.
				buff.setLength(buff.length() - 1);
			}
			// An empty file returns here, before the truncation, and the finally block still
			// closes the reader.
			if ("".equals(buff.toString()))
			{
				return;
			}
			// The records read are taken out of the file now, so a later flush does not send them
			// again and records appended meanwhile stay in the file for the next flush.
			FileUtil.writeFile("", countFile.getCanonicalPath());
			// Replay is asynchronous: this method, and the lock it holds, finish before any record
			// is sent.
			countFileThreadExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Splits on the separator written by send; file text "a~~~b~~~" gives ["a",
					// "b"], since split drops the trailing empty string.
					String[] contents = buff.toString().split("~~~");
					try
					{
						for (String content : contents)
						{
							String s = content + "###" + formatTime(System.currentTimeMillis());
							UdpUtil.send(host, port, content);
							// Pauses 20 ms between datagrams, so a batch of 50 records takes at
							// least one second.
							Thread.sleep(20);
						}
					}
					catch (Exception e)
					{
						Log.w(TAG, e.getMessage(), e);
						e.printStackTrace();
						// An exception stops the loop and puts the records read back into the file,
						// so records already sent are resent on the next flush.
						try
						{
							synchronized (IpuCount.class)
							{
								FileUtil.writeFile(buff.toString(), countFile.getCanonicalPath(), true);
							}
						}
						catch (Exception e1)
						{
							Log.w(TAG, e1.getMessage(), e1);
						}
					}
				}
			});
		}
		finally
		{
			if (buffIn != null)
			{
				buffIn.close();
			}
		}
	}

	public static Application getContext()
	{
		return context;
	}

	public static void setLoggingEnable(boolean enable)
	{
		loggingEnable = enable;
	}

	public static boolean isLoggingEnable()
	{
		return loggingEnable;
	}

	/**
	 * Whole seconds since the epoch, truncated: 5999 ms gives 5.
	 */
	public static int currentTimestamp()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static long currentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Formats as twelve digits, two-digit year through seconds, in the default time zone; a new
	 * SimpleDateFormat per call means no formatter is shared across threads.
	 */
	public static String formatTime(long time)
	{
		DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(time);
		return format.format(date);
	}
}
