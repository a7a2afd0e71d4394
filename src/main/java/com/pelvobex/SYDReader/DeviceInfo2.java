/*
 * Plain holder for one device connection: a DeviceHandle plus version, serial and model strings,
 * each written and read through its own accessor with no checks. The busy flag has no accessor and
 * stays false.
 */
package com.pelvobex.SYDReader;

/**
 * ClassName:DeviceInfo2
 * Description: 设备链接辨别符。
 */
public final class DeviceInfo2 {
    /**
     * Null until setHandle runs; getHandle returns whatever was last set, including null.
     */
    private DeviceHandle handle;
    private String version;


    private boolean busy = false;
    /**
     * serial:序列号
     */
    private String serial;
    /**
     * model:型号
     */
    private String model;


    public final String getVersion() {
        return version;
    }

    public void setHandle(DeviceHandle handle) {
        this.handle = handle;
    }

    public void setVersion(String version) {
        this.version = version;

    }

    public DeviceHandle getHandle() {
        return handle;
    }

    /**
     * setSerial:序列号
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * getSerial:序列号
     */
    public String getSerial() {
        return serial;
    }

    /**
     * setModel:型号
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * getModel:型号
     */
    public String getModel() {
        return model;
    }
}
