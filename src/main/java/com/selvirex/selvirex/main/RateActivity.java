/*
 * Lets the signed-in member send stars and a comment for one item and then closes the screen.
 * submit checks that a rating is set, addRating queues one Volley POST and shows the spinner, and
 * parseResponse or the error listener hides it again. The "category" string picks the item twice,
 * in productId for the request and in parseResponse for storing the new average, so both places
 * must apply the same rule.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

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
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates an item: extra "category" is "animal" (item Commons.animal) or "accessory" (item
 * Commons.accessory); stars and a comment go to addRating.
 */
public class RateActivity extends BaseActivity {
    /**
     * The empty default is replaced in onCreate by the intent extra, so callers must pass
     * "category" because every comparison calls equals on it.
     */
    String category = "";
    RatingBar ratingBar;
    EditText commentBox;
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        category = getIntent().getStringExtra("category");
        ratingBar = findViewById(R.id.ratingBar);
        commentBox = findViewById(R.id.commentBox);
        progressBar = findViewById(R.id.loading_bar);
        setupUI(findViewById(R.id.activity), this);
    }

    /**
     * Any value other than "accessory", "animal" included, falls to the animal; for example
     * "accessory" with an accessory id of 12 sends 12.
     */
    private int productId() {
        return category.equals("accessory") ? Commons.accessory.get_idx() : Commons.animal.get_idx();
    }

    /**
     * A rating of 0 means no star is set, so nothing is sent and a toast asks for one; any
     * non-zero rating goes on to addRating.
     */
    public void submit(View v) {
        if (ratingBar.getRating() == 0) {
            showToast(getString(R.string.choose_rating));
            return;
        }
        addRating();
    }

    public void addRating() {
        String url = ReqConst.SERVER_URL + "addRating";
        // The spinner stays visible until parseResponse or the error listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the stars and comment are
                // read at that moment, not when addRating was called.
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("product_id", String.valueOf(productId()));
                params.put("category", category);
                // The float becomes text such as "4.0" for four stars or "3.5" for three and a
                // half.
                params.put("rating", String.valueOf(ratingBar.getRating()));
                // Surrounding spaces are trimmed, and an empty box is sent as "".
                params.put("comment", commentBox.getText().toString().trim());
                return params;
            }
        };
        // With zero retries a timed-out POST goes straight to the error listener instead of being
        // sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(response);
            // Only "0" counts as success; any other code, a missing key or non-JSON text shows
            // server_issue and leaves the screen open for another try.
            if (result.getString("result_code").equals("0")) {
                // The item's rating becomes the new average the server answers.
                float ratings = Float.parseFloat(result.getString("ratings"));
                // Follows the same accessory-or-animal rule as productId, so the average lands on
                // the item that was rated.
                if (category.equals("accessory")) Commons.accessory.set_ratings(ratings);
                else Commons.animal.set_ratings(ratings);
                showToast(getString(R.string.rating_saved));
                finish();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
        }
    }
}
