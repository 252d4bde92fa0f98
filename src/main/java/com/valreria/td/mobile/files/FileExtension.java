/*
 * Exposes two native functions to an AIR app through the FRE interface. Each one creates a
 * subdirectory under an app-specific external storage root and returns the subdirectory's full
 * path. getFunctions maps the prefixed names to new instances of the two function classes. Both
 * functions take the relative path as their first argument, and they differ only in which root
 * directory they use.
 */
package com.valreria.td.mobile.files;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileExtension {
    private static final String TAG = "FileExtension";
    private static final String PREFIX = "file_";

    /**
     * A new map is built on each call, and every key carries the "file_" prefix, which the AIR
     * side must use when it calls these functions.
     */
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap;
        functionMap = new HashMap<String, FREFunction>();

        functionMap.put(PREFIX + "createExternalFilesDir", new createExternalFilesDir());
        functionMap.put(PREFIX + "createExternalCacheDir", new createExternalCacheDir());

        return functionMap;
    }

    /**
     * Builds the path under getExternalFilesDir(null), the app's external files root; for example,
     * the argument "maps/a" gives "<root>/maps/a".
     */
    public class createExternalFilesDir implements FREFunction {

        @Override
        public FREObject call(FREContext freContext, FREObject[] freObjects) {
            Activity _activity = freContext.getActivity();
            String path;
            File dir;

            // With no arguments there is no path to create, so the function returns null at once.
            if (freObjects.length == 0) {
                return null;
            }

            try {
                // getAsString throws FRETypeMismatchException when the argument is not a string;
                // the exception is caught below and null is returned.
                path = freObjects[0].getAsString();
                dir = _activity.getExternalFilesDir(null);
                // The full path goes back only when FileUtils.createDirectory reports true.
                // Otherwise, with no external storage, and on any FRE error, the result is null.
                if (dir != null && FileUtils.createDirectory(dir.getPath() + "/" + path)) {
                    return FREObject.newObject(dir.getPath() + "/" + path);
                }
            } catch (FRETypeMismatchException e) {
                e.printStackTrace();
            } catch (FREInvalidObjectException e) {
                e.printStackTrace();
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Follows the same flow as createExternalFilesDir but uses the app's external cache directory
     * as the root.
     */
    public class createExternalCacheDir implements FREFunction {

        @Override
        public FREObject call(FREContext freContext, FREObject[] freObjects) {
            Activity _activity = freContext.getActivity();
            String path;
            File dir;

            if (freObjects.length == 0) {
                return null;
            }

            try {
                path = freObjects[0].getAsString();
                // getExternalCacheDir is null when external storage is unavailable, and the check
                // on the next line then leads to a null result.
                dir = _activity.getExternalCacheDir();
                if (dir != null && FileUtils.createDirectory(dir.getPath() + "/" + path)) {
                    return FREObject.newObject(dir.getPath() + "/" + path);
                }
            } catch (FRETypeMismatchException e) {
                e.printStackTrace();
            } catch (FREInvalidObjectException e) {
                e.printStackTrace();
            } catch (FREWrongThreadException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
