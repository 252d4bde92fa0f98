// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves. The host (AIR, here the
// README's example or a test) attaches its activity and a receiver for the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener listener;

    public void attach(Activity activity, StatusEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (listener != null)
            listener.onStatusEvent(code, level);
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
