/*
 * Runtime context that owns one instance of each feature module, created together in the
 * constructor. It exposes their function tables as one merged map. Modules reach their own state
 * through this context, so callers cast the context passed to a function back to this type.
 */
package com.valreria.td.mobile;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.valreria.td.mobile.compass.CompassExtension;
import com.valreria.td.mobile.files.FileExtension;
import com.valreria.td.mobile.speaker.TextSpeakerExtension;
import com.valreria.td.mobile.zip.ZipExtension;

import java.util.HashMap;
import java.util.Map;

public class TDExtensionContext extends FREContext {

    public FileExtension fileExtension;
    public CompassExtension compassExtension;
    public ZipExtension zipExtension;
    public TextSpeakerExtension textSpeakerExtension;

    public TDExtensionContext() {
        fileExtension = new FileExtension();
        compassExtension = new CompassExtension();
        zipExtension = new ZipExtension();
        textSpeakerExtension = new TextSpeakerExtension();
    }

    @Override
    public void dispose() {
        // Clearing the shared reference makes the next createContext build a fresh context instead
        // of reusing this disposed one.
        AIR.setFREContext(null);
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Maps are merged in a fixed order, so if two modules use the same name, the one merged
        // later wins.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.putAll(compassExtension.getFunctions());
        functions.putAll(fileExtension.getFunctions());
        functions.putAll(zipExtension.getFunctions());
        functions.putAll(textSpeakerExtension.getFunctions());
        return functions;
    }
}
