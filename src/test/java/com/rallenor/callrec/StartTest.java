package com.rallenor.callrec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start from the launcher; its first test is the README's start command and writes target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
    }

    @Test
    public void launcherStartReachesMainScreenWithItsThreeTabs() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CallRecorder.class.getName(), next.getComponent().getClassName());

        CallRecorder main = Robolectric.buildActivity(CallRecorder.class, next).setup().visible().get();
        for (int i = 0; i < 40 && CallRecorder.firstLoad; i++) { // the all-calls list loads off the UI thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("All calls", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertEquals("Contacts", pager.getAdapter().getPageTitle(2));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void savedPinSendsTheStartToPinEntryFirst() {
        PinStore.savePin(RuntimeEnvironment.getApplication(), true, "1234");
        PinStore.setSessionUnlocked(false); // as in a new process
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        assertEquals(PinEntryDialog.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
