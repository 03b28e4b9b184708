// Stands in for io.feeeei.circleseekbar.CircleSeekBar (a circular seek bar not served by Maven Central):
// a plain view holding a value from 0 to android:max that a touch sets by its angle round the centre.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekBar, int progress);
    }

    private int maxProcess;
    private int curProcess;
    private OnSeekBarChangeListener listener;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        maxProcess = a.getInt(0, 100);
        a.recycle();
    }

    public int getCurProcess() {
        return curProcess;
    }

    public void setCurProcess(int process) {
        curProcess = Math.max(0, Math.min(maxProcess, process));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
        setCurProcess((int) Math.round((angle < 0 ? angle + 2 * Math.PI : angle) / (2 * Math.PI) * maxProcess));
        if (listener != null) listener.onChanged(this, curProcess);
        return true;
    }
}
