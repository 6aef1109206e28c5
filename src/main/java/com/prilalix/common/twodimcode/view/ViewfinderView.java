/*
 * Draws the scan overlay in screen coordinates taken from CameraManager.getFramingRect, so
 * CameraManager.init must run before the view draws. Each draw shades the area outside the frame,
 * outlines it, steps the scan line, and schedules the next redraw of the frame area 20 ms later,
 * so the view keeps animating while it is shown.
 */
package com.prilalix.common.twodimcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prilalix.common.twodimcode.crop.CameraManager;

/**
 * 扫描框：框外半透明遮罩、边框和上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int LINE_STEP = 5;
    private static final int LINE_HEIGHT = 6;
    private static final int MASK_COLOR = 0x60000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameColor = Color.GREEN;
    private Drawable lineDrawable;
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameColor(int color) {
        frameColor = color;
    }

    public void setLineDrawable(int resId) {
        lineDrawable = getResources().getDrawable(resId);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The four rectangles cover the top band, the left and right sides of the frame and the
        // bottom band without overlapping.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);

        if (lineDrawable != null) {
            lineOffset += LINE_STEP;
            // Example with a frame 810 px high: the offset goes 5, 10 ... 800, then 805 + 6
            // exceeds 810 and the line restarts at the top.
            if (lineOffset + LINE_HEIGHT > frame.height()) {
                lineOffset = 0;
            }
            lineDrawable.setBounds(frame.left, frame.top + lineOffset, frame.right, frame.top + lineOffset + LINE_HEIGHT);
            lineDrawable.draw(canvas);
        }
        // Only the frame area is invalidated; the mask outside it does not change between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
