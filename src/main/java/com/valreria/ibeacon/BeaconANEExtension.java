/*
 * Extension entry point that keeps one BeaconANEContext in AIR: createContext makes one only when
 * none is held and returns the shared one otherwise, and dispose clears it so the next call
 * creates a fresh context.
 */
package com.valreria.ibeacon;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BeaconANEExtension implements FREExtension {

    public BeaconANEExtension() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String id) {
        if (AIR.getFREContext() == null) {
            AIR.setFREContext(new BeaconANEContext());
        }
        return AIR.getFREContext();
    }

    @Override
    public void dispose() {
        AIR.setFREContext(null);
    }
}
