/*
 * Packs a directory tree into a zip file and extracts zip data from a file or stream into a
 * directory, reporting the outcome as a Boolean instead of throwing. zip walks the tree with
 * getDirFiles and writes one entry per directory and per file, named by its path relative to the
 * source directory. Both unzip overloads end in the stream version, which checks each entry's
 * canonical path against the destination before writing anything. Errors are logged or printed and
 * become false.
 */
package com.valreria.td.mobile.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";
    /**
     * This 8 KB buffer size is used for every copy loop in both zip and unzip.
     */
    private static int BUFFER_SIZE = 8 * 1024;

    /**
     * Lists the tree depth-first, placing each directory before its contents so that its entry
     * comes before its files in the archive; the root itself is left out. Entries that are neither
     * a directory nor a file are skipped.
     */
    private static List<File> getDirFiles(File sourceDir) {
        List<File> result = new ArrayList<File>();

        File[] files = sourceDir.listFiles();

        for(File f : files) {
            if(f.isDirectory()) {
                result.add(f);
                result.addAll(getDirFiles(f));
            } else if(f.isFile()){
                result.add(f);
            }
        }

        return result;
    }

    /*
     * 将一个目录压缩成zip文件
     */
    public static Boolean zip(File sourceDir, File zipFile, Boolean includeRoot) {
        // Anything that is not an existing directory returns false before any file is touched.
        if(!sourceDir.isDirectory()) {
            return false;
        }

        List<File> files = getDirFiles(sourceDir);
        ZipOutputStream zos = null;
        Boolean result;

        try {
            // 保证目标文件夹和文件存在，没有则创建
            File parentDir = zipFile.getParentFile();
            if(!parentDir.isDirectory()) {
                parentDir.mkdirs();
            }

            if(!zipFile.exists()) {
                zipFile.createNewFile();
            }

            // FileOutputStream truncates an existing file, so the archive is rebuilt rather than
            // appended to.
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte[] buffer = new byte[BUFFER_SIZE];
            for(int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // relativize yields the path under sourceDir; for example, source /a/b and file
                // /a/b/c/d.txt give "c/d.txt". For an existing directory, toURI adds a trailing
                // slash, so its entry name ends in "/" and ZipEntry treats it as a directory.
                String path = sourceDir.toURI().relativize(file.toURI()).getPath();
                if(includeRoot) {
                    // With includeRoot set, "c/d.txt" becomes "b/c/d.txt".
                    path = sourceDir.getName() + "/" + path;
                }
                ZipEntry ze = new ZipEntry(path);
                ze.setTime(file.lastModified());
                zos.putNextEntry(ze);
                // Directory entries carry no data, so only regular files are copied.
                if(!file.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
                    try {
                        int readLen;
                        while((readLen=is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            zos.write(buffer, 0, readLen);
                        }
                    } finally {
                        is.close();
                    }
                }
            }

            result = true;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closing writes the archive's central directory, so a close failure leaves the
            // archive unreadable and the result false.
            try {
                if(zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /*
     * 解压 zipFile 至 destDir
     */
    public static Boolean unzip(File zipFile, File destDir) {
        InputStream input;
        try {
            // A missing or unreadable file returns false here, and otherwise the stream overload
            // does the work.
            input = new FileInputStream(zipFile);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
        // The stream overload closes input along with its ZipInputStream.
        return unzip(input, destDir);
    }

    public static Boolean unzip(InputStream input, File destDir) {
        if(!destDir.isDirectory()) {
            // This creates the destination and any missing parent directories before extraction
            // begins.
            destDir.mkdirs();
        }

        ZipInputStream zis = null;
        Boolean result;
        try {
            zis = new ZipInputStream(new BufferedInputStream(input));
            ZipEntry entry;
            byte[] buffer = new byte[BUFFER_SIZE];
            // destPath is computed once, and every entry's canonical path must equal it or lie
            // beneath it.
            String destPath = destDir.getCanonicalPath();
            while((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // Backslash separators are turned into slashes, so entries named with Windows
                // separators map to subdirectories.
                name = name.replace("\\", "/");
                File entryFile = new File(destDir.getPath(), name);

                // 拒绝解压到目标目录之外的条目
                String entryPath = entryFile.getCanonicalPath();
                // With destPath /d, an entry "../x" resolves to /x and fails, while "a/b" resolves
                // to /d/a/b and passes. Adding the separator stops a sibling such as /dx from
                // matching the prefix /d. One invalid entry stops the whole extraction with false,
                // and entries already written stay in place.
                if(!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
                    Log.d(TAG, "Invalid path: " + entryFile.getAbsolutePath());
                    return false;
                }

                if(entry.isDirectory()) {
                    if(!entryFile.isDirectory()) {
                        entryFile.mkdirs();
                    }
                    continue;
                }

                File temp = entryFile.getParentFile();
                // Parent directories are created here for a file whose directory entry is absent
                // from the archive or comes later.
                if(!temp.isDirectory() && !temp.mkdirs()) {
                    Log.d(TAG, "Invalid path: " + temp.getAbsolutePath());
                    return false;
                }

                // An existing file at this path is overwritten.
                FileOutputStream fos = new FileOutputStream(entryFile);
                try {
                    int readLen;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each loop copies exactly one file.
                    while((readLen = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                } finally {
                    fos.close();
                }
            }

            result = true;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            result = false;
        } finally {
            // This finally block also runs on the early false returns inside the loop, so the
            // stream is closed on every path; a close error is ignored because the result is
            // already settled.
            if(zis != null) {
                try {
                    zis.close();
                } catch (IOException e) { }
            }
        }
        return result;
    }
}
