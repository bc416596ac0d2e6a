/*
 * Sets up networking for the whole process when the app starts. onCreate stores the running
 * instance for static access and starts the upload and realtime libraries. Screens then queue
 * their Volley requests through one lazily created queue. getInstance returns null until onCreate
 * has run.
 */
package com.selvirex.selvirex;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.firebase.client.Firebase;

/**
 * The application: holds the Volley queue every screen sends its requests through, and starts the
 * upload library and the realtime client.
 */
public class SelvirexApp extends Application {
    private static SelvirexApp instance;
    private RequestQueue requestQueue;

    public static SelvirexApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidNetworking.initialize(getApplicationContext());
        Firebase.setAndroidContext(this);
    }

    /**
     * Built on first use with the application context, so the queue holds no activity; later calls
     * return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The tag lets queued requests be cancelled as a group; the screens shown here pass the
     * request URL.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
