/*
 * Entry point the runtime uses to obtain the extension context. It hands out a single shared
 * context whatever type string is asked for, and clears it on dispose.
 */
package com.valreria.td.mobile;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TDExtension implements FREExtension {

    private static String TAG = "TDExtension";

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String s) {
        if (AIR.getFREContext() == null)
            AIR.setFREContext(new TDExtensionContext());
        return AIR.getFREContext();
    }

    @Override
    public void dispose() {
        AIR.setFREContext(null);
    }
}
