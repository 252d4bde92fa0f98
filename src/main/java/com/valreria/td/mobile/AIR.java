/*
 * Keeps one shared static runtime context and routes diagnostics and events through it. Every
 * trace goes to logcat under one tag. Unless the trace is silent, it is also sent to the runtime
 * as a "TRACE" status event. Events are sent only while a context is set.
 */
package com.valreria.td.mobile;

import android.util.Log;

import com.adobe.fre.FREContext;

public class AIR {
    private static final String TAG = "ThermalKit";
    private static FREContext mfreContext;

    public static FREContext getFREContext() {
        return mfreContext;
    }

    public static void setFREContext(FREContext freContext) {
        mfreContext = freContext;
    }

    public static void trace(String value) {
        AIR.trace("", value);
    }

    public static void trace(String to, String value) {
        AIR.trace(to, value, false);
    }

    /**
     * Both outputs use the same "[to] message" text. A failed dispatch is only logged, so tracing
     * never throws back to the caller.
     */
    public static void trace(String to, String value, boolean isSilent) {
        Log.i(TAG, String.format("[%s] %s", to, value));

        if (!isSilent && mfreContext != null) {
            try {
                mfreContext.dispatchStatusEventAsync("TRACE", String.format("[%s] %s", to, value));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public static void dispatchEvent(String event) {
        dispatchEvent(event, "");
    }

    /**
     * Without a context the event is dropped silently. This happens before createContext runs or
     * after dispose clears it.
     */
    public static void dispatchEvent(String event, String data) {
        if (mfreContext != null)
            mfreContext.dispatchStatusEventAsync(event, data);
    }

}
