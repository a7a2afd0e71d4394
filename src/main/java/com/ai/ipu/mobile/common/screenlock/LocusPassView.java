/*
 * Turns touches on a 3x3 grid of points into an ordered sequence of point indices and draws it.
 * onSizeChanged sets the cell size and grid offsets that centerX and centerY use, both for hit
 * testing in onTouchEvent and for drawing in onDraw. The selected list is the shared state. A
 * press clears it, moves append newly reached points, and release joins them into a digit string
 * for the listener. The owning screen calls clear or markError to reset or recolor the gesture.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码视图：九宫格的点，手指依次划过的点连成密码(点序号0-8，如"0125")，抬起时交给监听器
 */
public class LocusPassView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnCompleteListener listener;
	/**
	 * cell is a third of the shorter side; left and top center the square grid inside the view.
	 */
	private float cell, left, top;
	private float fingerX, fingerY;
	private boolean touching;
	private boolean error;

	public LocusPassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** 清除已画的手势 */
	public void clear() {
		selected.clear();
		error = false;
		invalidate();
	}

	/** 以错误颜色显示已画的手势，下次按下时清除 */
	public void markError() {
		error = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cell = Math.min(w, h) / 3f;
		// For a 900x600 view, cell is 200, left is 150 and top is 0.
		left = (w - cell * 3) / 2;
		top = (h - cell * 3) / 2;
	}

	private float centerX(int point) {
		// The column is point % 3 and the row is point / 3, so point 5 sits in row 1, column 2.
		return left + (point % 3 + 0.5f) * cell;
	}

	private float centerY(int point) {
		return top + (point / 3 + 0.5f) * cell;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press wipes the previous gesture, including any error coloring left by
			// markError.
			clear();
			touching = true;
			// 按下的点也按移动处理
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				// A point counts only when the finger is within a quarter cell of its center, and
				// only once. With cell 200 that radius is 50, while dots are drawn with radius
				// cell/6, about 33.
				if (!selected.contains(i) && Math.hypot(fingerX - centerX(i), fingerY - centerY(i)) < cell / 4) {
					selected.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// If no point was hit, release calls no listener, so an empty password never reaches
			// it.
			if (!selected.isEmpty() && listener != null) {
				StringBuilder password = new StringBuilder();
				for (int point : selected) {
					password.append(point);
				}
				listener.onComplete(password.toString());
			}
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the same gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setColor(on ? color : Color.GRAY);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(centerX(i), centerY(i), cell / 6, paint);
		}
		paint.setColor(color);
		// Lines join consecutive selected points in the order they were reached.
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)), centerX(selected.get(i)),
					centerY(selected.get(i)), paint);
		}
		// While the finger is down, an extra line runs from the last reached point to the finger.
		if (touching && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
	}
}
