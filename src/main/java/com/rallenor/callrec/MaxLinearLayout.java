/*
 * Caps the measured width and height of a LinearLayout with two dimension attributes from its
 * styleable, index 1 for width and index 0 for height. A missing attribute leaves
 * Integer.MAX_VALUE, which never caps.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public MaxLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxLinearLayout);
        maxWidth = a.getDimensionPixelSize(1,
                Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(0,
                Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size is lowered and the parent's mode is kept: with maxWidth 300 px and an
        // AT_MOST 500 spec, children are measured against AT_MOST 300.
        if (maxWidth > 0 && maxWidth < widthSize) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < heightSize) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
