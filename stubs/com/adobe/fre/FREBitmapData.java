// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: a flash.display.BitmapData
// whose 32-bit pixels are held in a buffer reachable while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;
    private final ByteBuffer bits;
    private boolean acquired;

    public FREBitmapData(int width, int height) {
        super("flash.display.BitmapData", new FREObject[0]);
        this.width = width;
        this.height = height;
        this.bits = ByteBuffer.allocate(width * height * 4);
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
        bits.rewind();
    }

    public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return bits;
    }

    public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return width;
    }

    public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return height;
    }

    /**
     * Only checks that the bitmap is acquired and ignores the rectangle; in AIR this call marks
     * that area of the BitmapData to be redrawn.
     */
    public void invalidateRect(int x, int y, int width, int height) throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }

    private void checkAcquired() throws FREInvalidObjectException {
        if (!acquired)
            throw new FREInvalidObjectException("BitmapData not acquired");
    }
}
