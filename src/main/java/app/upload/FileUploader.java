/*
 * Uploads a file or a byte array as a multipart/form-data POST on a new background thread and
 * reports progress and the outcome to an optional UploadListener. uploadFile writes each form
 * field through buildFormPart, then one part named upfile holding the content, then the closing
 * boundary. It then parses the JSON reply, whose status and message decide success. Listener calls
 * are made on that worker thread, not on the UI thread.
 */
package app.upload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.VideoLog;

public abstract class FileUploader {
    /**
     * Callbacks for uploadFile; onFinished gets the reply's data string on success and a message
     * string on failure.
     */
    abstract public static interface UploadListener {
        public void onProgress(long pos, long all);

        public void onFinished(boolean success, Object result);
    }


    /**
     * file must be a File or a byte[]; any other non-null type throws ClassCastException, which
     * ends in onFinished(false, ...). formFields keys and values are cast to String. When file is
     * null, no body is written, no response is read and the listener is never called.
     */
    public static void uploadFile(final Object file, final String fileName, final String url, final HashMap formFields, final UploadListener uploadListener) {
        new Thread(new Runnable() {
            public void run() {
                String end = "\r\n";
                String twoHyphens = "--";
                // A random UUID serves as the boundary, so it is unlikely to occur inside the
                // content.
                String boundary = UUID.randomUUID().toString();
                try {
                    URL uro = new URL(url);
                    HttpURLConnection ucon = (HttpURLConnection) uro.openConnection();
                    // Chunked streaming sends the body in 64 KB chunks instead of buffering all of
                    // it to compute a length.
                    ucon.setChunkedStreamingMode(64 * 1024);
                    ucon.setReadTimeout(60 * 1000);
                    ucon.setConnectTimeout(60 * 1000);
                    ucon.setDoInput(true);
                    ucon.setDoOutput(true);
                    ucon.setUseCaches(false);
                    ucon.setRequestMethod("POST");
                    ucon.setRequestProperty("Charset", "utf-8");
                    ucon.setRequestProperty("connection", "keep-alive");
                    ucon.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                            + boundary);
                    if (StringUtils.isNotEmpty(SessionHelper.getCookie())) {
                        // The session cookie is sent with path and domain attributes appended, and
                        // the domain comes from AppConfig.host.
                        ucon.setRequestProperty("Cookie", SessionHelper.getCookie() + ";path=/;domain=" + AppConfig.host);
                    }
                    if (file != null) {
                        DataOutputStream dos = new DataOutputStream(ucon.getOutputStream());
                        if (formFields != null) {
                            Set set = formFields.keySet();
                            Iterator itr = set.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                byte[] kv = buildFormPart(boundary, key, (String) formFields.get(key));
                                dos.write(kv);
                            }
                        }
                        StringBuffer b = new StringBuffer();
                        b.append(twoHyphens).append(boundary).append(end);
                        if (file instanceof File) {
                            // For a File, the part's filename is the file's own name; the fileName
                            // argument is used only for byte arrays.
                            b.append("Content-Disposition: form-data; name=\"").append("upfile").append("\"; filename=\"").append(file instanceof File ? ((File) file).getName() : (StringUtils.isEmpty(fileName) ? "videohome_media" : fileName)).append("\"")
                                    .append(end);
                        } else {
                            // A null or empty fileName falls back to videohome_media.
                            b.append("Content-Disposition: form-data; name=\"").append("upfile").append("\"; filename=\"").append(StringUtils.isEmpty(fileName) ? "videohome_media" : fileName).append("\"")
                                    .append(end);
                        }
                        b.append("Content-Type: ").append("application/octet-stream; charset=utf-8").append(end).append(end);
                        byte [] head = b.toString().getBytes();
                        dos.write(head);

                        if (file instanceof File) {
                            FileInputStream fis = new FileInputStream((File) file);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            long nowPos = 0;
                            long maxSize = ((File) file).length();
                            try {
                            // Progress is reported when the byte count is a multiple of 20 KB or
                            // all bytes are written. Reads may return fewer than 1024 bytes, so
                            // multiples can be skipped, but the end report still happens. The
                            // total passed is 1.2 times the size, so sending alone reaches about
                            // 83%: for example, 100000 bytes reports 100000 of 120000.
                            while ((len = fis.read(buffer)) != -1) {
                                dos.write(buffer, 0, len);
                                nowPos += len;
                                if (nowPos % (20 * 1024) == 0 || nowPos >= maxSize) {
                                    dos.flush();
                                    if (uploadListener != null) {
                                        uploadListener.onProgress(nowPos, 12L * maxSize / 10L);
                                    }
                                }
                            }
                            } finally {
                                fis.close();
                            }
                        } else {
                            byte[] fileData = (byte[]) file;
                            int nowPos = 0;
                            int maxSize = fileData.length;
                            int sliceMaxSize = 1024;
                            int sliceSize = sliceMaxSize;
                            // Writes 1024-byte slices and shrinks the last one; a 50000-byte array
                            // reports at 20480, 40960 and 50000, each against a total of 60000.
                            while (nowPos < maxSize) {
                                if (maxSize - nowPos < sliceSize) {
                                    sliceSize = maxSize - nowPos;
                                } else {
                                    sliceSize = sliceMaxSize;
                                }
                                long t_time = System.currentTimeMillis();
                                dos.write(fileData, nowPos, sliceSize);
                                nowPos += sliceSize;
                                if (nowPos % (20 * 1024) == 0 || nowPos >= maxSize) {
                                    dos.flush();
                                    if (uploadListener != null) {
                                        uploadListener.onProgress(nowPos, maxSize * 12 / 10);
                                    }
                                }
                            }
                        }
                        // The CRLF ends the file part, and the --boundary-- line closes the
                        // multipart body.
                        dos.write(end.getBytes());
                        byte[] end_data = (twoHyphens + boundary + twoHyphens + end).getBytes();
                        dos.write(end_data);
                        dos.flush();
                        dos.close();
                        // Reading the response code sends the request and waits for the reply, up
                        // to the 60-second read timeout.
                        int resCode = ucon.getResponseCode();
                        // The failure text starts as string resource Dc and is replaced by any
                        // non-empty message from the reply.
                        String errorStr = LoverApplication.getInstance().getString(R.string.Dc);
                        if (resCode == 200) {
                            Log.e("uploadFile", "request success");
                            // The body is decoded as UTF-8; a parse failure is swallowed and
                            // leaves json null, which reports failure.
                            String result = StringUtils.utf8String(PrefsStore.readStream(ucon.getInputStream()), "");
                            VideoLog.warn("upload file result %s", result);
                            JSONObject json = null;
                            try {
                                json = JSON.parseObject(result);
                            } catch (Exception ex) {

                            }
                            if (null != json) {
                                int status = json.getIntValue("status");
                                String message = json.getString("message");
                                String data = json.getString("data");
                                if (StringUtils.isNotEmpty(message)) {
                                    errorStr = message;
                                }
                                // Only status 0 counts as success; a missing status also reads as
                                // 0 through getIntValue.
                                if (status == 0) {
                                    if (uploadListener != null) {
                                        uploadListener.onFinished(true, data);
                                    }
                                } else {
                                    if (uploadListener != null) {
                                        VideoLog.warn("uploadListener errorString 0 " + errorStr);
                                        uploadListener.onFinished(false, errorStr);
                                    }
                                }

                            } else if (uploadListener != null) {
                                uploadListener.onFinished(false, errorStr);
                            }

                        } else {
                            // Any HTTP code other than 200 fails without reading the body.
                            if (uploadListener != null) {
                                VideoLog.warn("uploadListener errorString " + errorStr + " resCode: " + resCode);
                                uploadListener.onFinished(false, errorStr);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, file and cast errors all end here with the Dc string, never the
                    // server message.
                    VideoLog.warn("uploadListener exception " + e);
                    if (uploadListener != null) {
                        uploadListener.onFinished(false, LoverApplication.getInstance().getString(R.string.Dc));
                    }
                }

            }
        }).start();
    }


    /**
     * Builds one text part: the boundary line, a disposition with the key, text/plain and 8bit
     * headers, a blank line, then the value and a CRLF. The bytes use the platform default
     * charset.
     */
    private static byte[] buildFormPart(String boundary, String key, String value) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("--").append(boundary).append("\r\n");
        strBuf.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
        strBuf.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
        strBuf.append("Content-Transfer-Encoding: 8bit").append("\r\n\r\n");
        strBuf.append(value).append("\r\n");
        return strBuf.toString().getBytes();
    }

};
