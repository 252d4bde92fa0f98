// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: an exception the extensions catch by name.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
