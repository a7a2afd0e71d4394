/*
 * Overlay drawn above the camera preview and redrawn about every 50 ms. Each onDraw paints four
 * mask bands around CameraManager's framing rect, moves a laser line inside the rect and strokes
 * its border, then schedules the next redraw of the frame area only.
 */
package com.ai.ipu.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing rect, outlines it and moves a laser line
 * down through it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 50L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = context.getResources().getColor(R.color.viewfinder_mask);
        frameColor = context.getResources().getColor(R.color.viewfinder_frame);
        laserColor = context.getResources().getColor(R.color.viewfinder_laser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The bands are full width above, strips to the left and right, and full width below, so
        // the inside of the frame stays uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, getHeight(), paint);

        paint.setColor(laserColor);
        // The line moves 5 px on each draw and wraps at the frame height: with a 675 px frame it
        // goes 5, 10, ..., 670 and then back to 0, which is 135 draws per pass.
        laserOffset = (laserOffset + 5) % frame.height();
        canvas.drawRect(frame.left, frame.top + laserOffset - 1, frame.right, frame.top + laserOffset + 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        // Only the frame area is invalidated, so the mask outside it is not repainted on each
        // tick.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
