/*
 * Extends GridView: it drops move events so it never scrolls itself, and it measures with a very
 * large AT_MOST height so it takes the full height of all its rows.
 */
package com.prilalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * @description 禁止滑动的GridView
 */
public class QdGridView extends GridView {

    public QdGridView(Context context) {
        super(context);
    }

    public QdGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QdGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and up events still pass, so item taps keep working.
        return (ev.getAction() == MotionEvent.ACTION_MOVE) ? false : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits MeasureSpec keeps for size, since the
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
