/*
 * Turns a long URL into a short one with one blocking HTTP call made off the main thread, and
 * hands the answer back on the main thread. makeShortUrl starts a new thread for each call, which
 * runs requestShortUrl and posts the result through a Handler on the main looper. requestShortUrl
 * turns every failure into null, so the listener has only one case to check: a status other than
 * 200, a network or encoding error, or an answer without "id".
 */
package info.galdavia.googleurlshorter;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the URL-shortener web API for a short URL: a POST of {"longUrl": ...}, whose answer's "id"
 * is the short URL. The API's address is the system property API_PROPERTY, or API_URL without it.
 */
public class ShortURL {

    public static final String API_PROPERTY = "shorturl.api";
    public static final String API_URL = "https://www.googleapis.com/urlshortener/v1/url";

    public interface ShortUrlListener {
        /**
         * Runs on the main thread, with the short URL, or null when the call failed.
         */
        void OnFinish(String url);
    }

    /**
     * The request runs on its own thread, and the listener is posted to the main thread, so it
     * never runs before makeShortUrl has returned.
     */
    public static void makeShortUrl(final String longUrl, final ShortUrlListener listener) {
        // It is built on the calling thread but bound to the main looper, so any thread may call
        // makeShortUrl.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String shortUrl = requestShortUrl(longUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnFinish(shortUrl);
                    }
                });
            }
        }).start();
    }

    private static String requestShortUrl(String longUrl) {
        try {
            // The property is read on every call, so setting it later still sends the next request
            // elsewhere, as the tests do with their local stub.
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(API_PROPERTY, API_URL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject().put("longUrl", longUrl).toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, for example 400 or 403, gives null before the body is
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the bytes are decoded
            // only once the body is whole, so a character split across two reads stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8")).getString("id");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
