package com.android.app.content.avds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake-to-open for the ad on screen: while started and not paused it listens to the
 * accelerometer and runs the ad's shake action once a shake passes the threshold. The splash page
 * pauses it with itself and destroys it when its ad is done.
 */
public class AdShakeManager implements SensorEventListener {
    private static volatile AdShakeManager instance;

    /** Acceleration beyond gravity (m/s²) a shake must pass; the least amplitude the ad templates use. */
    private static final float SHAKE_THRESHOLD = 12f;

    private final SensorManager sensorManager;
    private Runnable onShake;
    private boolean listening;

    private AdShakeManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static AdShakeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdShakeManager.class) {
                if (instance == null) {
                    instance = new AdShakeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** Starts listening; onShake runs on the first shake, then listening stops. */
    public synchronized void start(Runnable onShake) {
        this.onShake = onShake;
        resume();
    }

    public synchronized void pause() {
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listening = false;
    }

    public synchronized void resume() {
        if (onShake == null || listening || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public synchronized void destroy() {
        pause();
        onShake = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (force < SHAKE_THRESHOLD) {
            return;
        }
        Runnable action;
        synchronized (this) {
            action = onShake;
            destroy();
        }
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
