// Plain stand-in for es.claucookie.miniequalizerlibrary.EqualizerView (animated bars, not served by
// Maven Central): animateBars() and stopBars() draw nothing here.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateBars() {
    }

    public void stopBars() {
    }
}
