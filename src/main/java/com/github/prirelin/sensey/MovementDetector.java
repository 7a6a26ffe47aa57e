/*
 * Reports accelerometer movement and stillness to a listener. Each event's acceleration magnitude
 * is compared with the previous event's. A change larger than the threshold reports movement and
 * restamps the movement time. Stillness is reported once, after the stationary delay has passed
 * since the last such change.
 */
package com.github.prirelin.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class MovementDetector extends SensorDetector {
    private final MovementListener listener;
    private final float threshold;
    private final long timeBeforeDeclaringStationary;
    private boolean isMoving = false;
    private long lastMovementTime = System.currentTimeMillis();
    /**
     * Starts at standard gravity so a device at rest shows almost no change on its first event.
     */
    private float lastMagnitude = SensorManager.GRAVITY_EARTH;

    public MovementDetector(float threshold, long timeBeforeDeclaringStationary, MovementListener listener) {
        super(Sensor.TYPE_ACCELEROMETER);
        this.listener = listener;
        this.threshold = threshold;
        this.timeBeforeDeclaringStationary = timeBeforeDeclaringStationary;
    }

    public MovementDetector(MovementListener listener) {
        // Defaults are a 0.3 m/s² change and five seconds without one.
        this(0.3f, 5000L, listener);
    }

    @Override
    protected void onSensorEvent(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = magnitude - this.lastMagnitude;
        this.lastMagnitude = magnitude;
        if (Math.abs(delta) > this.threshold) {
            this.lastMovementTime = System.currentTimeMillis();
            this.isMoving = true;
            this.listener.onMovement();
        } else if (System.currentTimeMillis() - this.lastMovementTime > this.timeBeforeDeclaringStationary && this.isMoving) {
            this.isMoving = false;
            this.listener.onStationary();
        }
    }

    public interface MovementListener {
        void onMovement();

        void onStationary();
    }
}
