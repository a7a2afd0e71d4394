package com.ai.ipu.mobile.app;

/**
 * 应用设置接口
 */
public interface IAppSetting {

    /**
     * Getter and setter for one animation flag. Storage is up to the implementation.
     */
    boolean isAnimation();

    void setAnimation(boolean isAnimation);
}
