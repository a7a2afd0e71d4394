/*
 * Global on/off switch for animations, on by default; it is a plain static flag that callers read
 * through isAnimation.
 */
package com.ai.ipu.mobile.ui.anim;

/**
 * 动画开关（全局）
 */
public class AnimationManager {

    private static boolean isAnimation = true;

    /**
     * 打开动画
     */
    public static void openSwitch() {
        isAnimation = true;
    }

    /**
     * 关闭动画
     */
    public static void shutSwitch() {
        isAnimation = false;
    }

    /**
     * 动画是否打开
     */
    public static boolean isAnimation() {
        return isAnimation;
    }
}
