package com.example.josh.chuangxing.Translate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Client of the translation service. Each request carries the text, the two languages, the app id,
 * a random salt and sign = md5(appid + q + salt + key); the answer is the service's JSON, e.g.
 * {"from":"zh","to":"en","trans_result":[{"src":"...","dst":"..."}]}.
 */
public class TransApi {

    /**
     * The service address, from the translate_api_url setting; ChuangXingApplication sets it at
     * start-up.
     */
    private static String serviceUrl;

    private String appid;
    private String securityKey;

    public TransApi(String appId, String securityKey) {
        this.appid = appId;
        this.securityKey = securityKey;
    }

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    /**
     * Blocks until the service answers and returns its body. If the request fails the error is
     * logged and "" is returned, which the callers' JSON parsing rejects.
     */
    public String getTransResult(String query, String from, String to) {
        // The salt is a random number from 0 to 999,999,999. Because it is fresh for each request,
        // the sign differs every time, even for the same text.
        String salt = String.valueOf(new Random().nextInt(1000000000));
        // The sign is built from the raw query, as in the class comment's formula, not from its
        // URL-encoded form.
        String sign = md5(appid + query + salt + securityKey);
        StringBuilder result = new StringBuilder();
        try {
            // Only q, from, to and appid are percent-encoded; salt is digits and sign is hex. If
            // setServiceUrl hasn't run yet, the address starts with "null", new URL throws
            // MalformedURLException (an IOException), and "" is returned.
            String address = serviceUrl
                    + "?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&from=" + URLEncoder.encode(from, "UTF-8")
                    + "&to=" + URLEncoder.encode(to, "UTF-8")
                    + "&appid=" + URLEncoder.encode(appid, "UTF-8")
                    + "&salt=" + salt
                    + "&sign=" + sign;
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // Lines are joined without their line breaks; the body is read as JSON, which
                // doesn't need them.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
            } finally {
                // Runs in finally so the connection is released even when reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("TransApi", "translation request failed", e);
            return "";
        }
        return result.toString();
    }

    /** Receives the service's answer on the main thread. */
    public interface TransCallback {
        void done(String result);
    }

    /**
     * Runs getTransResult on a thread of its own, so the screen isn't held up while the service
     * answers, and hands its result to the callback on the main thread.
     */
    public void getTransResultInBackground(final String query, final String from, final String to,
                                           final TransCallback callback) {
        // The Handler is bound to the main looper, not the caller's, so the callback lands on the
        // main thread whichever thread calls this.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = getTransResult(query, from, to);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result);
                    }
                });
            }
        }).start();
    }

    private static String md5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, and %02x pads it to two digits. So
                // -1 becomes "ff" and 10 becomes "0a", and the result is always 32 lowercase hex
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
