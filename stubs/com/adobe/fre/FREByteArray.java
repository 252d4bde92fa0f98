// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: a flash.utils.ByteArray
// whose bytes are reachable while acquired and whose "length" property resizes it.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {
    private byte[] data = new byte[0];
    private ByteBuffer acquired;

    private FREByteArray() {
        super("flash.utils.ByteArray", new FREObject[0]);
    }

    public static FREByteArray newByteArray() throws FREWrongThreadException {
        return new FREByteArray();
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = ByteBuffer.wrap(data);
    }

    public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
        if (acquired == null)
            throw new FREInvalidObjectException("ByteArray not acquired");
        return acquired;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = null;
    }

    @Override
    public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        // Only length is modelled: other ByteArray properties such as position give null here
        // unless set, whereas AIR reads them from the real ByteArray.
        return "length".equals(name) ? newObject(data.length) : super.getProperty(name);
    }

    @Override
    public void setProperty(String name, FREObject propertyValue) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if ("length".equals(name))
            data = Arrays.copyOf(data, propertyValue.getAsInt());
        else
            super.setProperty(name, propertyValue);
    }
}
