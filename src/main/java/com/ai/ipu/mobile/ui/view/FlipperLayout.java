/*
 * A FrameLayout that shows one child at a time and hides the previous one, picking children by
 * tag. showView(String) pushes each shown tag onto a stack. back() pops that stack and reshows the
 * tag underneath with the back animations, then restores the forward ones. Both animation setters
 * load each resource id once into a shared cache. preCurrView lets a caller override what
 * getCurrView reports until the next switch.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class FlipperLayout extends FrameLayout {

    private Animation inAnim, backInAnim;// 当前视图入场动画
    private Animation outAnim, backOutAnim;// 当前视图出场动画
    private View currView;// 当前视图
    /**
     * When set, getCurrView reports this instead of currView; every index-based switch clears it.
     */
    private View preCurrView;

    private Map<Integer, Animation> animCache;// 动画缓存，让定义过的动画可以重用
    private LayoutParams layoutParams;// 布局参数缓存

    private Context context;

    public FlipperLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Tags of shown views, most recent first; after a tagged switch the top is the view on screen.
     */
    private Deque<String> stack;

    private void init() {
        stack = new ArrayDeque<String>();
        animCache = new HashMap<Integer, Animation>();
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * 移除动画
     */
    public void clearAnimation() {
        // Only the forward animations are cleared; backInAnim and backOutAnim stay, so back()
        // still animates.
        this.inAnim = null;
        this.outAnim = null;
    }

    /**
     * 设置动画
     *
     * @param inAnimatedID  视图显示时动画
     * @param outAnimatedID 视图消失时动画
     */
    public void setAnimation(int inAnimatedID, int outAnimatedID) {
        // 先从缓存中提取
        if (animCache.get(inAnimatedID) == null) {
            animCache.put(inAnimatedID, AnimationUtils.loadAnimation(context, inAnimatedID));
        }
        if (animCache.get(outAnimatedID) == null) {
            animCache.put(outAnimatedID, AnimationUtils.loadAnimation(context, outAnimatedID));
        }
        this.inAnim = animCache.get(inAnimatedID);
        this.outAnim = animCache.get(outAnimatedID);
    }


    /**
     * 显示视图
     *
     * @param index
     */
    private void showView(int index) {
        if (currView != null) {
            if (outAnim != null) {
                currView.startAnimation(outAnim);
            }
            currView.setVisibility(View.GONE);
        }
        // The index comes from indexOfChild of a view found by tag in the tagged overload.
        View view = getChildAt(index);
        if (inAnim != null) {
            view.startAnimation(inAnim);
        }
        view.setVisibility(View.VISIBLE);
        // 记录当前显示的视图
        currView = view;
        preCurrView = null;
    }

    /**
     * 显示某个视图
     *
     * @param tag
     */
    public void showView(String tag) {
        showView(tag, true);
    }

    /**
     * 显示某个视图
     *
     * @param tag
     * @param isAddToStack
     */
    private void showView(String tag, boolean isAddToStack) {
        // An unknown tag changes nothing, and the stack is left untouched.
        View view = this.findViewWithTag(tag);
        if (view != null) {
            int index = indexOfChild(view);
            showView(index);
            if (isAddToStack) {
                // The push happens after the switch, so showing the same tag twice in a row stacks
                // it twice, and back() then reshows the same view.
                stack.push(tag);
            }
        }
    }

    /**
     * 添加子视图
     */
    @Override
    public void addView(View child) {
        // Adding an existing child again does not duplicate it, but its visibility is still reset
        // below.
        if (indexOfChild(child) < 0) {
            super.addView(child, layoutParams);
        }
        // Only the first child starts visible. For example, adding A then B leaves A VISIBLE and B
        // GONE.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
        child.setLongClickable(true);
    }

    public void setPreCurrView(View preCurrView) {
        this.preCurrView = preCurrView;
    }

    public View getCurrView() {
        return preCurrView != null ? preCurrView : currView;
    }

    public int indexOfCurrView() {
        return indexOfChild(currView);
    }

    public boolean back() {
        if (stack.size() > 1) {
            // Pop the current tag; getFirst only peeks, so the previous tag stays as the new top.
            // Example: [C,B,A] pops C, shows B and leaves [B,A].
            stack.pop();
            String tag = stack.getFirst();
            Animation savedInAnim = inAnim;
            Animation savedOutAnim = outAnim;
            // Back animations apply to this one switch only; if setBackAnimation was never called
            // they are null and no animation runs.
            this.inAnim = this.backInAnim;
            this.outAnim = this.backOutAnim;
            showView(tag, false);
            this.inAnim = savedInAnim;
            this.outAnim = savedOutAnim;
            return true;
        }
        return false;
    }

    public boolean isCanBack() {
        // Same test as back(): at least two entries, so there is one to return to.
        if (stack.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置返回时的切入切出动画
     *
     * @param backInAnimatedID  返回时进入动画ID
     * @param backOutAnimatedID 返回时退出动画ID
     */
    public void setBackAnimation(int backInAnimatedID, int backOutAnimatedID) {
        // 先从缓存中提取
        if (animCache.get(backInAnimatedID) == null) {
            // Shares the cache with setAnimation, so the same id reuses the same Animation
            // instance.
            animCache.put(backInAnimatedID, AnimationUtils.loadAnimation(context, backInAnimatedID));
        }
        if (animCache.get(backOutAnimatedID) == null) {
            animCache.put(backOutAnimatedID, AnimationUtils.loadAnimation(context, backOutAnimatedID));
        }
        this.backInAnim = animCache.get(backInAnimatedID);
        this.backOutAnim = animCache.get(backOutAnimatedID);
    }
}
