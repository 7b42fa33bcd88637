package com.example.josh.chuangxing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.Parse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper and rule: each test starts as a fresh install; seeds and reads the Parse Server the README's
 * test command starts, deletes what the test made, and waits for callbacks.
 */
public class Backend extends ExternalResource {
    /**
     * The Parse Server the README's test command starts; every helper path below is relative to
     * it.
     */
    static final String SERVER = "http://127.0.0.1:1337/parse/";
    private final List<String> created = new ArrayList<>();
    /**
     * Each entry is {path, body}: a PUT that puts a class's permissions back. cleanUp sends these
     * before it deletes any rows.
     */
    private final List<String[]> restores = new ArrayList<>();

    /** Creates a row with the master key and remembers it for {@link #cleanUp()}. */
    public String create(String className, JSONObject fields) throws Exception {
        // The recorded path is the same one the row is later deleted through.
        String id = new JSONObject(request("POST", "classes/" + className, fields.toString())).getString("objectId");
        created.add("classes/" + className + "/" + id);
        return id;
    }

    public JSONArray find(String className, JSONObject where) throws Exception {
        // The where clause is JSON with braces and quotes, so it is URL-encoded before it goes
        // into the query string.
        String query = "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(request("GET", "classes/" + className + query, null)).getJSONArray("results");
    }

    public JSONObject get(String className, String id) throws Exception {
        return new JSONObject(request("GET", "classes/" + className + "/" + id, null));
    }

    /** Deletes a row the app made, at the end of the test. */
    public void forget(String className, String id) {
        // _User rows are deleted through users/<id>, every other class through
        // classes/<name>/<id>.
        created.add((className.equals("_User") ? "users" : "classes/" + className) + "/" + id);
    }

    /**
     * Ends the user's sessions on the server: the app's next request for that user fails, as after a lost login.
     * Returns once the server refuses each ended token: a lookup the app began before the delete may have put
     * the user back in the server's user cache (5 s), where it would still let a request pass.
     */
    public void endSessions(String userId) throws Exception {
        JSONObject where = new JSONObject().put("user",
                new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId));
        JSONArray sessions = new JSONObject(request("GET", "sessions?where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null)).getJSONArray("results");
        // All sessions are deleted before any token is polled. With no sessions, the method
        // returns at once.
        for (int i = 0; i < sessions.length(); i++) {
            request("DELETE", "sessions/" + sessions.getJSONObject(i).getString("objectId"), null);
        }
        for (int i = 0; i < sessions.length(); i++) {
            String token = sessions.getJSONObject(i).getString("sessionToken");
            waitFor(() -> {
                try {
                    // Any status of 400 or more throws IllegalStateException, which counts as
                    // refused. Other failures propagate out of waitFor.
                    request("GET", "users/" + userId, null, token);
                    return false;
                } catch (IllegalStateException refused) {
                    return true;
                }
            });
        }
    }

    /** The server refuses to create rows of the class until the end of the test. */
    public void refuseCreate(String className) throws Exception {
        String path = "schemas/" + className;
        // The current permissions are kept before the change, so the PUT in cleanUp can restore
        // them.
        JSONObject permissions = new JSONObject(request("GET", path, null)).getJSONObject("classLevelPermissions");
        restores.add(new String[] {path, new JSONObject().put("classLevelPermissions", permissions).toString()});
        // An empty create map lets no client create rows. Requests with the master key still pass.
        permissions.put("create", new JSONObject());
        request("PUT", path, new JSONObject().put("classLevelPermissions", permissions).toString());
    }

    @Override
    protected void before() throws Throwable {
        freshInstall();
    }

    @Override
    protected void after() {
        cleanUp();
    }

    private void cleanUp() {
        for (String[] restore : restores) {
            try {
                request("PUT", restore[0], restore[1]);
            } catch (Exception e) {
                // Unlike a failed delete, a failed restore fails the test.
                throw new IllegalStateException(e);
            }
        }
        restores.clear();
        // Deletes run in creation order. A row the app already removed makes the DELETE fail, and
        // that failure is ignored.
        for (String path : created) {
            try {
                request("DELETE", path, null);
            } catch (Exception ignored) {
                // already gone
            }
        }
        created.clear();
    }

    static String request(String method, String path, String body) throws Exception {
        return request(method, path, body, null);
    }

    /** Sends the request with the master key, or as the app does with the session token when one is given. */
    private static String request(String method, String path, String body, String sessionToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "chuangxing");
        if (sessionToken == null) {
            connection.setRequestProperty("X-Parse-Master-Key", "chuangxing-master-key");
        } else {
            connection.setRequestProperty("X-Parse-Client-Key", "chuangxing-client-key");
            connection.setRequestProperty("X-Parse-Session-Token", sessionToken);
        }
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // For error codes the body comes from the error stream, which can be null. The loop below
        // checks for that.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8");
        // The message carries method, path, code and server body. endSessions treats this
        // exception as a refusal.
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + code + " " + text);
        }
        return text;
    }

    /**
     * Parse keeps its setup and signed-in user in statics that outlive a test's Application; start
     * each test as a fresh install by resetting them and running the app's own start again.
     */
    private static void freshInstall() throws Exception {
        Field queue = Parse.class.getDeclaredField("eventuallyQueue"); // its onDestroy fails here
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // onCreate runs the app's Parse setup again, on the statics that were just reset.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper until the condition holds (Parse answers on other threads), 20 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline. The condition is checked before the deadline test, so a condition
        // that holds on the last pass still succeeds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the callbacks Parse has posted to the main thread, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }
}
