// Plain stand-in for co.mobiwise.library.MusicPlayerView (a spinning player disc, not served by
// Maven Central): b() start, c() stop and setProgress draw nothing here.
package co.mobiwise.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MusicPlayerView extends View {

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b() {
    }

    public void c() {
    }

    public void setProgress(int seconds) {
    }
}
