/*
 * A daily-resetting sequence counter. The constructor loads the last number and date, first from a
 * preference string and otherwise from serialnum.txt under the sdcard path. getSerialNum hands out
 * numbers by post-increment and starts again at 0 when the stored date is not today. setData
 * writes the state out only when the number is a multiple of 100, while setDataExitApp writes it
 * unconditionally. getNum and getDate reload the stored state and overwrite the in-memory fields.
 */
package com.ai.ipu.count.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 序列数获取类
 *
 */
public class SerialNumProducer {
	/**
	 * dataString is the preference key for the whole serialized record; key_num and key_date are
	 * the keys inside that record.
	 */
	private String SP_SERIAL_NAME = "sp_serialnum";//序列化名称文件
	private String KEY_NUM = "key_num";
	private String KEY_Date = "key_date";
	private String KEY_DATA_String = "dataString";
	private Context context;

	/**
	 * The next number to hand out, and the time in milliseconds that the current day's count
	 * belongs to.
	 */
	private int serialNum;//获取序列号
	private long serialDate;//获取序列时间

	private static SerialNumProducer instance;

	private static final String TAG = SerialNumProducer.class.getName();

	/**
	 * State is loaded at once; if nothing is stored, counting starts at 0 with the current time.
	 */
	public SerialNumProducer(Context context) {
		super();
		this.context = context;
		getData();
	}

	/**
	 * Created on the first call; the context passed to any later call is ignored.
	 */
	public static SerialNumProducer getInstance(Context context) throws Exception{
		if (instance == null) {
			instance = new SerialNumProducer(context);
		}
		return instance;
	}

	public void setData() throws Exception {
		String time = "yyyy-MM-dd HH:mm:ss";
		Log.i(TAG,"执行存离线数据+serialNum>>"+ serialNum+";serialDate>>"+new SimpleDateFormat(time).format(new Date(serialDate)));

		// Only multiples of 100 are written, so 200 is stored but 201 is not. The stored value is
		// therefore the last multiple of 100 that reached this method.
		if(serialNum % 100 == 0){
			IData data = new DataMap();
			data.put(this.KEY_NUM, serialNum);
			data.put(this.KEY_Date, serialDate);
			//保存到流水号文件中
			SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString(KEY_DATA_String, data.toString());

			// If the file does not exist yet, FileUtil.getFile is called for the path before the
			// record is written to it.
			String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
            File file = new File(filePath);
            if(!file.exists()){
                FileUtil.getFile(filePath);
            }
			FileUtil.writeFile(data.toString(), filePath);

		}

	}

	public void setDataExitApp() throws Exception {
		IData data = new DataMap();
		data.put(this.KEY_NUM, serialNum);
		data.put(this.KEY_Date, serialDate);
		//保存到流水号文件中
		SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(KEY_DATA_String, data.toString());

		String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
        File file = new File(filePath);
        if(!file.exists()){
            FileUtil.getFile(filePath);
        }
		FileUtil.writeFile(data.toString(), filePath);
	}

	/**
	 * Tries the preference string first and falls back to the file only when that string is empty.
	 * It returns null when neither source yields text.
	 */
	private IData getData() {

		//保存到流水号文件中
		SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
		String dataString = sp.getString(KEY_DATA_String, null);
		if (TextUtils.isEmpty(dataString)) {
			String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
			File file = new File(filePath);
			boolean flag = file.exists();
			if(!flag){
				// No saved state exists, so counting starts at 0 with today's time.
				serialNum = 0;
				serialDate = System.currentTimeMillis();
			} else {
				//获取file文件中的内容
				BufferedReader reader = null;
				try {
					File dataFile = FileUtil.getFile(filePath);
					StringBuilder sb = new StringBuilder();
					reader = new BufferedReader(new FileReader(dataFile));
					String str = null;
					// Lines are concatenated without separators to rebuild the one-line record.
					while((str = reader.readLine()) != null) {
						sb.append(str);
					}
					dataString = sb.toString();
				} catch (Exception e) {
					Log.e(TAG, "统计获取离线流水error:" + e.getMessage());
				}finally{
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "统计获取离线流水文件流error:" + e.getMessage());
					}
				}
			}
		}
		IData data = null;
		// Parsed data overwrites both serialNum and serialDate.
		if(!StringUtil.isEmpty(dataString)){
			data = new DataMap(dataString);
			serialNum = data.getInt(KEY_NUM);
			// setData stores a long millisecond time, so it is read back as a long.
			serialDate = Long.parseLong(data.getString(KEY_Date));
			Log.i(TAG,"执行取离线数据+serialNum>>"+ serialNum+";serialDate>>"+new SimpleDateFormat().format(new Date(serialDate)));
		}
		return data;
	}

	/**
	 * Returns the current number and then advances it. For example, if the stored date is
	 * yesterday and the count is 57, the count resets to 0 and is saved, this call returns 0 and
	 * the next call returns 1.
	 */
	public int getSerialNum() throws Exception {
		//判断是否是一天,如果不是，则置为0，开始从头计算。
		if(!DateUtils.isToday(serialDate)){
			serialNum = 0;
			serialDate = System.currentTimeMillis();
			// Zero passes setData's multiple-of-100 check, so every reset is written out.
			this.setData();
		}
		return serialNum ++;
	}

	public long getSerialDate() {
		return serialDate;
	}

	/**
	 * Reloading through getData replaces the in-memory count with the stored one, so increments
	 * made since the last write are dropped.
	 */
	public int getNum() throws IOException{
		IData data = this.getData();
		serialNum =  data.getInt(KEY_NUM);
		return serialNum;
	}

	/**
	 * getData also resets serialNum from storage, not only the date.
	 */
	public long getDate() throws IOException{
		IData data = this.getData();
		serialDate =  Long.parseLong(data.getString(KEY_Date));
		return serialDate;
	}
}
