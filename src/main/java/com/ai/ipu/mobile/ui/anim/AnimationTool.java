/*
 * Builds view tween animations with a set duration. Translate moves by pixel offsets, rotate turns
 * from 0 degrees, and scale grows from full size. Rotate and scale work around a pivot given as a
 * fraction of the view's own size.
 */
package com.ai.ipu.mobile.ui.anim;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 补间动画创建工具
 */
public class AnimationTool {

    /**
     * 平移动画，坐标为相对视图自身的像素偏移
     */
    public static Animation createTranslate(float fromX, float fromY, float toX, float toY, long durationMillis) {
        // TranslateAnimation takes both x values first and then both y values, so the arguments
        // are reordered from this method's (fromX, fromY, toX, toY).
        Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /**
     * 从0度旋转到degrees，pivotX/pivotY为相对视图自身的比例（0.5F为中心）
     */
    public static Animation createRotate(float degrees, float pivotX, float pivotY, long durationMillis) {
        // For example, degrees 360 with both pivots 0.5F spins the view one full turn around its
        // center.
        Animation animation = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /**
     * 从原大小缩放到toX/toY倍，pivotX/pivotY为相对视图自身的比例（0.5F为中心）
     */
    public static Animation createScale(float toX, float toY, float pivotX, float pivotY, long durationMillis) {
        // For example, toX 2 and toY 2 with both pivots 0 grows the view to double size, anchored
        // at its top-left corner.
        Animation animation = new ScaleAnimation(1, toX, 1, toY, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(durationMillis);
        return animation;
    }
}
