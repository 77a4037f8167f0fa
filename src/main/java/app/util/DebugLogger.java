/*
 * Appends text entries to one file per day and tag inside a directory picked once from a Context.
 * getInstance has to run first so the static logDirectory is replaced; log then makes sure the
 * directory and file exist and appends through writeFile.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLogger {
    private static String logDirectory = "/storage/emulated/0/Android/test/";
    private static DebugLogger instance;

    /**
     * Returns false only when an exception is thrown; the boolean returned by mkdirs is not
     * checked.
     */
    private boolean createDirectory(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean createFile(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * logDirectory is set only when the singleton is first created, so later calls ignore their
     * Context. Internal storage wins; the external app directory is used only when getFilesDir
     * returns null and external storage is mounted.
     */
    public static DebugLogger getInstance(Context ctx) {
        if (instance == null) {
            instance = new DebugLogger();
            if (ctx.getFilesDir() != null) {
                logDirectory = ctx.getFilesDir() + File.separator + "debug_log";
            } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && ctx.getExternalFilesDir("debug_log") != null) {
                logDirectory = ctx.getExternalFilesDir("debug_log").getAbsolutePath();
            } else {
                logDirectory = ctx.getFilesDir() + File.separator + "debug_log";
            }
        }
        return instance;
    }

    // One file per day and tag, e.g. 20240101_tag.txt
    private String buildLogFileName(String tag) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date).toString().replace("-", "") + "_" + tag + ".txt";
    }

    private boolean writeFile(String filePath, String content, boolean append) {
        try {
            File file = new File(filePath);
            // With append false any old file is removed so the write starts empty; with append
            // true the stream adds to the end.
            if (!append && file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file, append);
            try {
                fos.write(content.getBytes("UTF-8"));
            } finally {
                // Closing in finally still runs if write throws; that exception then reaches the
                // catch and the method returns false.
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void log(String content, String tag) {
        if (createDirectory(logDirectory)) {
            String fileName = buildLogFileName(tag);
            if (createFile(logDirectory + File.separator + fileName)) {
                // The two newlines leave a blank line between entries; a false result from
                // writeFile is not passed on to the caller.
                writeFile(logDirectory + File.separator + fileName, "\n\n" + content, true);
            }
        }
    }
}
