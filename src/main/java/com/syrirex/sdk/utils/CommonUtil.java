/*
 * Static helpers that read typed JSON fields with fallbacks and format the current time. They also
 * check 16-digit card numbers and passwords, parse integers with a default, and turn an integer
 * count of hundredths into a money string.
 */
package com.syrirex.sdk.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommonUtil {
	
	/**
	 * A null jsonObj, a missing key or a value that cannot be converted (such as "abc") all leave
	 * def in place. For a null jsonObj, has() throws inside the try, and the catch swallows it.
	 */
	public static double GetJsonDoubleValue(JSONObject jsonObj,String key,double def){
		double res = def ;
		 try{
			if(jsonObj.has(key))
			{
		 		res = jsonObj.getDouble(key);
			} 
		 }
		 catch(Exception ex){
			 
		 }		
		return res ; 
	}
	
	/**
	 * Returns null rather than an empty string when the key is absent or cannot be read.
	 */
	public static String GetJsonStringValue(JSONObject jsonObj,String key){
		String res = null ;
		 try{
			if(jsonObj.has(key))
			{
		 		res = jsonObj.getString(key);
			} 
		 }
		 catch(Exception ex){
			 
		 }			 
		return res ; 
	}
	
	public static int GetJsonIntValue(JSONObject jsonObj,String key,int def){
		int res = def ;
		 try{
			if(jsonObj.has(key))
			{
		 		res = jsonObj.getInt(key);
			} 
		 }
		 catch(Exception ex){
			 
		 }			 
		return res ;   
	}
	
	public static long GetJsonLongValue(JSONObject jsonObj,String key,long def){
		long res = def ;
		 try{
			if(jsonObj.has(key))
			{
		 		res = jsonObj.getLong(key);
			} 
		 }
		 catch(Exception ex){
			 
		 }			 
		return res ;   
	}
	

	public static String GetNowTimeString()
	{
		Date currentTime = new Date(); 
		// DateFormat.getInstance() uses the SHORT date and time style of the default locale, so
		// the output varies with device settings.
		DateFormat localformat = DateFormat.getInstance();
	    // 格式化日期和时间
		return localformat.format(currentTime);
	}
	
	public static boolean IsCardNumberValid(String cardNumber)
	{
		if(cardNumber==null)
			return false;
		// The value must be exactly 16 characters long, each passing Character.isDigit, which also
		// accepts non-ASCII Unicode digits.
		if(cardNumber.length() != 16)
			return false;
		for (int i=0;i<cardNumber.length() ; i++) 
		{ 
			if(!Character.isDigit( cardNumber.charAt(i) ))
			{
				return false;
			}
				
		}
		return true;
	}
	
	/**
	 * Passwords follow the same 16-digit rule as card numbers.
	 */
	public static boolean IsCardPasswordValid(String cardPwd)
	{
		return IsCardNumberValid(cardPwd);
	}
	public static int StrToInt(String str){
		return StrToInt(str,0);
	}
	/**
	 * The -1 start value is always replaced. Null or non-numeric input yields defaultValue, so
	 * StrToInt("x") returns 0.
	 */
	public static int StrToInt(String str,int defaultValue){
		int res = -1;
		try{
			 res = Integer.parseInt(str);
		}
		catch(Exception ex){
			res  = defaultValue;
		}
		return res;
	}
	
	public static String JPointToMoneyString(int pointVal){
		
		DecimalFormat df = new DecimalFormat("##0.00");
		// For example, 1250 becomes 12.5f, which formats as 12.50 and is kept. 1200 formats as
		// 12.00 and is trimmed to 12, and 5 gives 0.05.
		String resVal =df.format(pointVal/100.0f) ;	
		resVal = resVal.replace(".00", "");
		return resVal;
	}
	 
	
}
