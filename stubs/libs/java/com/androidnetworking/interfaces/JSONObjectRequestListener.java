// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// receives the JSON answer or the error, on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError error);
}
