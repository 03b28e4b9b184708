// Plain stand-in for an unknown start-up helper that StartActivity runs; it does nothing here.
package com.github.a.a;

import android.app.Activity;

public class a_2 {
    public a_2(Activity activity) {
    }

    public void a() {
    }
}
