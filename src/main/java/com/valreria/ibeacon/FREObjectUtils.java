/*
 * Static helpers that convert between AIR FREObjects and Android types. They cover primitive
 * getters, flash.geom.Rectangle to and from Rect and RectF, byte arrays into FREByteArray, and
 * Bitmap pixels to and from FREBitmapData. Most helpers catch and print failures and return null,
 * or false for booleans, instead of throwing. Native buffers are read and written between acquire
 * and release.
 */
package com.valreria.ibeacon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FREObjectUtils
{
    private static final String TAG = "FREObjectUtils";
    //////////////////////////////
    // LARGE IMAGE STUFF
    //////////////////////////////
    private final static float[] mBGRToRGBColorTransform = new float[]
            {
                    0, 0, 1, 0, 0,    //r
                    0, 1, 0, 0, 0,    //g
                    1, 0, 0, 0, 0,    //b
                    0, 0, 0, 1, 0    //a
            };
    /**
     * Built from the matrix above, which swaps red and blue and keeps green and alpha: a pixel
     * with r=10, g=20, b=30 becomes r=30, g=20, b=10. Every toBitmap(FREBitmapData) call shares
     * this filter.
     */
    private final static ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(new ColorMatrix(mBGRToRGBColorTransform));
    public static Integer getInt(FREObject o) {
        try {
            return o.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Double getDouble(FREObject o) {
        try {
            return o.getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String getString(FREObject o) {
        try {
            return o.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the other getters it returns false, not null, on failure, so a bad value looks the
     * same as a real false.
     */
    public static Boolean getBoolean(FREObject o) {
        try {
            return o.getAsBool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Passes x, y, width and height: Rect(10, 20, 50, 80) becomes a Rectangle of (10, 20, 40, 60).
     * Returns null if construction fails.
     */
    public static FREObject toFRERect(Rect rect) {
        FREObject result = null;
        try {
            result = new FREObject(
                    "flash.geom.Rectangle",
                    new FREObject[]{
                            FREObject.newObject(rect.left),
                            FREObject.newObject(rect.top),
                            FREObject.newObject(rect.width()),
                            FREObject.newObject(rect.height())
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same as toFRERect, but keeps fractional coordinates.
     */
    public static FREObject toFRERectF(RectF rect) {
        FREObject result = null;
        try {
            result = new FREObject(
                    "flash.geom.Rectangle",
                    new FREObject[]{
                            FREObject.newObject(rect.left),
                            FREObject.newObject(rect.top),
                            FREObject.newObject(rect.width()),
                            FREObject.newObject(rect.height())
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Reads the Rectangle's left, right, top and bottom properties and truncates them to int; any
     * failed read gives null.
     */
    public static Rect toRect(FREObject o) {
        Rect rect = null;
        try {
            int left = o.getProperty("left").getAsInt();
            int right = o.getProperty("right").getAsInt();
            int top = o.getProperty("top").getAsInt();
            int bottom = o.getProperty("bottom").getAsInt();
            rect = new Rect(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }
    /**
     * Reads the same four properties as doubles and narrows them to float.
     */
    public static RectF toRectF(FREObject o) {
        RectF rect = null;
        try {
            float left = (float) o.getProperty("left").getAsDouble();
            float right = (float) o.getProperty("right").getAsDouble();
            float top = (float) o.getProperty("top").getAsDouble();
            float bottom = (float) o.getProperty("bottom").getAsDouble();
            rect = new RectF(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }
    public static FREByteArray toFREByteArray(Bitmap bitmap) {
        return toFREByteArray(toBytes(bitmap));
    }
    /**
     * Sets the length first so the runtime sizes the array, then copies under acquire. A null data
     * throws at data.length before the array is created, so the caller gets null.
     */
    public static FREByteArray toFREByteArray(byte[] data) {
        FREByteArray byteArray = null;
        try {
            int length = data.length;
            byteArray = FREByteArray.newByteArray();
            byteArray.setProperty("length", FREObject.newObject(length));
            byteArray.acquire();
            ByteBuffer buffer = byteArray.getBytes();
            if (data != null) {
                buffer.put(data, 0, length);
            }
            byteArray.release();
        } catch (Exception e) {
            Log.e(TAG, "testFunction Exception" + e.getMessage());
        }
        return byteArray;
    }
    /**
     * Resizes only when the length differs. The copy starts at position 0, so the array ends up
     * exactly data's length.
     */
    public static void setFREByteArray(FREByteArray byteArray, byte[] data) {
        try {
            int length = data.length;
            FREObject fre_length = byteArray.getProperty("length");
            int l = fre_length.getAsInt();
            if (l != length) {
                byteArray.setProperty("length", FREObject.newObject(length));
            }
            byteArray.acquire();
            ByteBuffer buffer = byteArray.getBytes();
            if (data != null) {
                buffer.put(data, 0, length);
            }
            byteArray.release();
        } catch (Exception e) {
            Log.e(TAG, "testFunction Exception" + e.getMessage());
        }
    }
    /**
     * Sized for 4 bytes per pixel to match ARGB_8888 (100x50 gives 20000 bytes); the bytes keep
     * the bitmap's own in-memory channel order.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        int byteCount = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
    /**
     * Unlike toBytes, reads packed ARGB ints and writes each one big-endian, so 0xFF102030 becomes
     * the bytes FF 10 20 30 (A, R, G, B).
     */
    public static byte[] getPixels(Bitmap bmp)
    {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];

        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        return integersToBytes(pixels);
    }
    /**
     * Produces 4 bytes per value, so 3 ints give 12 bytes.
     */
    public static byte[] integersToBytes(int[] values)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        for(int i=0; i < values.length; ++i)
        {
            try {
                dos.writeInt(values[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return baos.toByteArray();
    }
    /**
     * Copies the bytes in, rewinds, and marks the whole bitmap changed so the runtime redraws it.
     * bytes must fit in the bitmap's buffer, or put throws an exception this method does not
     * catch.
     */
    public static void setFREBitmapData(FREBitmapData data, byte[] bytes) {
        try {
            data.acquire();
            ByteBuffer buffer = data.getBits();
            buffer.put(bytes, 0, bytes.length);
            buffer.rewind();
            data.invalidateRect(0, 0, data.getWidth(), data.getHeight());
            data.release();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
    }
    /**
     * Treats bytes as ARGB_8888 pixels, so they need at least width*height*4 bytes. On API 26 and
     * later the bitmap is created with hasAlpha set.
     */
    public static Bitmap toBitmap(byte[] bytes, int width, int height) {
        Bitmap bitmap = null;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bitmap = Bitmap.createBitmap(width, height, conf, true);
        } else {
            bitmap = Bitmap.createBitmap(width, height, conf);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }
    /**
     * Copies the raw bits into a new bitmap, then draws that bitmap onto itself through the swap
     * filter. The result has red and blue exchanged relative to the bits. Any failure returns
     * null.
     */
    public static Bitmap toBitmap(FREBitmapData data) {
        try {
            Paint paint = new Paint();
            paint.setColorFilter(mColorFilter);
            // The swapped pixels replace the old ones rather than blend over them.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            data.acquire();
            Bitmap bitmap = Bitmap.createBitmap(
                    data.getWidth(),
                    data.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            bitmap.copyPixelsFromBuffer(data.getBits());
            // Released straight after the copy; the drawing that follows works only on the Java
            // bitmap.
            data.release();
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(bitmap, 0, 0, paint);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //////////////////////////////
    // LARGE IMAGE STUFF (END)
    //////////////////////////////
}
