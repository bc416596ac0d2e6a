/*
 * Lists groups of one of four kinds (center, hospital, hotel, veterinary) in a grid, with a banner
 * ad that shows or hides with the ad lifecycle. Choosing a tab or resuming the screen sets
 * selectedCategory and posts the current member's id to getGroups. parseGetGroupsResponse turns
 * each returned item into a Group, including a LatLng built from its coordinate strings, and keeps
 * those in the current category that another member owns. Category filtering reads
 * selectedCategory when the response arrives, not when the request was sent. The search field
 * filters the same adapter.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.GroupListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Group;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.model.LatLng;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{

    GridView list;
    ArrayList<Group> groups = new ArrayList<>();
    /**
     * Created with the field; the text watcher and the response parser both act on this instance.
     */
    GroupListAdapter adapter = new GroupListAdapter(this);
    AVLoadingIndicatorView progressBar;
    TextView title;

    SwipyRefreshLayout ui_RefreshLayout;

    LinearLayout searchBar;
    EditText ui_edtsearch;
    ImageView cancelButton, searchButton;

    /**
     * Lower-case keys matched exactly against each group's category field; an empty value means no
     * tab has been chosen yet.
     */
    String selectedCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        // Keeps the keyboard closed on entry despite the focus request on the search field further
        // down.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        title = findViewById(R.id.title);

        ui_RefreshLayout =                findViewById(R.id.swipe_refresh_layout);
        ui_RefreshLayout.setOnRefreshListener(this);
        // Pull-up only; onRefresh below has an empty body, so the gesture starts no fetch on this
        // screen.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);



        searchBar = findViewById(R.id.search_bar);

        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);

        ui_edtsearch =                            findViewById(R.id.edt_search);
        ui_edtsearch.setFocusable(true);
        ui_edtsearch.requestFocus();
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        ui_edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lower-cased with the device locale after each edit, so " Vet "
                // becomes "vet" before it reaches the adapter.
                String text = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });



        list = findViewById(R.id.list);

        setupUI((FrameLayout) findViewById(R.id.activity), GroupsActivity.this);
        // Initialises the ads SDK with the app id before the banner's first load request below.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is shown once an ad loads or opens and hidden when it closes; a failed load
        // changes nothing, so the view keeps the visibility it already had.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mAdView.setVisibility(View.GONE);
            }
        });
        mAdView.loadAd(adRequest);

    }


    /**
     * Hides all four indicators so each selector, which then shows its own, leaves one visible.
     */
    private void clearIndicators(){
        findViewById(R.id.indicator_center).setVisibility(View.GONE);
        findViewById(R.id.indicator_hospital).setVisibility(View.GONE);
        findViewById(R.id.indicator_hotel).setVisibility(View.GONE);
        findViewById(R.id.indicator_veterinary).setVisibility(View.GONE);
    }


    /**
     * Click handler that ignores the clicked View; it marks the center tab, records "center" and
     * fetches. The other three selectors differ only in indicator and category string.
     */
    public void selanimalcenter(View view){
        clearIndicators();
        findViewById(R.id.indicator_center).setVisibility(View.VISIBLE);

        selectedCategory = "center";
        getGroupsByCategory(selectedCategory);
    }

    public void selhospital(View view){
        clearIndicators();
        findViewById(R.id.indicator_hospital).setVisibility(View.VISIBLE);

        selectedCategory = "hospital";
        getGroupsByCategory(selectedCategory);
    }

    public void selhotel(View view){
        clearIndicators();
        findViewById(R.id.indicator_hotel).setVisibility(View.VISIBLE);

        selectedCategory = "hotel";
        getGroupsByCategory(selectedCategory);
    }

    public void selveterinary(View view){
        clearIndicators();
        findViewById(R.id.indicator_veterinary).setVisibility(View.VISIBLE);

        selectedCategory = "veterinary";
        getGroupsByCategory(selectedCategory);
    }




    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and on every return, restoring the indicator from selectedCategory
        // and fetching again; an empty value means first entry and makes center the default.
        clearIndicators();

        if (selectedCategory.length() > 0){
            if (selectedCategory.equals("center")){
                findViewById(R.id.indicator_center).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("hospital")){
                findViewById(R.id.indicator_hospital).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("hotel")){
                findViewById(R.id.indicator_hotel).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("veterinary")){
                findViewById(R.id.indicator_veterinary).setVisibility(View.VISIBLE);
            }

            getGroupsByCategory(selectedCategory);
        }else{
            findViewById(R.id.indicator_center).setVisibility(View.VISIBLE);
            selectedCategory = "center";

            getGroupsByCategory(selectedCategory);
        }


    }



    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }


    public void search(View view){
        // Swaps the search button for the cancel button and the title for the search bar;
        // cancelSearch undoes each change.
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }


    public void cancelSearch(View view){
        // Hides the bar but keeps the typed text, so the adapter filter stays applied.
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }


    public void viewMyGroups(View view){
        startActivity(new Intent(getApplicationContext(), MyGroupsActivity.class));
        // Called right after startActivity, which is when Android applies a custom transition
        // pair.
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }


    /**
     * Only member_id is posted; the category parameter is unused and filtering happens locally in
     * parseGetGroupsResponse.
     */
    private void getGroupsByCategory(final String category){
        // Hidden again by the error listener and by parseGetGroupsResponse, so a finished request
        // clears it either way.
        progressBar.setVisibility(View.VISIBLE);

        String url = ReqConst.SERVER_URL + "getGroups";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);

                        VolleyLog.v("Response:%n %s", response.toString());
                        parseGetGroupsResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On failure only the spinner is hidden; the grid keeps its previous contents.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Commons.thisUser must be non-null here. Volley calls getParams when it builds
                // the request body, so the id is read at send time rather than when the request is
                // created.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));

                return params;
            }
        };

        // 60000 ms timeout, one attempt with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue(stringRequest, url);

    }


    public void parseGetGroupsResponse(String response){
        // Hidden before parsing so the spinner clears even when parsing throws or result_code
        // differs from "0".
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result_code = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", result_code);

            // Any other result code leaves the grid, the adapter and the no-result panel as they
            // were.
            if (result_code.equals("0")){
                groups.clear();

                JSONArray datas = jsonObject.getJSONArray("data");

                for (int i = 0; i < datas.length(); i++){
                    JSONObject item = (JSONObject) datas.get(i);

                    Group group = new Group();
                    group.setIdx(item.getInt("id"));
                    group.setUserId(item.getInt("member_id"));
                    group.setName(item.getString("name"));
                    group.setLogo_url(item.getString("logo_url"));
                    group.setCategory(item.getString("category"));
                    group.setAddress(item.getString("address"));
                    // Coordinates arrive as strings. A non-numeric value throws
                    // NumberFormatException, caught below like a JSON error.
                    group.setLat(Double.parseDouble(item.getString("latitude")));
                    group.setLng(Double.parseDouble(item.getString("longitude")));
                    // Built from the values just stored, so setLat and setLng must run before this
                    // line.
                    group.setLatLng(new LatLng(group.getLat(), group.getLng()));
                    group.setRegistered_time(item.getString("registered_time"));
                    group.setSchedules(item.getString("schedules"));
                    group.setStory(item.getString("story"));
                    group.setContacts(item.getInt("contacts"));
                    group.setEmail(item.getString("email"));
                    group.setPhone_number(item.getString("phone_number"));
                    group.setWebsite_url(item.getString("website_url"));
                    group.setBirth_date(item.getString("birth_date"));

                    // Only the exact string "yes" marks the group as liked; "no", "Yes" or an
                    // empty string all give false.
                    if (item.getString("isLike").equals("yes")){
                        group.setLike(true);
                    }else{
                        group.setLike(false);
                    }

                    // Example: with selectedCategory "hotel" and a current user id of 3, an item
                    // with category "hotel" and member_id 8 is kept, while one with member_id 3 or
                    // category "hospital" is dropped.
                    if (group.getCategory().equals(selectedCategory)){
                        if (group.getUserId() != Commons.thisUser.get_idx()){
                            groups.add(group);
                        }
                    }
                }

                // Based on the filtered list, so a non-empty response can still show the no-result
                // panel.
                if (groups.isEmpty()){
                    ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                }else{
                    ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.GONE);
                }

                adapter.setDatas(groups);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);

            }


        } catch (JSONException | NumberFormatException e) {
            // A missing key, a wrong type or a bad coordinate aborts the whole parse; groups may
            // be partly rebuilt, but setDatas is not called.
            e.printStackTrace();
        }
    }
}
