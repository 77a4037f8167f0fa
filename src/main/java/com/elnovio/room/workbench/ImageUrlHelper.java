package com.elnovio.room.workbench;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Converts an office document with a conversion server: the file is POSTed as the body to
 * server?format=…&name=…, and the answer's body is the converted file, saved next to the app's
 * cache. Listener calls run on the activity's UI thread.
 */
public abstract class ImageUrlHelper {

    public interface ConvertListener {
        void onConversionStart();

        void onConversionFailed(String message);

        void onConversionSuccess(File file);

        void onConversionProgress(int progress);
    }

    public static void convert(final Activity activity, final String server, final String localPath,
                               final String format, final ConvertListener listener) {
        activity.runOnUiThread(listener::onConversionStart);
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                File in = new File(localPath);
                String base = in.getName().contains(".") ? in.getName().substring(0, in.getName().lastIndexOf('.')) : in.getName();
                URL url = new URL(server + (server.contains("?") ? "&" : "?") + "format=" + URLEncoder.encode(format, "UTF-8")
                        + "&name=" + URLEncoder.encode(in.getName(), "UTF-8"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(120000);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setFixedLengthStreamingMode(in.length());
                long total = Math.max(1, in.length());
                long sent = 0;
                byte[] buf = new byte[16384];
                try (InputStream is = new FileInputStream(in); OutputStream os = conn.getOutputStream()) {
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                        sent += n;
                        final int progress = (int) (sent * 100 / total);
                        activity.runOnUiThread(() -> listener.onConversionProgress(progress));
                    }
                }
                int code = conn.getResponseCode();
                if (code != 200) {
                    final String msg = "HTTP " + code;
                    activity.runOnUiThread(() -> listener.onConversionFailed(msg));
                    return;
                }
                File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
                final File out = new File(dir, base + "." + format);
                try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
                activity.runOnUiThread(() -> listener.onConversionSuccess(out));
            } catch (Exception e) {
                final String msg = String.valueOf(e.getMessage());
                activity.runOnUiThread(() -> listener.onConversionFailed(msg));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "doc-convert").start();
    }
}
