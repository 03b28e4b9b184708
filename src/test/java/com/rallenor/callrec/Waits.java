package com.rallenor.callrec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Test helper: AsyncTasks run on the calling thread, and waits for work of other threads. */
class Waits {

    static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Checks the condition every 50 ms, running the main looper, at most tries times. */
    static void await(int tries, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < tries && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
