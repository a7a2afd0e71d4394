/*
 * Gets one location fix through GaodeMapLocation, sends it to the page and then releases the
 * locator. location builds a fresh locator on each call, and stopGaodeLocaiton stops it, destroys
 * it and clears the field.
 */
package com.jalnovia.skymarketing.plugin;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;

import org.json.JSONArray;

public class MobileMap extends Plugin {
    public MobileMap(IIpuMobile wademobile) {
        super(wademobile);
    }

    GaodeMapLocation gaodeMapLocation = null;

    public void location(JSONArray params) throws Exception{
        gaodeMapLocation = new GaodeMapLocation(context);
        gaodeMapLocation.setInitOption();

        // 默认只定位一次
        gaodeMapLocation.setOnceLocation(true);
        gaodeMapLocation.setLocationCallBack(new GaodeMapLocation.LocationCallBack() {
            @Override
            public void onLocationChanged(IData result) {
                // Stopping before the callback releases the locator as soon as the single fix
                // arrives. Clearing the field makes any later stop call do nothing.
                stopGaodeLocaiton();
                callback(result.toString());
            }
        });
        gaodeMapLocation.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopGaodeLocaiton(){
        if(gaodeMapLocation != null){
            gaodeMapLocation.stopLocation();
            gaodeMapLocation.destroyLocation();
            gaodeMapLocation = null;
        }
    }
}
