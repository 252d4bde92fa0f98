/*
 * Holds one process-wide FREContext and routes messages through it. Events go to ActionScript as
 * status events. Traces always go to the Android log and, unless noSend is true, are also
 * dispatched as TRACE events. While no context is set, dispatches are dropped without error.
 */
package com.valreria.ibeacon;

import android.util.Log;

import com.adobe.fre.FREContext;

public class AIR {
    private static final String TAG = "Beacon";
    private static FREContext mfreContext = null;
    public static FREContext getFREContext() {
        return mfreContext;
    }

    public static void setFREContext(FREContext freContext) {
        mfreContext = freContext;
    }
    /**
     * Sends the event with an empty message.
     */
    public static void dispatchEvent(String eventName) {
        AIR.dispatchEvent(eventName, "");
    }
    public static void dispatchEvent(String eventName, String message) {
        if (mfreContext != null) {
            mfreContext.dispatchStatusEventAsync(eventName, message);
        }
    }
    public static void trace(String value) {
        AIR.trace("", value);
    }
    public static void trace(String label, String value) {
        AIR.trace(label, value, false);
    }
    public static void trace(String label, String value, boolean noSend) {
        Log.i(TAG, String.format("[%s] %s", label, value));
        if (!noSend && mfreContext != null) {
            // A dispatch failure is caught and logged here rather than passed to the code that
            // called trace.
            try {
                mfreContext.dispatchStatusEventAsync("TRACE",
                        String.format("[%s] %s", label, value));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

}
