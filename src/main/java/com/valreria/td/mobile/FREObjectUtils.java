/*
 * Converts values between Android types and the AIR native-extension runtime. It reads primitives
 * from FREObject arguments and maps Rect/RectF to and from flash.geom.Rectangle. It also moves raw
 * pixel bytes between Bitmap, plain byte arrays, and runtime ByteArray or BitmapData objects.
 * Runtime-side buffers are only touched between acquire and release. Many methods catch exceptions
 * and return null, false or nothing instead of throwing, so callers must check results.
 */
package com.valreria.td.mobile;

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

@SuppressWarnings("unused")
public class FREObjectUtils {

    private static final String TAG = "FREObjectUtils";

    /**
     * The 4x5 color matrix swaps the first and third channels and keeps green and alpha unchanged.
     * For example, red 10 and blue 200 come out as red 200 and blue 10.
     */
    private static final float[] mBGRToRGBColorTransform = {
            0, 0, 1, 0, 0,
            0, 1, 0, 0, 0,
            1, 0, 0, 0, 0,
            0, 0, 0, 1, 0
    };

    /**
     * Built once and shared by every toBitmap(FREBitmapData) call.
     */
    private static final ColorMatrixColorFilter mColorFilter =
            new ColorMatrixColorFilter(new ColorMatrix(mBGRToRGBColorTransform));

    /**
     * Returns null when the runtime conversion fails, for example on a wrong type, so unboxing the
     * result directly can throw.
     */
    public static Integer getInt(FREObject freObject) {
        try {
            return freObject.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Double getDouble(FREObject freObject) {
        try {
            return freObject.getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(FREObject freObject) {
        try {
            return freObject.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other getters, a failure yields false rather than null, so a failed read cannot
     * be told apart from a real false.
     */
    public static Boolean getBoolean(FREObject freObject) {
        try {
            return freObject.getAsBool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rectangle takes x, y, width and height. For example, Rect(10, 20, 50, 80) becomes
     * Rectangle(10, 20, 40, 60). The result is null if construction fails.
     */
    public static FREObject toFRERect(Rect rect) {
        FREObject freObject = null;

        try {
            freObject = new FREObject("flash.geom.Rectangle", new FREObject[]{
                    FREObject.newObject(rect.left),
                    FREObject.newObject(rect.top),
                    FREObject.newObject(rect.width()),
                    FREObject.newObject(rect.height())
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freObject;
    }

    public static FREObject toFRERectF(RectF rectF) {
        FREObject freObject = null;

        try {
            freObject = new FREObject("flash.geom.Rectangle", new FREObject[]{
                    FREObject.newObject(rectF.left),
                    FREObject.newObject(rectF.top),
                    FREObject.newObject(rectF.width()),
                    FREObject.newObject(rectF.height())
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freObject;
    }

    /**
     * Reads Rectangle's derived right and bottom edges, so it inverts toFRERect. Rectangle(10, 20,
     * 40, 60) gives back Rect(10, 20, 50, 80). Any failed property read makes the whole result
     * null.
     */
    public static Rect toRect(FREObject freObject) {
        Rect rect = null;
        try {
            int left = freObject.getProperty("left").getAsInt();
            int right = freObject.getProperty("right").getAsInt();
            int top = freObject.getProperty("top").getAsInt();
            int bottom = freObject.getProperty("bottom").getAsInt();
            rect = new Rect(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * Same as toRect but keeps fractions by reading Numbers as double and narrowing them to float.
     */
    public static RectF toRectF(FREObject freObject) {
        RectF rect = null;
        try {
            float left = (float) freObject.getProperty("left").getAsDouble();
            float right = (float) freObject.getProperty("right").getAsDouble();
            float top = (float) freObject.getProperty("top").getAsDouble();
            float bottom = (float) freObject.getProperty("bottom").getAsDouble();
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
     * Overwrites the contents of an existing runtime ByteArray with data, resizing it first when
     * the lengths differ. Errors are logged and swallowed, which can leave the array resized but
     * unfilled.
     */
    public static void setFREByteArray(FREByteArray byteArray, byte[] data) {
        try {
            int length = data.length;

            FREObject lengthObject = byteArray.getProperty("length");
            int byteArrayLength = lengthObject.getAsInt();

            // The length is set before acquire so the buffer later returned by getBytes already
            // spans the new size.
            if (byteArrayLength != length) {
                lengthObject = FREObject.newObject(length);
                byteArray.setProperty("length", lengthObject);
            }

            // getBytes is only valid between acquire and release. Release must follow so the
            // runtime can use the array again.
            byteArray.acquire();

            ByteBuffer bytes = byteArray.getBytes();

            if (data != null) {
                bytes.put(data, 0, length);
            }

            byteArray.release();

        } catch (Exception e) {
            Log.e(TAG, "testFunction Exception" + e.getMessage());
        }
    }

    /**
     * Same fill as setFREByteArray, but into a new ByteArray. It returns null only if creation
     * itself fails; later failures return a partly filled array.
     */
    public static FREByteArray toFREByteArray(byte[] data) {
        FREByteArray byteArray = null;
        try {
            int length = data.length;

            byteArray = FREByteArray.newByteArray();

            FREObject lengthObject = FREObject.newObject(length);
            byteArray.setProperty("length", lengthObject);

            byteArray.acquire();

            ByteBuffer bytes = byteArray.getBytes();

            if (data != null) {
                bytes.put(data, 0, length);
            }

            byteArray.release();


        } catch (Exception e) {
            Log.e(TAG, "testFunction Exception" + e.getMessage());
        }

        return byteArray;
    }


    /**
     * Copies the bitmap's pixel memory as is, assuming 4 bytes per pixel. Channel order therefore
     * follows the bitmap's config rather than a fixed ARGB layout.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Unlike toBytes, this goes through packed ARGB ints. Each pixel becomes 4 bytes in A, R, G, B
     * order.
     */
    public static byte[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return integersToBytes(pixels);
    }

    /**
     * DataOutputStream writes each int big-endian. For example, 0xFF102030 becomes FF 10 20 30,
     * giving 4 bytes per value. A write that fails is logged and skipped.
     */
    public static byte[] integersToBytes(int[] values) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        for (int i = 0; i < values.length; ++i) {

            try {
                dos.writeInt(values[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return baos.toByteArray();
    }

    /**
     * Copies data into the start of the bitmap's pixel buffer. data must not be longer than that
     * buffer. Only the runtime's invalid-object and wrong-thread errors are caught here.
     */
    public static void setFREBitmapData(FREBitmapData bitmapData, byte[] data) {
        try {
            bitmapData.acquire();

            ByteBuffer bits = bitmapData.getBits();
            bits.put(data, 0, data.length);
            // Rewinding resets the shared buffer's position after put has advanced it.
            bits.rewind();

            // Marks the whole bitmap as changed so the runtime shows the new pixels.
            bitmapData.invalidateRect(0, 0, bitmapData.getWidth(), bitmapData.getHeight());

            bitmapData.release();

        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
    }

    /**
     * data must hold at least width*height*4 bytes in ARGB_8888 memory order. Pixels are copied
     * from the start of the wrapped array.
     */
    public static Bitmap toBitmap(byte[] data, int width, int height) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp;

        // From API level 26, the extra argument creates the bitmap with an alpha channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bmp = Bitmap.createBitmap(width, height, conf, true); // this creates a MUTABLE bitmap
        } else {
            bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
        }
        ByteBuffer buffer = ByteBuffer.wrap(data); // Wrap the data with a ByteBuffer (no copy)
        bmp.copyPixelsFromBuffer(buffer); // Copy from the byte array to the bitmap

        return bmp;
    }

    /**
     * Copies a runtime BitmapData into a new Android bitmap, then fixes its channel order. It
     * returns null on any failure.
     */
    public static Bitmap toBitmap(FREBitmapData data) {
        try {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setColorFilter(mColorFilter);
            // The swapped pixels replace the old ones rather than blend over them.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            data.acquire();

            // The bitmap is created at the runtime object's size so copyPixelsFromBuffer fills it
            // exactly from getBits.
            Bitmap bitmap = Bitmap.createBitmap(data.getWidth(), data.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(data.getBits());

            data.release();

            // Redraw the bitmap onto itself to swap the BGR channels to RGB
            Canvas canvas = new Canvas(bitmap);
            // Drawing the bitmap onto its own canvas with the swap filter rewrites every pixel in
            // place. The red and blue channels end up exchanged.
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);


            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
