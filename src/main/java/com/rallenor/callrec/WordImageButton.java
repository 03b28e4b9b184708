package com.rallenor.callrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button that writes its content description over its image, so that it shows a word. */
public class WordImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(FormatUtils.dpToPx(11, context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String word = String.valueOf(getContentDescription());
        paint.setTextScaleX(1f);
        paint.setTextScaleX(Math.min(1f, getWidth() / paint.measureText(word))); // a long word is narrowed to fit
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
