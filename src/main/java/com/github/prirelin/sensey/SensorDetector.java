package com.github.prirelin.sensey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Base of the detectors: the sensor type a detector listens to, and the listener that is
 * registered with the SensorManager for it and hands every event to onSensorEvent.
 */
public abstract class SensorDetector implements SensorEventListener {
    private final int sensorType;

    protected SensorDetector(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getSensorType() {
        return sensorType;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        onSensorEvent(sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected abstract void onSensorEvent(SensorEvent sensorEvent);
}
