/*
 * Draws the ring from the view's current size on each draw, so it scales with layout. The ring
 * width is a twentieth of the width, and the radius is half the shorter side less one ring width,
 * which keeps the stroke inside the bounds. max and progress are guarded by the view's own lock,
 * which the setters and the drawing code share.
 */
package com.prilalix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: a grey ring with a blue arc from the top, clockwise, for progress out of max.
 * setProgress may be called from a worker thread, so it redraws with postInvalidate.
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a 200 by 200 view, ringWidth is 10 and radius is 90, so the stroke covers 85 to 95
		// from the centre.
		float ringWidth = getWidth() / 20f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0xFFE0E0E0);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xFF007BE6);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Reading max and progress under the setters' lock keeps the sweep from mixing an old max
		// with a new progress.
		synchronized (this) {
			// A max of 0 or less draws only the grey ring and skips the division. For progress 25
			// of 100, the sweep is 90 degrees, from twelve to three o'clock.
			if (max > 0) {
				canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
			}
		}
	}
}
