/*
 * Plain holder for one recording's selection flag, duration, timestamp and state.
 */
package com.rallenor.callrec;

import java.sql.Date;

public class RecordItem {

    boolean selected = false;
    long duration;
    Date timestamp;
    int state;
}
