/*
 * Sends one HTTP request per call on a new plain thread and reports the outcome through
 * RequestCallback on the main looper, so either callback may touch views. All four public verbs go
 * through send, which attaches a UTF-8 JSON body only when one is given. readBody is shared with
 * MyPostClass to drain a stream into a UTF-8 string.
 */
package web2application.a822521791949411.com.myapplication;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests with JSON bodies. Each runs on its own thread; the callback runs on the main
 * thread. An answer outside 2xx, or an I/O error, is a failure.
 */
public class AppRequest {

    public interface RequestCallback {
        void onSuccess(String body);

        void onFailure(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getRequest(String url, RequestCallback callback) {
        send("GET", url, null, callback);
    }

    public void postRequest(String url, String json, RequestCallback callback) {
        send("POST", url, json, callback);
    }

    public void putRequest(String url, String json, RequestCallback callback) {
        send("PUT", url, json, callback);
    }

    public void deleteRequest(String url, RequestCallback callback) {
        send("DELETE", url, null, callback);
    }

    private void send(String method, String url, String json, RequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod(method);
                // GET and DELETE pass null here, so they never open an output stream or send a
                // Content-Type header.
                if (json != null) {
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = con.getResponseCode();
                // Any status outside 200..299 ends here without reading a body; for example, a 404
                // reaches onFailure as "HTTP 404 for " followed by the URL.
                if (code < 200 || code > 299) {
                    mainHandler.post(() -> callback.onFailure("HTTP " + code + " for " + url));
                    return;
                }
                String body = readBody(con.getInputStream());
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(String.valueOf(e)));
            }
        }).start();
    }

    /**
     * Reads 8 KiB chunks until read returns -1, then decodes all bytes at once as UTF-8, so a
     * multi-byte character split across two chunks still decodes whole. The try-with-resources
     * closes the caller's stream.
     */
    static String readBody(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
