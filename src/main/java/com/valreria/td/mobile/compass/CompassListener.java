package com.valreria.td.mobile.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.adobe.fre.FREContext;

/**
 * Sends each heading of the orientation sensor (its first value, in degrees) to AIR as a
 * CompassExtension.COMPASS_VALUE status event whose level is the value as text.
 */
public class CompassListener implements SensorEventListener {

    private FREContext freContext;

    public void setFREContext(FREContext freContext) {
        this.freContext = freContext;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (freContext != null)
            freContext.dispatchStatusEventAsync(CompassExtension.COMPASS_VALUE, String.valueOf(event.values[0]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
