/*
 * Draws a filled line graph of seven RecordItem values, each marked by a dot showing its state
 * with a date label below it, and reports taps on dots through PointClickListener. onDraw sets the
 * gradient and horizontal step once from the measured size and the vertical scale once from the
 * largest state. On its first pass with points it builds one PointHitArea per dot, and later
 * passes only read their pressed flags. onTouchEvent sets and clears those flags, unpressRunner
 * clears them after two seconds, and a short, still tap on a dot passes that dot's RecordItem to
 * the listener.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

public class Graphview extends View implements View.OnTouchListener, ProgressListener
{
    Calendar calendar = Calendar.getInstance();
    /**
     * Half-width in dp of the square touch box around each dot, so a 28 dp wide target.
     */
    final int hitRadius=14;
    final int sideMargin=20;
    int viewHeight;
    int viewWidth;
    /**
     * Pixels per unit of state, set once in onDraw; 0 when every state is 0, which puts the whole
     * line on the bottom edge.
     */
    float yScale=1;
    final int dotRadius=14;
    /**
     * onDraw reads exactly this many entries, so points must hold at least seven items or its get
     * calls throw.
     */
    final int pointCount=7;
    /**
     * Down position and time, read at ACTION_UP both to judge whether a tap happened and to find
     * the dot it hit.
     */
    float touchX;
    float touchY;
    long pressTime;
    boolean scaleComputed=false;
    private Handler handler;
    Canvas canvas=null;
    // Clears the pressed state of all points and redraws if anything changed
    final Runnable unpressRunner =new Runnable()
    {
        @Override
        public void run()
        {
            boolean needsRedraw=false;
            for(int x=0;x<hitAreas.size();x++)
            {
                try
                {
                    PointHitArea hitArea = hitAreas.get(x);
                    if (hitArea.pressed)
                    {
                        hitArea.pressed = false;
                        needsRedraw = true;
                    }
                }   catch(Exception e)
                {
                    e.printStackTrace ();
                }
            }
            if (needsRedraw)
                invalidate ();
        }
    };


    /**
     * Index 0 is drawn at the right-most position and index pointCount-1 at the left-most.
     */
    ArrayList<RecordItem>points=null;
    PointClickListener clickListener=null;
    /**
     * Filled in left-to-right drawing order, so entry i-1 belongs to the dot at x = i*xStep.
     */
    ArrayList<PointHitArea> hitAreas=null;
    int xStep=1;
    /**
     * Once true, hitAreas is never rebuilt, so touch bounds keep the geometry of the first draw
     * that had points.
     */
    boolean pointsDrawn=false;
    Paint linePaint;
    Paint labelBorderPaint;
    Paint dotPaint;
    Paint labelBackgroundPaint;
    Paint pressedTextPaint;
    Paint labelTextPaint;
    Paint pressedDotPaint;
    final int labelCornerRadius=5;
    final int labelWidth=30;
    final int labelHeight=15;
    final int labelOffset=8;
    final int unusedPadding=10;
    boolean gradientSet=false;


    public interface PointClickListener
    {
        void onPointClick(RecordItem point);
    }


    /**
     * Registers the view as its own touch listener and creates every paint once, with colours from
     * color resources and sizes converted from dp.
     */
    public Graphview(Context context,AttributeSet atts)
    {
        super(context,atts);
        this.setOnTouchListener (this);
        hitAreas=new ArrayList<PointHitArea> ();
        handler=new WeakHandler(Graphview.this);
        // Gets no colour here; onDraw gives it a vertical gradient shader, and its default fill
        // style shades the area under the line.
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
        };
        labelBorderPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setStyle (Style.STROKE);
                setStrokeWidth (dpToPx(1));
                setColor (getResources ().getColor (R.color.graph_label_border));
            }
        };
        dotPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setColor(getResources().getColor(R.color.graph_point));
            }
        };
        labelBackgroundPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setColor(getResources().getColor(R.color.graph_label_background));
            }
        };
        pressedTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setColor(getResources().getColor(R.color.graph_pressed_point_text));
                setTextSize (dpToPx(15));
                setTextAlign (Paint.Align.CENTER);
            }
        };

        labelTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setColor(getResources().getColor(R.color.graph_label_text));
                setTextSize (dpToPx(10));
                setTextAlign(Paint.Align.CENTER);
            }
        };

        pressedDotPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)
        {
            {
                setColor (getResources ().getColor (R.color.graph_pressed_point));
                setTextSize (dpToPx(15));
                setTextAlign (Paint.Align.CENTER);
            }
           };
       }
    public void setCallback(PointClickListener listener)
    {
        this.clickListener=listener;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        this.canvas=canvas;
        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();

        // Runs once: xStep splits the width left after both margins into pointCount steps. At
        // density 3 and 1080 px wide, 1080 - 2*60 = 960 and 960/7 = 137, so dots sit at x = 137,
        // 274, ... 959.
        if (!gradientSet)
        {
            int drawingWidth=(int)(viewWidth-dpToPx(sideMargin)*2);
            this.linePaint.setShader (new LinearGradient (0,0,0,viewHeight,getResources ().getColor (R.color.graph_gradient_start),getResources ().getColor(R.color.graph_gradient_end), Shader.TileMode.CLAMP));
            xStep=drawingWidth/pointCount;
            gradientSet=true;
        }
        if (points!=null)
        {
            if (!scaleComputed)
            {
                // Scales so the largest state touches the top edge: with viewHeight 400 and a peak
                // state of 20, yScale is 20, and a state of 5 plots at 400 - 100 = 300.
                int yMaxPoint=0;
                for (int x=0;x<pointCount;x++)
                {
                    int yPoint=this.points.get (x).state;
                    if (yPoint>yMaxPoint)
                        yMaxPoint=yPoint;
                }
                if(yMaxPoint>0)
                    yScale=(float)viewHeight/yMaxPoint;
                else
                    yScale=0;
                scaleComputed=true;
            }
            // Closed outline from bottom-left through each point, out to 10 dp right of and 2 dp
            // below the bottom-right corner, and back, so filling it shades everything under the
            // line.
            Path graphLine=new Path();
            graphLine.moveTo(0,viewHeight);
            for(int i=1;i<=pointCount;i++)
            {
                int index=pointCount-i;
                // Line vertices use the 7 dp nudge of clampY, while dots use the 14 dp nudge of
                // clampLabelY.
                int newPoint=clampY((int)(viewHeight-this.points.get(index).state*yScale));
                graphLine.lineTo(i*xStep , newPoint);
            }
            graphLine.lineTo(this.viewWidth+dpToPx(10),this.viewHeight+dpToPx(2));
            graphLine.lineTo(0, viewHeight);
            canvas.drawPath (graphLine, linePaint);
            for(int i=1;i<=pointCount;i++)
            {
                int index=pointCount-i;
                RecordItem point=this.points.get(index);
                int newPoint=(int)(viewHeight-point.state*yScale);
                int xLabelPoint=i*xStep;
                int yLabelPoint=clampLabelY(newPoint);
                // First pass only: record a square of side 2*hitRadius centred on the dot, then
                // draw the dot unpressed.
                if(!pointsDrawn)
                {
                    RectF pointRect=new RectF ();
                    float r=dpToPx(hitRadius);
                    pointRect.set (xLabelPoint-r,yLabelPoint-r,xLabelPoint+r,yLabelPoint+r);
                    PointHitArea area=new PointHitArea ();
                    area.bounds=pointRect;
                    area.point=point;
                    area.x=xLabelPoint;
                    area.y=yLabelPoint;
                    hitAreas.add (area);
                    drawPoint(canvas,point,xLabelPoint,yLabelPoint,false);
                }
                else
                {
                    if (hitAreas.get(i-1).pressed)
                    {
                        drawPoint (canvas, point, xLabelPoint, yLabelPoint, true);
                    }
                    else
                    {
                        drawPoint (canvas, point, xLabelPoint, yLabelPoint, false);
                    }
                }
            }
            pointsDrawn=true;
        }
    }
    /**
     * A y within 7 dp of the bottom moves up 7 dp, and one within 7 dp of the top moves down 7 dp.
     * At density 1 with viewHeight 200, 197 becomes 190 and 3 becomes 10.
     */
    private int clampY(int yLocation)
    {
        int newYLocation;
        if(viewHeight-yLocation<dpToPx(7))
            newYLocation=(int)(yLocation-dpToPx (7));
        else if (yLocation<dpToPx (7))
            newYLocation=(int) (yLocation+dpToPx (7));
        else
            newYLocation=yLocation;

         return newYLocation;
    }
    /**
     * Same rule with a 14 dp margin, but the top test runs on the already shifted value, so in a
     * very short view both shifts can apply.
     */
    private int clampLabelY(int yLocation)
    {
        int newYLocation;
        if(viewHeight-yLocation<dpToPx(14))
            newYLocation=(int)(yLocation-dpToPx (14));
        else
            newYLocation=yLocation;
        if(newYLocation<dpToPx(14))
            newYLocation=(int)(newYLocation+dpToPx(14));
        return newYLocation;
    }
    /**
     * Receives a y already 22 dp below the dot; if that falls within 8 dp of the bottom it
     * subtracts 44 dp, which moves the label to 22 dp above the dot, and a result within 8 dp of
     * the top gets the 44 dp added back.
     */
    private int clampLabelBoxY(int yLocation)
    {
        int newYLocation;
        if(viewHeight-yLocation<dpToPx(8))
            newYLocation=(int)(yLocation-dpToPx(22)*2);
        else
            newYLocation=yLocation;
        if(newYLocation<dpToPx(8))
            newYLocation=(int)(newYLocation+dpToPx(22)*2);
        return newYLocation;
    }
    /**
     * The pressed form draws the dot with pressedDotPaint and the number with pressedTextPaint;
     * the unpressed form draws the number in pressedDotPaint's colour.
     */
    public void drawPoint(Canvas canvas,RecordItem graphPoint,int xLocation,int yLocation,boolean pressed)
    {
        calendar.setTime (graphPoint.timestamp);
        String pointLabel=String.valueOf(graphPoint.state);

        if (pressed)
        {
            canvas.drawCircle (xLocation, yLocation, dpToPx (dotRadius), this.pressedDotPaint);
            canvas.drawText (pointLabel, xLocation, yLocation + dpToPx (4), this.pressedTextPaint);
        }
        else
        {
            canvas.drawCircle(xLocation, yLocation, dpToPx(dotRadius), this.dotPaint);
            canvas.drawText(pointLabel, xLocation, yLocation + dpToPx(4), this.pressedDotPaint);
        }
        drawLabel(canvas,graphPoint,xLocation,yLocation);
    }

    public void drawLabel(Canvas canvas,RecordItem graphPoint,int xLocation,int yLocation)
    {
        // Draws the date label below the point at xLocation,yLocation
        String pointLabel=DateUtils.formatDateTime(getContext(),graphPoint.timestamp.getTime(),DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_NUMERIC_DATE);

        yLocation=clampLabelBoxY((int)(yLocation + dpToPx(22)));
        RectF labelRectangle=new RectF();
        // The 30 dp box starts 14 dp left of the dot and runs from 8 dp above to 7 dp below the
        // label y, with the text baseline 3 dp below it.
        int left=(int)(xLocation-dpToPx(14));
        int top=(int)(yLocation-dpToPx(labelOffset));
        labelRectangle.set(left,top,left+dpToPx(labelWidth),top+dpToPx(labelHeight));
        canvas.drawRoundRect (labelRectangle,dpToPx(labelCornerRadius),dpToPx(labelCornerRadius),labelBackgroundPaint);
        canvas.drawRoundRect (labelRectangle,dpToPx(labelCornerRadius),dpToPx(labelCornerRadius),labelBorderPaint);
        canvas.drawText (pointLabel,xLocation,yLocation+dpToPx(3),labelTextPaint);
    }

    public float dpToPx(float dp)
    {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
        return px;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN, which the ACTION_UP branch relies on.
        boolean needsRedraw=false;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressTime=System.currentTimeMillis();
                touchX=event.getX();
                touchY=event.getY();
                // Only the first area that contains the touch is pressed; unpressRunner clears it
                // after 2000 ms if ACTION_UP has not already done so.
                for(int x=0;x<hitAreas.size();x++)
                {
                    PointHitArea hitArea=hitAreas.get(x);
                    if(hitArea.bounds.contains (touchX, touchY))
                    {
                        hitArea.pressed=true;
                        invalidate();
                        handler.postDelayed(unpressRunner, 2000);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                for(int x=0;x<hitAreas.size();x++)
                {
                    PointHitArea hitArea=hitAreas.get(x);
                    if(hitArea.pressed)
                    {
                        hitArea.pressed=false;
                        needsRedraw=true;
                    }
                }
                long upTime=System.currentTimeMillis();
                // A tap needs under 1000 ms from down to up and under 15 dp of movement; the hit
                // test uses the down position, not where the finger lifted.
                if((upTime-pressTime< 1000)&&(distance(touchX,touchY,event.getX(),event.getY())<15))
                {
                    for(int x=0;x<hitAreas.size();x++)
                    {
                        PointHitArea hitArea = hitAreas.get(x);
                        if (hitArea.bounds.contains (touchX, touchY))
                        {
                            Log.d ("GraphView", "Click Detected, point:" + (x + 1));
                            if (this.clickListener != null)
                            {
                                this.clickListener.onPointClick (this.hitAreas.get (x).point);
                                break;
                            }
                        }
                    }

                }
                else
                {
                    Log.d("GraphView", "Click NOT Detected");

                }
                break;
        }
        if (needsRedraw)
            invalidate();
        return true;
    }

    /**
     * Converted to dp: a 30 px move at density 3 is 10 dp and still counts as a tap.
     */
    private float distance(float x1,float y1,float x2,float y2)
    {
        float distance=(float)Math.sqrt (((x1-x2)*(x1-x2))+((y1-y2)*(y1-y2)));
        return pxToDp(distance);
    }
    private float pxToDp(float px)
    {
        DisplayMetrics displayMetrics = getResources ().getDisplayMetrics ();
        float dp=px/displayMetrics.density;
        return dp;
    }
        /**
         * Returning false leaves the event unconsumed, so Android goes on to call onTouchEvent,
         * where the handling is done.
         */
        @Override
        public boolean onTouch (View v, MotionEvent event)
        {
            Log.d("GraphView", "onTouch");
            return false;
        }

        @Override
        public void onProgress (int percentDone, int secondsElapsed, int secondsRemaining)
        {

        }
    }
