package com.jalnovia.skymarketing.plugin;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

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

    public void closeCountLog(JSONArray data)throws Exception{
        // "1" in the first argument turns the log off; any other value turns it on.
        if("1".equals(data.optString(0))){
            SharedPrefUtil.put("IpuCount", "IpuCountOff", "Off");
        }else{
            SharedPrefUtil.put("IpuCount", "IpuCountOff", "On");
        }
    }
}
