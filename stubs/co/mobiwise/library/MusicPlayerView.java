// Plain stand-in for co.mobiwise.library.MusicPlayerView (a spinning player disc, not served by
// Maven Central): start(), stop() and setProgress draw nothing here.
package co.mobiwise.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MusicPlayerView extends View {

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
    }

    public void stop() {
    }

    public void setProgress(int seconds) {
    }
}
