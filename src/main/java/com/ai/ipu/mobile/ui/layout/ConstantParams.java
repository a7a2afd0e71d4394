/*
 * Builds layout params that fill the parent for any ViewGroup.LayoutParams subclass by calling its
 * (width, height) constructor through reflection. The one-argument form delegates with isWeight
 * false.
 */
package com.ai.ipu.mobile.ui.layout;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.util.IpuMobileException;

/**
 * 常用布局参数
 */
public class ConstantParams {

    /**
     * 充满父容器的布局参数（宽高均为MATCH_PARENT）
     */
    public static <T extends ViewGroup.LayoutParams> T getFillParams(Class<T> clazz) {
        return getFillParams(clazz, false);
    }

    /**
     * 充满父容器的布局参数；isWeight为true且是LinearLayout.LayoutParams时，高度为0、权重为1，即占满剩余空间
     */
    public static <T extends ViewGroup.LayoutParams> T getFillParams(Class<T> clazz, boolean isWeight) {
        // isWeight only counts for LinearLayout.LayoutParams or a subclass, so
        // getFillParams(FrameLayout.LayoutParams.class, true) still gives MATCH_PARENT by
        // MATCH_PARENT.
        boolean weighted = isWeight && LinearLayout.LayoutParams.class.isAssignableFrom(clazz);
        int height = weighted ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
        try {
            // clazz needs a public (int, int) constructor; a missing one or a failing call is
            // rethrown as an unchecked IpuMobileException that wraps the cause.
            T params = clazz.getConstructor(int.class, int.class).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, height);
            if (weighted) {
                ((LinearLayout.LayoutParams) params).weight = 1;
            }
            return params;
        } catch (Exception e) {
            throw new IpuMobileException(e);
        }
    }
}
