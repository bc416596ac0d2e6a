/*
 * Builds a tappable list with one row for each distinct seller id in Commons.sellerIDs. onCreate
 * drops repeated ids, keeping first-seen order, and then sends one getMember POST per id. Each
 * answer goes to parseGetMemberResponse, which builds a User and appends a row, so rows appear in
 * the order the answers arrive rather than in id order. All requests share one spinner, so the
 * first answer or error hides it. A tap stores that row's User in Commons and opens
 * UserProfileActivity.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The sellers of an order (Commons.sellerIDs), each read with getMember; a row opens the profile. */
public class SellersActivity extends BaseActivity {

    /**
     * Rows are added directly to this layout as answers come in; no adapter is involved.
     */
    LinearLayout list;
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellers);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.loading_bar);

        // One row per seller, even when several items come from the same one.
        ArrayList<Integer> ids = new ArrayList<>();
        for (Integer id : Commons.sellerIDs) {
            if (!ids.contains(id)) ids.add(id);
        }
        // The requests run independently, so one failing does not stop the others from adding
        // their rows.
        for (Integer id : ids) getMember(String.valueOf(id));
    }

    private void getMember(final String memberId) {
        String url = ReqConst.SERVER_URL + "getMember";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseGetMemberResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                // A failed request shows a toast for that seller only, and the rows already added
                // stay.
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberId);
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        // Zero retries: a timeout goes straight to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseGetMemberResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(response);
            // A code other than "0" adds no row for this seller and shows unregistered_user.
            if (!result.getString("result_code").equals("0")) {
                showToast(getString(R.string.unregistered_user));
                return;
            }
            // getString and getInt throw on any missing key, so one absent field drops the whole
            // row and shows server_issue instead.
            JSONObject profile = result.getJSONObject("data");
            final User user = new User();
            user.set_idx(profile.getInt("id"));
            user.set_name(profile.getString("name"));
            user.set_email(profile.getString("email"));
            user.set_photoUrl(profile.getString("photo_url"));
            user.set_address(profile.getString("address"));
            user.set_phone_number(profile.getString("phone_number"));
            user.set_registered_time(profile.getString("registered_time"));
            user.set_on_mind(profile.getString("what_on_mind"));
            user.set_followings(profile.getInt("followings"));
            user.set_followers(profile.getInt("followers"));
            user.set_friends(profile.getInt("friends"));
            // Only the exact text "yes" counts as true.
            user.set_isFriend(profile.getString("is_friend").equals("yes"));

            View row = LayoutInflater.from(this).inflate(R.layout.contactors_item, list, false);
            ((TextView) row.findViewById(R.id.name)).setText(user.get_name());
            // The shared row layout has a date, friend buttons and a spinner, and this list hides
            // all of them.
            row.findViewById(R.id.date_time).setVisibility(View.GONE);
            row.findViewById(R.id.addfriendButton).setVisibility(View.GONE);
            row.findViewById(R.id.removefriendButton).setVisibility(View.GONE);
            row.findViewById(R.id.progressBar).setVisibility(View.GONE);
            Picasso.with(this).load(user.get_photoUrl()).error(R.drawable.anonymous)
                    .placeholder(R.drawable.anonymous).into((ImageView) row.findViewById(R.id.picture));
            // user is final and captured per row, so each tap opens the seller of that row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next screen gets no intent extras, so its user and the cleared list
                    // marker are set in Commons first.
                    Commons.user = user;
                    Commons.userlistguide = "";
                    startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
                }
            });
            list.addView(row);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }
}
