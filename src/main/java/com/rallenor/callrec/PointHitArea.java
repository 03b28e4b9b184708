/*
 * Bundles a RecordItem with its RectF bounds, x and y values, and a pressed flag that starts
 * false.
 */
package com.rallenor.callrec;

import android.graphics.RectF;

public class PointHitArea
{

    RectF bounds;
    public RecordItem point;

    int x;
    int y;
    boolean pressed = false;
}
