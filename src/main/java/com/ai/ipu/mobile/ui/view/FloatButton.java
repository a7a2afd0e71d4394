/*
 * Turns a path menu with no items into a single floating button: the menu-open call is passed to
 * the listener given through setOnClickListener, and the other open and shut calls do nothing.
 * After inflation the button is placed at half the display width and the full display height.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ai.ipu.mobile.ui.comp.menu.PathMenu;

public class FloatButton extends PathMenu {
    /**
     * Kept here instead of on the view itself, so it is fired only from the menu-open path.
     */
    private OnClickListener mClickListener;
    public FloatButton(Window window, Context context, int menuDrawable) {
        super(window, context, new int[] {}, menuDrawable, true);

    }

    @Override
    public final void openMenu(int xposition, int yposition) {}

    // 点击时转发给外部设置的点击监听
    @Override
    public final void openMenu(Position position) {
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }

    @Override
    public final void shutMenu(Position position) {}

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener=l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //设置位置
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        this.setPosition(widthPixels / 2, heightPixels);
    }
}
