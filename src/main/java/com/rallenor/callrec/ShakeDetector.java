/*
 * Turns accelerometer readings into shake and face-down flip events. Each reading is marked as
 * above threshold when its total acceleration exceeds the threshold and as flipped when z is below
 * -9, then added to a window holding about the last 500 ms of samples. Once the window spans at
 * least 250 ms, roughly three quarters of samples above threshold reports a shake, and otherwise
 * every sample being flipped reports a flip; the window is emptied after either. Sample nodes are
 * reused through a small pool so readings at the fastest rate avoid constant allocation.
 */
package com.rallenor.callrec;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private final ShakeListener listener;
    private final SampleWindow detector = new SampleWindow();
    /**
     * Compared with the full magnitude including gravity, so a device at rest reads about 9.8 and
     * stays below the default 13.
     */
    private int shakeThreshold = 13;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    public interface ShakeListener {

        void onShake();

        void onFlip();
    }

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    public void setThreshold(int threshold) {
        shakeThreshold = threshold;
    }

    /**
     * Calling start again while running returns true without registering twice. Returns false,
     * leaving nothing registered, when there is no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        if (accelerometer != null) {
            // already started
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }

    /**
     * Calling stop when not started does nothing.
     */
    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean aboveThreshold = exceedsThreshold(event);
        // SensorEvent timestamps are in nanoseconds, which is the unit every window limit below
        // uses.
        detector.add(event.timestamp, aboveThreshold, isFlipped(event));
        // Shake is checked first, so a window meeting both conditions reports only a shake.
        if (detector.isShakeDetected()) {
            detector.clear();
            listener.onShake();
        } else if (detector.isFlipDetected()) {
            detector.clear();
            listener.onFlip();
        }
    }

    private boolean isFlipped(SensorEvent event) {
        // z points out of the screen, so a reading near -9.8 means gravity pulls through the back
        // of the screen, i.e. the device lies face down.
        float z = event.values[2];
        return z < -9;
    }

    private boolean exceedsThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0, 0, 9.8) gives 9.8, not above 13; (10, 5, 9.8) gives about 14.9, above 13.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        return acceleration > shakeThreshold;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    static class Sample {
        long timestamp;
        boolean aboveThreshold;
        boolean flipped;
        Sample next;
    }

    /** Pool for recycling {@link Sample} instances. */
    static class NodePool {
        private Sample head;

        /**
         * Pops a node from the free list, allocating a new one only when the list is empty.
         */
        Sample obtain() {
            Sample node = head;
            if (node == null) {
                return new Sample();
            }
            head = node.next;
            return node;
        }

        /**
         * Pushes the node onto the free list; the caller must stop using it, since obtain hands it
         * out again.
         */
        void recycle(Sample node) {
            node.next = head;
            head = node;
        }
    }

    /** Maintains a list of samples comprising a window of time. */
    static class SampleWindow {
        private final NodePool pool = new NodePool();
        private Sample newest;
        private Sample oldest;
        private int size;
        private int aboveCount;
        private int flippedCount;

        /** Adds a sample to the window, trimming samples before {@code latest - 500ms}. */
        void add(long timestamp, boolean aboveThreshold, boolean flipped) {
            // 500,000,000 ns is 500 ms.
            trimBefore(timestamp - 500_000_000); // 500ms window

            Sample s = pool.obtain();
            s.timestamp = timestamp;
            s.aboveThreshold = aboveThreshold;
            s.flipped = flipped;
            // Recycled nodes keep a stale next link, so it is cleared before the node becomes the
            // newest.
            s.next = null;

            if (newest != null) newest.next = s;
            newest = s;
            if (oldest == null) oldest = s;

            size++;
            if (aboveThreshold) aboveCount++;
            if (flipped) flippedCount++;
        }

        void clear() {
            while (oldest != null) {
                Sample next = oldest.next;
                pool.recycle(oldest);
                oldest = next;
            }
            newest = null; size = 0; aboveCount = 0; flippedCount = 0;
        }

        void trimBefore(long oldestToKeep) {
            // Remove samples before the timestamp threshold while the window holds at least 4.
            while (size >= 4 && oldest != null && (oldestToKeep - oldest.timestamp) > 0) {
                Sample next = oldest;
                if (next.aboveThreshold) aboveCount--;
                if (next.flipped) flippedCount--;
                size--;

                oldest = next.next;
                if (oldest == null) { newest = null; }
                pool.recycle(next);
            }
        }

        boolean isShakeDetected() {
            // Require the window to span at least 250ms.
            if (newest == null || oldest == null || (newest.timestamp - oldest.timestamp) < 250_000_000) {
                return false;
            }
            // Require at least 75% of samples to exceed the threshold to be considered a shake.
            return aboveCount >= (size >> 1) + (size >> 2);
        }

        boolean isFlipDetected() {
            if (newest == null || oldest == null ||
                    (newest.timestamp - oldest.timestamp) < 250_000_000) {
                return false;
            }
            // Met only when every sample in the window is flipped.
            return flippedCount >= size;
        }
    }
}
