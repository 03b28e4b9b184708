/*
 * Groups the container, text and image views of one recording row, plus a selected flag that
 * starts false.
 */
package com.rallenor.callrec;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecordingViewHolder
{
    RelativeLayout itemContainer;
    RelativeLayout playContainer;
    RelativeLayout actionContainer;
    RelativeLayout deleteContainer;
    TextView countText;
    TextView labelText;
    TextView statusText;
    TextView dateText;
    TextView sizeText;
    TextView durationText;
    TextView titleText;
    ImageView thumbnail;
    ImageView moreIcon;
    ImageView shareIcon;
    ImageView deleteIcon;

    boolean selected = false;
}
