// Plain stand-in for es.claucookie.miniequalizerlibrary.EqualizerView (animated bars, not served by
// Maven Central): a() animate and b() stop draw nothing here.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
    }

    public void b() {
    }
}
