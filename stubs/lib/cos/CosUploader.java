// Small replacement for the Tencent COS upload client: the file goes to the backend replacement's upload endpoint
// (multipart "upfile") and its address comes back as the object's URL.
package cos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ivideo.security.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CosUploader {

    public interface UploadCallback {
        void onProgress(long totalLength, long readLength);

        /** code 1 with the file's URL, 0 with the error text. */
        void onResult(int code, Object object);
    }

    private CosUploader() {
    }

    public static void upload(final String path, final UploadCallback callback) {
        new Thread(() -> {
            try {
                callback.onResult(1, uploadNow(path, callback));
            } catch (Exception e) {
                callback.onResult(0, String.valueOf(e.getMessage()));
            }
        }, "cos-upload").start();
    }

    static String uploadNow(String path, UploadCallback callback) throws Exception {
        File file = new File(path);
        String boundary = "----cos" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + SecurityUtils.getFileServerIp() + "/upload2/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        long total = file.length();
        try (OutputStream out = c.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] buf = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                sent += n;
                callback.onProgress(total, sent);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("upload answered " + c.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        JSONObject answer = JSON.parseObject(body.toString("UTF-8"));
        if (answer.getIntValue("status") != 0) {
            throw new IllegalStateException(answer.getString("message"));
        }
        return JSON.parseObject(answer.getString("data")).getString("key");
    }
}
