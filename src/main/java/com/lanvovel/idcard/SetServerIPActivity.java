/*
 * Activity for entering a server IP and choosing between two mode checkboxes, with a static
 * checkIp that cleans typed IP text.
 */
package com.lanvovel.idcard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class SetServerIPActivity extends Activity
{
	// Debugging
	private static final String TAG = "ListDataActivity";
	private static final boolean D = true;
	private static String tmp = "";
	private EditText ip_device;

	private Button button_ok;

	private CheckBox forwardmode;
	private CheckBox directmode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		throw new Error("Unresolved compilation problems: \n\tR cannot be resolved to a variable\n\tR cannot be resolved to a variable\n\tR cannot be resolved to a variable\n\tR cannot be resolved to a variable\n\tR cannot be resolved to a variable\n");
	}

	// Normalization IP
	private static String checkIp(String ip)
	{
		String validStr = ".0123456789";
		StringBuffer sb = new StringBuffer();
		int i;
		for (i = 0; i < ip.length(); i++)
		{
			if (validStr.indexOf(ip.charAt(i)) >= 0)
			{
				sb.append(ip.charAt(i));
			}
		}
		if (sb.toString().length() == 0)
		{
			return "";
		}
		String newIP = "";
		String arrIp[] = sb.toString().split("\\.");
		for (i = 0; i < arrIp.length; i++)
		{
			if (i >= 4)
			{
				break;
			}
			// The first empty part stops the rebuild: "..1" splits into "", "", "1" and yields "".
			if (arrIp[i].equals(""))
			{
				break;
			}
			if (i > 0 && i < 4)
			{
				newIP = newIP + ".";
			}
			if (Integer.parseInt(arrIp[i]) > 255)
			{
				String nums = String.format("%d", Integer.parseInt(arrIp[i]) / 10);
				newIP = newIP + nums;
			} else
			{
				newIP = newIP + arrIp[i];
			}
		}
		if (i < 4)
		{
			if (sb.toString().endsWith("-"))
			{
				newIP = newIP + ".";
			}
		}
		return newIP;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
