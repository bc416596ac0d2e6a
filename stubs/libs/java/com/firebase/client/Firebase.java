// Stand-in for com.firebase.client (legacy Firebase realtime database client), which no registry
// here serves. The host in the app's URLs is never contacted: the path after it is read from the
// stand-in server set by setServerUrl (GET serverUrl + "realtime/" + path answers a JSON object,
// key -> child) about once a second while a listener is attached, and removeValue sends DELETE
// there. Each fetch runs on a background thread; listeners are called on the main thread. No server
// URL set -> no polling. Setting the server URL again ends the polls started before, and
// removeEventListener ends that listener's poll of this path.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Firebase {
    private static final String TAG = "Firebase";
    private static final long POLL_MS = 1000;
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "realtime");
        t.setDaemon(true);
        return t;
    });
    private static volatile String serverUrl;
    private static volatile int generation;
    private static final List<Poll> POLLS = new CopyOnWriteArrayList<>();

    private final String path;

    public Firebase(String url) {
        String p = url == null ? "" : url;
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash < 0 ? "" : p.substring(slash + 1);
        }
        this.path = trim(p);
    }

    private static String trim(String p) {
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static Firebase atPath(String path) { return new Firebase("/" + path); }

    /**
     * Ignores the context in this stub, unlike the legacy client, which needs it set before any
     * reference is used.
     */
    public static void setAndroidContext(Context context) {}

    /** Stand-in setting: the base URL of the stand-in server (the app's SERVER_URL). */
    public static void setServerUrl(String baseUrl) {
        serverUrl = baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        generation++;
    }

    public Firebase child(String name) {
        String c = trim(name == null ? "" : name);
        // Child names are not checked here, unlike the legacy client, which rejects names
        // containing characters such as . # $ [ ]; an empty or slash-only name gives this same
        // path.
        return atPath(path.isEmpty() ? c : c.isEmpty() ? path : path + "/" + c);
    }

    public Firebase getRef() { return this; }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        if (serverUrl != null && listener != null) {
            Poll poll = new Poll(listener);
            POLLS.removeIf(p -> !p.alive());
            POLLS.add(poll);
            poll.fetch();
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        for (Poll p : POLLS) {
            if (p.listener == listener && p.at.equals(path)) {
                p.removed = true;
                POLLS.remove(p);
            }
        }
    }

    public void removeValue() {
        final String url = urlOf(serverUrl);
        if (url == null) return;
        IO.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("DELETE");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int status = conn.getResponseCode();
                if (status >= 400) Log.w(TAG, "DELETE " + url + " -> HTTP " + status);
                conn.disconnect();
            } catch (IOException e) {
                Log.w(TAG, "DELETE " + url + " failed", e);
            }
        });
    }

    private String urlOf(String base) {
        if (base == null) return null;
        StringBuilder sb = new StringBuilder(base).append("realtime");
        try {
            for (String segment : path.split("/"))
                if (!segment.isEmpty()) sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() { return "Firebase(" + path + ")"; }

    /** One listener's polling: delivers each child once, and its removal when it disappears. */
    private final class Poll {
        private final ChildEventListener listener;
        private final String at = path;
        private volatile boolean removed;
        private final int startedIn = generation;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Map<String, Object> delivered = new LinkedHashMap<>();
        private final Runnable next = this::fetch;

        Poll(ChildEventListener listener) { this.listener = listener; }

        private boolean alive() { return startedIn == generation && serverUrl != null && !removed; }

        void fetch() {
            if (!alive()) return;
            final String url = urlOf(serverUrl);
            IO.execute(() -> {
                Map<String, Object> children = null;
                int status = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    status = conn.getResponseCode();
                    if (status < 400) children = toMap(new JSONObject(readAll(conn.getInputStream())));
                    conn.disconnect();
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "GET " + url + " failed: " + e);
                }
                final Map<String, Object> got = children;
                final int code = status;
                main.post(() -> deliver(got, code));
            });
        }

        private void deliver(Map<String, Object> children, int status) {
            if (!alive()) return;
            // A 4xx answer cancels the listener and ends its polling. Failed fetches, 5xx answers
            // and bodies that are not a JSON object deliver nothing, and polling goes on.
            if (status >= 400 && status < 500) {
                listener.onCancelled(new FirebaseError("HTTP " + status + " for " + path));
                return;
            }
            if (children != null) {
                String previous = null;
                // previousChildName follows the key order of the server's JSON, not the
                // priority-then-key order the legacy client sorts children by.
                for (Map.Entry<String, Object> e : children.entrySet()) {
                    String key = e.getKey();
                    DataSnapshot snap = new DataSnapshot(child(key), e.getValue());
                    if (!delivered.containsKey(key)) {
                        delivered.put(key, e.getValue());
                        listener.onChildAdded(snap, previous);
                    } else if (!equal(delivered.get(key), e.getValue())) {
                        delivered.put(key, e.getValue());
                        listener.onChildChanged(snap, previous);
                    }
                    previous = key;
                }
                for (Iterator<Map.Entry<String, Object>> it = delivered.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> e = it.next();
                    if (children.containsKey(e.getKey())) continue;
                    it.remove();
                    listener.onChildRemoved(new DataSnapshot(child(e.getKey()), e.getValue()));
                }
            }
            if (alive()) main.postDelayed(next, POLL_MS);
        }
    }

    private static boolean equal(Object a, Object b) { return a == null ? b == null : a.equals(b); }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object v) throws JSONException {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(toValue(a.get(i)));
            return list;
        }
        // Numbers and booleans become Strings here, where the legacy client gives them as Long,
        // Double or Boolean.
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), "UTF-8");
        }
    }
}
