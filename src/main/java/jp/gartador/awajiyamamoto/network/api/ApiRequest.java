/*
 * Turns a request name and a Bundle of params into one HTTP GET and parses the whole body as a
 * JSON object. It blocks until the answer is read or a 10 second timeout passes.
 */
package jp.gartador.awajiyamamoto.network.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The Cart Plus API: a request is an HTTP GET of apiUrl + request name, its params as the query,
 * and the answer is a JSON object.
 */
public class ApiRequest {

    /**
     * Told when a picture has been loaded.
     */
    public interface ImageLoadListener {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    /**
     * Sends the request and waits for its answer; call it off the main thread.
     */
    public static JSONObject send(String apiUrl, String request, Bundle params)
            throws IOException, JSONException {
        // The name is appended to apiUrl as it stands, so the base must end in a slash: "b/" and
        // "R" give "b/R".
        StringBuilder url = new StringBuilder(apiUrl).append(request);
        String separator = "?";
        // Keys and values are URL-encoded as UTF-8, and values pass through String.valueOf. For
        // example, {id=7, pw="a b"} adds "?id=7&pw=a+b", and a null value is sent as "null".
        for (String key : params.keySet()) {
            url.append(separator).append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            separator = "&";
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getInputStream throws IOException when the server answers with an error status, so
            // an error page never reaches the JSON parser.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // The connection is released even when reading or parsing throws.
            connection.disconnect();
        }
    }
}
