/*
 * Lists the signed-in member's own groups of one chosen category in a grid, fetching groups from
 * the server and filtering them on the device. Each onResume and each category tap calls
 * getMyGroups, which posts the member id to getGroups. parseGroupsResponse then keeps only the
 * entries whose member_id and category match the current member and selectedCategory, rebuilds the
 * groups list and hands it to the adapter. The progress bar is shown when a request starts and
 * hidden when its response or error arrives. Add clears Commons.group and opens NewGroupActivity
 * with the shown category.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.adapters.GroupListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Group;
import com.google.android.gms.maps.model.LatLng;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in member's own groups of one category (the twin of GroupsActivity, which hides
 * them). Add opens NewGroupActivity for a new group of the shown category; a tile opens it to
 * edit that group (GroupListAdapter).
 */
public class MyGroupsActivity extends BaseActivity {

    GridView list;
    /**
     * Reused across loads: it is cleared and refilled on each response whose result code is "0",
     * then given to the adapter.
     */
    ArrayList<Group> groups = new ArrayList<>();
    GroupListAdapter adapter = new GroupListAdapter(this);
    AVLoadingIndicatorView progressBar;

    /** "center", "hospital", "hotel" or "veterinary", as the server stores it. */
    String selectedCategory = "center";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        list = findViewById(R.id.list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes a group added or edited in NewGroupActivity appear on
        // return. The first load also happens here, right after onCreate.
        getMyGroups();
    }

    private void clearIndicators(){
        findViewById(R.id.indicator_center).setVisibility(View.GONE);
        findViewById(R.id.indicator_hospital).setVisibility(View.GONE);
        findViewById(R.id.indicator_hotel).setVisibility(View.GONE);
        findViewById(R.id.indicator_veterinary).setVisibility(View.GONE);
    }

    /**
     * Only one of the four indicators stays visible. selectedCategory is set before the reload
     * because the parse filters by the value it holds when the response arrives.
     */
    private void selectCategory(String category, int indicator){
        clearIndicators();
        findViewById(indicator).setVisibility(View.VISIBLE);
        selectedCategory = category;
        getMyGroups();
    }

    public void selanimalcenter(View view){
        selectCategory("center", R.id.indicator_center);
    }

    public void selhospital(View view){
        selectCategory("hospital", R.id.indicator_hospital);
    }

    public void selhotel(View view){
        selectCategory("hotel", R.id.indicator_hotel);
    }

    public void selveterinary(View view){
        selectCategory("veterinary", R.id.indicator_veterinary);
    }

    public void addGroup(View view){
        // A null Commons.group tells NewGroupActivity to register a new group.
        Commons.group = null;
        Intent intent = new Intent(getApplicationContext(), NewGroupActivity.class);
        intent.putExtra("category", selectedCategory);
        startActivity(intent);
    }

    private void getMyGroups(){
        progressBar.setVisibility(View.VISIBLE);

        String url = ReqConst.SERVER_URL + "getGroups";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        parseGroupsResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The server gets only the member id; the category filter is applied on the device
                // in parseGroupsResponse.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };

        // With zero retries, a request that runs past Constants.VOLLEY_TIME_OUT goes straight to
        // the error listener, which hides the spinner and leaves the grid as it was.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(stringRequest, url);
    }

    public void parseGroupsResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // result_code is compared as a string. Any value other than "0" leaves the list and
            // grid untouched, apart from the hidden spinner.
            if (jsonObject.getString("result_code").equals("0")){
                groups.clear();
                JSONArray datas = jsonObject.getJSONArray("data");
                for (int i = 0; i < datas.length(); i++){
                    JSONObject item = (JSONObject) datas.get(i);
                    // Only my own groups of the shown category.
                    if (item.getInt("member_id") != Commons.thisUser.get_idx()
                            || !item.getString("category").equals(selectedCategory)) continue;

                    // Example: signed in as member 7 with "hotel" shown, an item with member_id 7
                    // and category "center" is skipped above, while one with member_id 7 and
                    // "hotel" is built here.
                    Group group = new Group();
                    group.setIdx(item.getInt("id"));
                    group.setUserId(item.getInt("member_id"));
                    group.setName(item.getString("name"));
                    group.setLogo_url(item.getString("logo_url"));
                    group.setCategory(item.getString("category"));
                    group.setAddress(item.getString("address"));
                    // Coordinates arrive as strings. One that will not parse throws
                    // NumberFormatException, which lands in the catch below before the no-result
                    // frame and the adapter are refreshed.
                    group.setLat(Double.parseDouble(item.getString("latitude")));
                    group.setLng(Double.parseDouble(item.getString("longitude")));
                    group.setLatLng(new LatLng(group.getLat(), group.getLng()));
                    group.setRegistered_time(item.getString("registered_time"));
                    group.setSchedules(item.getString("schedules"));
                    group.setStory(item.getString("story"));
                    group.setContacts(item.getInt("contacts"));
                    group.setEmail(item.getString("email"));
                    group.setPhone_number(item.getString("phone_number"));
                    group.setWebsite_url(item.getString("website_url"));
                    group.setBirth_date(item.getString("birth_date"));
                    // Only the exact string "yes" marks the group as liked; any other value gives
                    // false.
                    group.setLike(item.getString("isLike").equals("yes"));
                    groups.add(group);
                }

                ((FrameLayout) findViewById(R.id.no_result)).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.setDatas(groups);
                adapter.notifyDataSetChanged();
                // The adapter is set again on each load, which also covers the first load, when
                // the grid has none yet.
                list.setAdapter(adapter);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
