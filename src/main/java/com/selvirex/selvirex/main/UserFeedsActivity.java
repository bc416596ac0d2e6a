/*
 * Shows the feeds posted by the member in Commons.user by fetching them with one getUserFeeds POST
 * that also sends the viewer's own id. parseFeedsResponse turns the "data" array into Feed objects
 * through HomeActivity.parseFeeds and gives them to the one FeedListAdapter made in onCreate. It
 * then scrolls when a "feed_id" extra is present. Errors are silent: a failed request or a code
 * other than "0" only hides the spinner.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.adapters.FeedListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Feed;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The feeds of Commons.user; the extra "feed_id" scrolls to that feed.
 */
public class UserFeedsActivity extends BaseActivity {
    ListView list;
    AVLoadingIndicatorView progressBar;
    FeedListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feeds);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Commons.user must be set before this screen starts, since the title and the request both
        // read it.
        toolbar.setTitle(Commons.user.get_name());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.loading_bar);
        // Made once and reused, so each response replaces the adapter's data instead of creating a
        // new adapter.
        adapter = new FeedListAdapter(this);
        getUserFeeds();
    }

    void getUserFeeds() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getUserFeeds";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseFeedsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other screens, no toast is shown; the list simply stays empty.
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // member_id names whose feeds to load, and me_id sends the viewer's id.
                params.put("member_id", String.valueOf(Commons.user.get_idx()));
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    void parseFeedsResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObj = new JSONObject(response);
            if (!jObj.getString("result_code").equals("0")) return;
            ArrayList<Feed> feeds = HomeActivity.parseFeeds(jObj.getJSONArray("data"));
            adapter.setDatas(feeds);
            adapter.notifyDataSetChanged();
            // The adapter is attached only after it holds the data.
            list.setAdapter(adapter);
            String feedId = getIntent().getStringExtra("feed_id");
            // getIdx is compared as text, so 42 matches the extra "42"; without the extra the loop
            // is skipped, and if several feeds match, the last one decides the selection.
            for (int i = 0; feedId != null && i < feeds.size(); i++) {
                if (String.valueOf(feeds.get(i).getIdx()).equals(feedId)) list.setSelection(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
