/*
 * Lists every rating stored for one item and shows an empty-state view when there are none.
 * onCreate calls getRatings at once; that Volley POST sends the item's id and category, and
 * parseResponse copies the returned "data" array into the ratings list. A fresh RatingAdapter is
 * then attached. It reads its rows straight from that same list, so the list is refilled only
 * right before a new adapter is set. Failures keep whatever was shown and only raise a toast.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The ratings of Commons.animal or Commons.accessory (extra "category"), from getRatings. */
public class RatingListActivity extends BaseActivity {
    String category = "";
    ListView list;
    AVLoadingIndicatorView progressBar;
    /**
     * Raw JSON objects, one per rating and in server order, shared with RatingAdapter, which reads
     * its fields on demand.
     */
    ArrayList<JSONObject> ratings = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Replaces the empty default; callers must pass "category" because getParams calls equals
        // on it.
        category = getIntent().getStringExtra("category");
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.loading_bar);
        getRatings();
    }

    public void getRatings() {
        String url = ReqConst.SERVER_URL + "getRatings";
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
                Map<String, String> params = new HashMap<>();
                // Anything other than "accessory" picks the animal's id, which is the same rule
                // RateActivity uses.
                params.put("product_id", String.valueOf(category.equals("accessory")
                        ? Commons.accessory.get_idx() : Commons.animal.get_idx()));
                params.put("category", category);
                return params;
            }
        };
        // Zero retries mean a timeout ends in the error listener without a second request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(response);
            // A code other than "0" or bad JSON leaves the old rows and the old no_result state
            // untouched.
            if (result.getString("result_code").equals("0")) {
                JSONArray data = result.getJSONArray("data");
                // Clearing first keeps rows from doubling if getRatings runs again.
                ratings.clear();
                for (int i = 0; i < data.length(); i++) ratings.add(data.getJSONObject(i));
                list.setAdapter(new RatingAdapter());
                // The empty-state view appears only for an empty array, such as "data":[], and is
                // hidden otherwise.
                findViewById(R.id.no_result).setVisibility(ratings.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
        }
    }

    /**
     * Shows one row per entry in ratings and uses the position as the item id.
     */
    class RatingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ratings.size();
        }

        @Override
        public Object getItem(int position) {
            return ratings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is handed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(RatingListActivity.this).inflate(R.layout.item_rating, parent, false);
            }
            // Missing keys give "" for text through optString and 0 stars through the optDouble
            // default.
            JSONObject rating = ratings.get(position);
            ((TextView) convertView.findViewById(R.id.member_name)).setText(rating.optString("member_name"));
            ((RatingBar) convertView.findViewById(R.id.ratingbar)).setRating((float) rating.optDouble("rating", 0));
            ((TextView) convertView.findViewById(R.id.comment)).setText(rating.optString("comment"));
            // date_time must be a whole number in text form; a missing value ("") or non-numeric
            // text makes parseLong throw, and the date is left blank.
            try {
                ((TextView) convertView.findViewById(R.id.date_time)).setText(
                        DateMain.getDateStr(Long.parseLong(rating.optString("date_time"))));
            } catch (NumberFormatException e) {
                ((TextView) convertView.findViewById(R.id.date_time)).setText("");
            }
            String photo = rating.optString("member_photo");
            // An empty photo skips Picasso; otherwise the anonymous picture shows while loading
            // and again if loading fails.
            if (photo.length() > 0) {
                Picasso.with(RatingListActivity.this).load(photo).placeholder(R.drawable.anonymous)
                        .error(R.drawable.anonymous).into((ImageView) convertView.findViewById(R.id.member_photo));
            }
            return convertView;
        }
    }
}
