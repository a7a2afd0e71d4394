package com.jalnovia.skymarketing.plugin;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONString;

/**
 * 控制统计日志的开关
 */
public class MobileCount extends Plugin {
    /**
     * Plugin that switches the statistics log on or off in shared preferences.
     */
    public MobileCount(IIpuMobile wademobile) {
        super(wademobile);
    }

    public void closeCountLog(JSONString data)throws Exception{
        // This compares a String to a JSONString, so it is false for any argument and the stored
        // value is always "On".
        if("1".equals(data)){
            SharedPrefUtil.put("IpuCount", "IpuCountOff", "Off");
        }else{
            SharedPrefUtil.put("IpuCount", "IpuCountOff", "On");
        }
    }
}
