// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: an exception the extensions catch by name.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
