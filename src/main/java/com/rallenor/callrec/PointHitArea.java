package com.rallenor.callrec;

import android.graphics.RectF;

public class PointHitArea
{

    RectF bounds;
    public RecordItem view;

    int rowIndex;
    int columnIndex;
    boolean selected = false;
}
