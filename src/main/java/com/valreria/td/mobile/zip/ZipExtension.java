/*
 * Exposes "zip_zip" and "zip_unzip" to the AIR app, forwarding each call to ZipUtil and returning
 * a Boolean FREObject. Each call prepares a false result first, so a failure after the argument
 * check still returns false. Only an empty argument list returns null. unzip reads from the app's
 * bundled assets when the source starts with "app:/", and from a file path otherwise.
 */
package com.valreria.td.mobile.zip;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ZipExtension {
    private static final String TAG = "ZipExtension";
    private static final String PREFIX = "zip_";

    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap;
        functionMap = new HashMap<String, FREFunction>();

        functionMap.put(PREFIX + "zip", new zip());
        functionMap.put(PREFIX + "unzip", new unzip());

        return functionMap;
    }

    public class zip implements FREFunction {

        @Override
        public FREObject call(FREContext freContext, FREObject[] freObjects) {
            FREObject result = null;
            Boolean success;
            String src, dest;
            Boolean includeRoot;

            try {
                // This default is what comes back when reading the arguments or zipping throws.
                result = FREObject.newObject(false);
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }

            if(freObjects.length == 0) {
                return null;
            }

            try {
                // The arguments are the source directory, the destination archive path, and
                // whether to nest entries under the source directory's name; passing fewer than
                // three throws, and the result stays false.
                src = freObjects[0].getAsString();
                dest = freObjects[1].getAsString();
                includeRoot = freObjects[2].getAsBool();

                success = ZipUtil.zip(new File(src), new File(dest), includeRoot);
                result = FREObject.newObject(success);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public class unzip implements FREFunction {

        @Override
        public FREObject call(FREContext freContext, FREObject[] freObjects) {
            // The activity is needed only to reach the app's asset manager for "app:/" sources.
            Activity activity = freContext.getActivity();
            FREObject result = null;
            Boolean success = false;
            String src, dest;

            try {
                result = FREObject.newObject(false);
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }

            if(freObjects.length == 0) {
                return null;
            }

            try {
                src = freObjects[0].getAsString();
                // A missing second argument throws here, and the result stays false.
                dest = freObjects[1].getAsString();

                File _dest = new File(dest);
                File _src;

                // indexOf returning 0 means the source starts with "app:/", and the five-character
                // prefix is dropped; for example, "app:/data/pack.zip" opens the asset
                // "data/pack.zip".
                if(src.indexOf("app:/") == 0) {
                    InputStream input;
                    String path = src.substring(5);
                    // open throws IOException when the asset is missing, which is caught below and
                    // leaves the result false.
                    input = activity.getAssets().open(path);
                    success = ZipUtil.unzip(input, _dest);
                } else {
                    _src = new File(src);
                    success = ZipUtil.unzip(_src, _dest);
                }

                // ZipUtil reports its own failures as false, so this line replaces the default
                // with the real outcome.
                result = FREObject.newObject(success);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
