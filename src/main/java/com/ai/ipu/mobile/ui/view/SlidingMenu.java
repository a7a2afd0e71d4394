/*
 * A transparent frame that holds one sliding view. When opened, it sizes and places that view as
 * fractions of the screen. When closed, it brings the host's flipper layout back in front; isOpen
 * records which of the two was applied last.
 */
package com.ai.ipu.mobile.ui.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * 滑动属性页面
 */
public class SlidingMenu extends FrameLayout {

    private IIpuMobile ipumobile;
    private View slidingView;
    private boolean isOpen = false;


    public SlidingMenu(IIpuMobile ipumobile, View slidingView) {
        super(ipumobile.getActivity());
        this.ipumobile = ipumobile;
        this.slidingView = slidingView;
        this.addView(slidingView);
        this.setLayoutParams(ConstantParams.getFillParams(FrameLayout.LayoutParams.class, true));
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     *
     * 返回可滑动视图
     *
     * */

    public View getSlidingView() {
        return slidingView;
    }

    /**
     *
     * 打开滑动菜单
     *
     * */

    public void openSlidingMenu(double width, double height, double leftMargin, double topMargin) {
        // The cast relies on addView having given slidingView frame layout params. Width and
        // height are screen fractions, and margins are fractions of the space left over: a screen
        // 1080 wide with width 0.5 and leftMargin 0.5 gives a view 540 wide at 270, centred.
        FrameLayout.LayoutParams ll = (LayoutParams) slidingView
                .getLayoutParams();
        // 设置滑动菜单的位置及大小
        ll.width = (int) (UiTool.getScreenWidth() * width);
        ll.height = (int) (UiTool.getScreenHeight() * height);
        ll.leftMargin = (int) ((UiTool.getScreenWidth() - ll.width) * leftMargin);
        ll.topMargin = (int) ((UiTool.getScreenHeight() - ll.height) * topMargin);
        slidingView.setLayoutParams(ll);
        // 置于顶层
        super.bringToFront();
        super.postInvalidate();
        isOpen = true;
    }

    public void openSlidingMenu() {
        // Half the screen wide, full height, at the top-left corner.
        this.openSlidingMenu(0.5, 1, 0, 0);
    }

    public void closeSlidingMenu() {
        // Reapplying the flipper's own params requests a new layout before the flipper is raised
        // above this frame.
        ipumobile.getFlipperLayout().setLayoutParams(ipumobile.getFlipperLayout().getLayoutParams());
        ipumobile.getFlipperLayout().bringToFront();
        ipumobile.getFlipperLayout().postInvalidate();
        isOpen = false;

    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
