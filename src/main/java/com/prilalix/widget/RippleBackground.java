/*
 * Draws expanding, fading circles centred in a RelativeLayout. Construction reads colour, stroke,
 * radius, duration, ripple count, scale and fill type from XML attributes. It then adds that many
 * circle views and builds one AnimatorSet in which each circle scales up and fades out in an
 * endless loop, each starting after an equal delay. Attaching to a window makes the circles
 * visible and starts the set, and detaching ends it.
 */
package com.prilalix.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.prilalix.shanghuban.R;

import java.util.ArrayList;

/**
 * 波纹扩散效果背景
 */
@SuppressLint("NewApi")
public class RippleBackground extends RelativeLayout {
    private Paint paint;

    private int rippleColor;
    private float strokeWidth;
    private float radius;
    private int duration;
    private int rippleCount;
    private int rippleDelay;
    private float maxScale;
    private int style;

    private boolean animating = false;

    private RelativeLayout.LayoutParams layoutParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private ArrayList<RippleView> ripples = new ArrayList<RippleView>();

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor no attributes are read and no circles are created.
        if (isInEditMode())
            return;

        // Attributes are required, so creating the view with null attributes throws.
        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        // Below Honeycomb no circles or animators are created, and animatorSet stays null so
        // attaching does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
            rippleColor = typedArray.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.rippelColor));
            strokeWidth = typedArray.getDimension(R.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(R.dimen.rippleStrokeWidth));
            radius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
            duration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, 3000);
            rippleCount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
            maxScale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
            style = typedArray.getInt(R.styleable.RippleBackground_rb_type, 0);
            typedArray.recycle();

            // Delay between circles; e.g. 3000 ms and 6 ripples give 500, so circle i starts after
            // i*500 ms. A ripple count of 0 throws ArithmeticException here.
            rippleDelay = duration / rippleCount;
            paint = new Paint();
            paint.setAntiAlias(true);
            // Type 0 means filled circles, with strokeWidth forced to 0 so both the view size and
            // the drawn radius ignore the stroke.
            if (style == 0) {
                strokeWidth = 0;
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            paint.setColor(rippleColor);
            // Each circle view is a square 2*(radius+strokeWidth) wide; e.g. radius 64 and stroke
            // 4 give 136 px.
            layoutParams = new LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            animators = new ArrayList<Animator>();
            // Each circle gets three animators with the same delay (scale X, scale Y and alpha
            // from 0.5 to 0), so the set holds 3*rippleCount animators.
            for (int i = 0; i < rippleCount; i++) {
                RippleView rippleView = new RippleView(getContext());
                addView(rippleView, layoutParams);
                ripples.add(rippleView);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
                scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleXAnimator.setStartDelay(i * rippleDelay);
                animators.add(scaleXAnimator);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
                scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setStartDelay(i * rippleDelay);
                animators.add(scaleYAnimator);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.5f, 0f);
                alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay(i * rippleDelay);
                animators.add(alphaAnimator);
            }
            animatorSet.playTogether(animators);
            // Every animator in the set runs for the full duration, so each circle's loop lasts
            // duration milliseconds.
            animatorSet.setDuration(duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On screen the ripples show and the animation runs; it ends when the view leaves.
        if (animatorSet != null && !animating) {
            for (RippleView rippleView : ripples) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animating = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag prevents restarting a set that is already running and ending a set that never
        // started.
        if (animating) {
            animatorSet.end();
            animating = false;
        }
        super.onDetachedFromWindow();
    }

    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            // Ripples stay invisible until the background is attached to a window.
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle fits the smaller side and is inset by strokeWidth, using the paint shared
            // by all circles.
            int radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
