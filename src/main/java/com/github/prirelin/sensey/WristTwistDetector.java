/*
 * Detects a wrist twist from accelerometer readings. A reading with x below -9.8, y above -3.0 and
 * z below the negated threshold marks a twist and restamps its time. The listener is notified when
 * a later non-matching event arrives more than the gesture time after that.
 */
package com.github.prirelin.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class WristTwistDetector extends SensorDetector {

    private final WristTwistListener wristTwistListener;

    private final float threshold;

    private final long timeForWristTwistGesture;

    private boolean isTwisting = false;

    private long lastTwistTime = System.currentTimeMillis();

    public WristTwistDetector(final float threshold, final long timeForWristTwistGesture,
                              final WristTwistListener wristTwistListener) {
        super(Sensor.TYPE_ACCELEROMETER);
        this.wristTwistListener = wristTwistListener;
        this.threshold = threshold;
        this.timeForWristTwistGesture = timeForWristTwistGesture;
    }

    public WristTwistDetector(final WristTwistListener wristTwistListener) {
        // Defaults require z below -15, with the gesture completing 1000 ms after the last
        // matching reading.
        this(15f, 1000, wristTwistListener);
    }

    @Override
    protected void onSensorEvent(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (x < -9.8f && y > -3.0f && z < -threshold) {
            lastTwistTime = System.currentTimeMillis();
            isTwisting = true;
        } else if (System.currentTimeMillis() - lastTwistTime > timeForWristTwistGesture && isTwisting) {
            isTwisting = false;
            wristTwistListener.onWristTwist();
        }
    }

    public interface WristTwistListener {

        void onWristTwist();
    }

}
