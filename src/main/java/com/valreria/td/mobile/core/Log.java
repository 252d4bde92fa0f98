/*
 * Appends timestamped text to a log file that changes each day, stored on the device. makeRootPath
 * must run first to set the shared rootPath. Until it does, getFile returns null and write does
 * nothing. Each log call opens the day's file in append mode, writes a header line with the time
 * and the process id, writes the text, and closes the file.
 */
package com.valreria.td.mobile.core;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    private static String rootPath;
    /**
     * getFile formats the current date on every call, so a new calendar day starts a new file.
     */
    private static DateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static DateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());

    public static void makeRootPath(Context context) {
        File dir;
        dir = context.getExternalFilesDir("logs");
        // getExternalFilesDir returns null when external storage is unavailable, so the code falls
        // back to a private directory in internal storage.
        if(dir == null) {
            dir = context.getDir("logs", Context.MODE_PRIVATE);
        }
        rootPath = dir.getPath();
        // A trailing slash is guaranteed here so that getFile can append the file name directly.
        if(rootPath.charAt(rootPath.length() - 1) != '/') {
            rootPath += "/";
        }
    }

    private static String getFile(String wrapper) {
        if(rootPath != null) {
            return rootPath + wrapper + "-" + dateFmt.format(new Date()) + ".log";
        }
        return null;
    }

    private static void write(String file, String str) {
        if (file == null || file.length() <= 0) {
            return;
        }

        try {
            File f = new File(file);
            if(!f.exists()) {
                f.createNewFile();
            }

            // The true argument opens the file in append mode, which keeps earlier entries in the
            // day's file.
            FileWriter fw = new FileWriter(f, true);
            BufferedWriter bw = new BufferedWriter(fw);

            try {
                int pid = android.os.Process.myPid();
                bw.write(timeFmt.format(new Date()) + " (" + pid + ")\r\n");
                bw.write(str);
                bw.write("\r\n");
            } finally {
                // Closing the BufferedWriter flushes it and also closes the FileWriter beneath it.
                bw.close();
            }

        } catch(IOException e) {
            // I/O failures are printed and swallowed, so logging never throws to the caller.
            e.printStackTrace();
        }
    }

    public static void log(Object v) {
        // A null value is logged as the text "null", and every entry goes to the file with the
        // "wrapper" prefix.
        write(Log.getFile("wrapper"), v != null ? v.toString() : "null");
    }
}
