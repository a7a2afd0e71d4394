/*
 * Creates a vertical LinearLayout that fills its parent, with params from ConstantParams of the
 * plain ViewGroup.LayoutParams type, so no weight or margins are set.
 */
package com.ai.ipu.mobile.ui.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * 布局创建工具
 */
public class LayoutUtil {

    /**
     * 创建充满父容器的纵向LinearLayout
     */
    public static LinearLayout createLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(ConstantParams.getFillParams(ViewGroup.LayoutParams.class));
        return layout;
    }
}
