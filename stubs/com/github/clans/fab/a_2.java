// Stands in for the obfuscated floating action menu; hands on to com.github.clans:fab 1.6.4.
// a() is the menu's close.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;

public class a_2 extends FloatingActionMenu {
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        close(true);
    }
}
