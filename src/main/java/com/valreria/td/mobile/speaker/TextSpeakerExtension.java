/*
 * Registers "spk_speak", which passes the string in its first argument to the shared TextSpeaker
 * and returns the id string that speak produces.
 */
package com.valreria.td.mobile.speaker;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class TextSpeakerExtension {
    private static final String TAG = "TextSpeaker";
    /**
     * TextSpeaker also uses this prefix to build its event name, "spk_post".
     */
    public static final String PREFIX = "spk_";

    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap;
        functionMap = new HashMap<String, FREFunction>();

        functionMap.put(PREFIX + "speak", new SpeakFunc());

        return functionMap;
    }

    public class SpeakFunc implements FREFunction {

        @Override
        public FREObject call(FREContext freContext, FREObject[] freObjects) {
            FREObject ret = null;
            try {
                String text = freObjects[0].getAsString();
                ret = FREObject.newObject(TextSpeaker.getCurrent().speak(text));
            } catch(Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
