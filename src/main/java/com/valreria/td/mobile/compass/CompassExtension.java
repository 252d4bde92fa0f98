/*
 * Lets script code start and stop orientation-sensor updates through the "compass_start" and
 * "compass_stop" functions. Neither function uses the outer instance it was created from. Both
 * cast the calling context to TDExtensionContext and work on that context's compassExtension, so a
 * different context type fails with ClassCastException. The sensor and the active listener are
 * stored there, which lets stop unregister the exact listener that start registered. Readings are
 * delivered by CompassListener, which receives the calling context.
 */
package com.valreria.td.mobile.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.valreria.td.mobile.TDExtensionContext;

import java.util.HashMap;
import java.util.Map;

public class CompassExtension {

    private static final String TAG = "CompassExtension";

    private static final String PREFIX = "compass_";
    public static final String COMPASS_VALUE = PREFIX + "value";

    /**
     * Set on each start to the device's default orientation sensor, which may be null if the
     * device has none.
     */
    private Sensor orientation;
    /**
     * Listener currently registered with SensorManager. Stop unregisters it but leaves it stored.
     */
    private CompassListener orientationListener;

    public CompassExtension() {

    }


    public void setOrientation(Sensor value) {
        this.orientation = value;
    }


    public Sensor getOrientation() {
        return this.orientation;
    }


    public void setOrientationListener(CompassListener value) {
        this.orientationListener = value;
    }


    public CompassListener getOrientationListener() {
        return this.orientationListener;
    }

    /**
     * Returns a new map on each call, with names carrying the "compass_" prefix so they do not
     * clash with other modules.
     */
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(PREFIX + "start", new startFun());
        functionMap.put(PREFIX + "stop", new stopFun());
        return functionMap;
    }

    /**
     * Does nothing if start was never called. Calling stop again only repeats the unregister.
     */
    public class stopFun implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            TDExtensionContext tdExtensionContext = (TDExtensionContext) context;
            Activity activity = tdExtensionContext.getActivity();

            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            CompassListener orientationListener = tdExtensionContext.compassExtension.getOrientationListener();

            if (orientationListener != null)
                sensorManager.unregisterListener(orientationListener);

            return null;
        }
    }

    /**
     * Each call unregisters the stored listener, then creates, registers and stores a new one,
     * which stopFun can later unregister.
     */
    public class startFun implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            TDExtensionContext tdExtensionContext = (TDExtensionContext) context;
            Activity activity = tdExtensionContext.getActivity();

            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            tdExtensionContext.compassExtension.setOrientation(orientation);
            // The previous listener is removed first so repeated starts do not leave several
            // listeners sending updates.
            if (tdExtensionContext.compassExtension.getOrientationListener() != null)
                sensorManager.unregisterListener(tdExtensionContext.compassExtension.getOrientationListener());
            CompassListener listener = new CompassListener();
            listener.setFREContext(context);
            tdExtensionContext.compassExtension.setOrientationListener(listener);

            // SENSOR_DELAY_NORMAL sets the update rate. The listener stays registered until
            // compass_stop or a later compass_start removes it.
            sensorManager.registerListener(listener, orientation, SensorManager.SENSOR_DELAY_NORMAL);

            return null;
        }
    }

}
