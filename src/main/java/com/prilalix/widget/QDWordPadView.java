/*
 * Provides a signature pad that draws finger strokes into an off-screen bitmap the size of the
 * display and paints that bitmap on every draw. Touch down records the start point. Each move,
 * including its batched historical points, draws a segment from the last point into the buffer and
 * reports the new point to an optional listener, and touch up reports the stroke end. Once 1500
 * segments are drawn, touches are ignored until clear() replaces the buffer with a blank white one
 * and resets the count.
 */
package com.prilalix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

/**
 * 设备相关涂鸦
 *
 */

public class QDWordPadView extends View {
    private Paint paint;
    /*
     * 缓冲画布
     */
    private Canvas bufferCanvas;
    /*
     * 缓冲画布上的图片
     */
    private Bitmap bufferBitmap;
    /*
     * 路径
     */
    private Path path;
    /*
     * 上一次回调的x位置
     */
    public float lastX;
    /*
     * 上一次回调的y位置
     */
    public float lastY;

    private int pointCount = 0;// 签名的每一笔总位素之和
    boolean enabled = true;

    private int width;
    private int height;

    private OnTouchEventListener touchListener;
    private Context context;

    public QDWordPadView(Context context) {
        this(context, null);
    }

    public QDWordPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context must be an Activity or this cast throws ClassCastException, and the buffer
        // takes the full display size rather than the view's size.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        initPath();
        initBuffer();
    }

    private void moveTo(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }

    private void lineTo(float x, float y) {
        // Coordinates are truncated to whole pixels for drawing, while lastX and lastY keep the
        // values passed in.
        int startX = (int) this.lastX;
        int startY = (int) this.lastY;
        int endX = (int) x;
        int endY = (int) y;
        bufferCanvas.drawLine(startX, startY, endX, endY, this.paint);
        // Each segment counts towards the 1500 limit checked in onTouchEvent.
        pointCount++;
        this.lastX = x;
        this.lastY = y;

        if (touchListener != null) {
            touchListener.onTouchMove(this.lastX, this.lastY);
        }
    }

    private void initPath() {
        initPaint();
        this.path = new Path();
    }

    private void initPaint() {
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
    }

    private void notifyStrokeEnd() {
        if (touchListener != null) {
            touchListener.onTouchEnd();
        }
    }

    /**
     * 初始化缓冲图片和画笔
     */
    private void initBuffer() {
        pointCount = 0;
        // A live buffer is kept with its drawing, so only the count and paint are reset; a missing
        // or recycled buffer is recreated and filled white.
        if (null == bufferBitmap || bufferBitmap.isRecycled()) {
            bufferBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(bufferBitmap);
            bufferCanvas.drawColor(Color.WHITE);
        }
        initPaint();
    }

    /**
     * 清空签名
     */
    public void clear() {
        // 清空图片
        if (null != bufferBitmap && !bufferBitmap.isRecycled()) {
            // Recycling and nulling forces initBuffer to allocate a fresh blank bitmap.
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
        // 重新初始化
        initBuffer();
        // 重绘
        invalidate();
    }

    public void recycleBuffer() {
        if (null != bufferBitmap && !bufferBitmap.isRecycled()) {
            // After this, onDraw draws nothing until clear() allocates a new buffer.
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
    }

    public Bitmap getBufferBitmap() {
        return bufferBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != bufferBitmap && !bufferBitmap.isRecycled()) {
            // 画自己的bitmap
            canvas.drawBitmap(bufferBitmap, 0, 0, paint);
            // 画path
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Once 1500 segments are reached the event is not consumed, so no further strokes are
        // drawn.
        if (pointCount < 1500) {
            ret = true;
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveTo(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int historySize = event.getHistorySize();
                    // One MOVE event can batch several samples, and drawing each keeps fast
                    // strokes following the finger instead of cutting straight to the final point.
                    for (int i = 0; i < historySize; i++) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        lineTo((int) historicalX, (int) historicalY);
                        invalidate();
                    }
                    lineTo(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    notifyStrokeEnd();
                    invalidate();
                    break;
            }
        }
        return ret;
    }

    public void setBufferBitmap(Bitmap bitmap) {
        this.bufferBitmap = bitmap;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.touchListener = listener;
    }

    /**
     * onTouchMove receives the end point of each drawn segment, and onTouchEnd is called on each
     * finger lift.
     */
    public interface OnTouchEventListener {
        public void onTouchEnd();

        public void onTouchMove(float lastX, float lastY);
    }

}
