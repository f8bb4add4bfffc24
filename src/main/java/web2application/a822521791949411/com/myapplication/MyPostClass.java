/*
 * Builds a key=value form body, URL-encoding each key and value as UTF-8, posts it and returns the
 * response text whatever the status.
 */
package web2application.a822521791949411.com.myapplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form-encoded map and returns the answer's body; blocking, so callers run it off the main
 * thread.
 */
public class MyPostClass {

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) throws java.io.IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
            // The separator goes before every pair except the first. For example, {a=1, b=x y}
            // gives "a=1&b=x+y", with the order following the HashMap's iteration.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(requestURL).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status below 400 reads the normal stream and anything else reads the error stream, so
        // a 404 or 500 still returns the server's body instead of throwing from getInputStream.
        return AppRequest.readBody(con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream());
    }
}
