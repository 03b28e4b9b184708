package com.rallenor.callrec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a bitmap clipped to a pie slice that grows clockwise from the left edge.
 * setDrawableResource must be called before setClipping or drawing.
 */
public class SemiCircleProgressBarView extends View {

	private Context context;
	private Bitmap image;
	private float imageY, imageX;
	private Path clipPath;

	private int size = 300;

    public SemiCircleProgressBarView(Context context){
        super(context);

		this.context = context;

	}
    
	public SemiCircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

		this.context = context;
    }
    
    /**
     * The grid unit is screen width / 32. The image is 30 units square and starts one unit from
     * the left. Example: a 1080 px width gives a unit of 33 and an image of 990 px.
     */
    public void setDrawableResource(int res){
		clipPath = new Path();

		imageX = getScreenGridUnit();
		imageY = 0;
		
		image = Bitmap.createScaledBitmap(loadDrawableBitmap(res),
				(int) (getScreenGridUnit() * 30), (int) (getScreenGridUnit() * 30), false);
    }

	private Bitmap loadDrawableBitmap(int resource) {
		Drawable drawable = getResources().getDrawable(resource);
		Canvas canvas = new Canvas();
		
		// The source bitmap is 300 dp square before scaling, e.g. 900 px at density 3.
		int sized = (int)toPixels(getContext(), size);

		Bitmap bitmap = Bitmap.createBitmap(sized, sized, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		drawable.setBounds(0, 0, sized, sized);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * p is a percent. The sweep is p*180/100 degrees from 9 o'clock, so 50 reaches 12 o'clock and
	 * 100 covers the top half.
	 */
	public void setClipping(float p) {
        clipPath.reset();
        RectF rect = new RectF(imageX, imageY, imageX + image.getWidth(),imageY+image.getHeight());
        clipPath.moveTo(rect.centerX(), rect.centerY());
        clipPath.addArc(rect, 180, (p*180)/100);
        clipPath.lineTo(rect.centerX(), rect.centerY());
        invalidate();
    }
	

	 @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(image, imageX, imageY, null);
	}


	public static float toPixels(Context context, float dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return pixels;
    }
	
	 /**
	  * context must be an Activity for this cast. Integer division drops the fraction before the
	  * float return.
	  */
	 private float getScreenGridUnit() {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels / 32;
	}
}
