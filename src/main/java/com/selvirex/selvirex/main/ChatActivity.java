/*
 * Loads a two-person conversation from the server and posts new messages, both as Volley form
 * POSTs through the app's shared queue. Both requests name the pair by member_id from
 * Commons.thisUser and receiver_id from Commons.user, so both must be set before this screen
 * opens. After a successful send the field is cleared and the whole conversation is fetched again
 * instead of being appended locally. The adapter wraps the messages list itself, so
 * parseMessagesResponse refills that list and then notifies the adapter.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.classes.DateMain;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages between Commons.thisUser and Commons.user, oldest first, and a field to send one.
 */
public class ChatActivity extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    ListView list;
    EditText messageBox;
    /**
     * The adapter's backing list; each row is one plain string holding the sender, time and text.
     */
    ArrayList<String> messages = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.chat_with) + " " + Commons.user.get_name());
        messageBox = findViewById(R.id.messageBox);
        list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        list.setAdapter(adapter);

        setupUI((FrameLayout) findViewById(R.id.activity), this);

        // The first load happens here; after that the list changes only after a successful send.
        getMessages();
    }

    public void sendMessage(View view) {
        // Trimmed and captured as final so getParams, which Volley calls when it builds the body,
        // sends exactly this text. Blank input is refused before any request.
        final String message = messageBox.getText().toString().trim();
        if (message.length() == 0) {
            showToast(getString(R.string.type_message));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "sendMessage";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseSendResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("receiver_id", String.valueOf(Commons.user.get_idx()));
                params.put("message", message);
                return params;
            }
        };
        // Zero retries with the shared timeout: a send that times out is not posted a second time.
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    public void parseSendResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            // getString throws when result_code is missing, which falls into the catch and shows
            // the same server-issue toast.
            if (response.getString("result_code").equals("0")) {
                messageBox.setText("");
                // Refetching shows the sent message the way the server stored it, with its time.
                getMessages();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    private void getMessages() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getMessages";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseMessagesResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // A failed load only hides the spinner and shows no toast, so the list keeps its
                // earlier rows.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("receiver_id", String.valueOf(Commons.user.get_idx()));
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    public void parseMessagesResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            if (response.getString("result_code").equals("0")) {
                // Cleared in place rather than replaced, because the adapter holds this same list
                // object.
                messages.clear();
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject one = data.getJSONObject(i);
                    // Any sender other than this user gets the partner's name. For example, with
                    // this user's idx 5, rows with sender_id 5 show this user's name and every
                    // other id shows Commons.user's.
                    String sender = one.getInt("sender_id") == Commons.thisUser.get_idx()
                            ? Commons.thisUser.get_name() : Commons.user.get_name();
                    // "time" arrives as the text of a long and is formatted by
                    // DateMain.getDateStr, so a row reads "name (date): text".
                    messages.add(sender + " (" + DateMain.getDateStr(Long.parseLong(one.getString("time"))) + "): "
                            + one.getString("message"));
                }
                // Reached only for result code "0"; any other code leaves the old rows on screen.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
