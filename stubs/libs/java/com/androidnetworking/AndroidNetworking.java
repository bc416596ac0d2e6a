// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// entry point for multipart uploads (see ANRequest).
package com.androidnetworking;

import android.content.Context;

public final class AndroidNetworking {
    private AndroidNetworking() {}

    /** Nothing to set up here; kept so the application can call it as it would the library. */
    public static void initialize(Context context) {}

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
