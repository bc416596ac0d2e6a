/*
 * Shows a grid of animals fetched from the server, in one of four modes read from the shared
 * Commons.animallistguide value: "myanimals", "allanimals", "useranimals" or "favorites". onResume
 * sets the title and starts a Volley POST, either getAllAnimals or getFavoriteAnimals. The
 * matching parser rebuilds the shared Commons.animals list, then reapplies the tab filter saved in
 * Commons.selectedAnimalOption, which feeds the adapter and the grid. The tab handlers re-filter
 * Commons.animals locally without a network call, and typed search text goes to adapter.filter.
 * onCreate must bind the views first, because the parsers and onRefresh use list, progressBar and
 * title.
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.selvirex.selvirex.adapters.AnimalListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Animal;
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

/**
 * Listens for the bottom swipe gesture of the refresh layout; every data path ends by handing a
 * list to the one adapter and re-attaching it to the grid.
 */
public class AnimalListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Grid that shows the adapter; it is given the adapter again after each filter or parse.
     */
    GridView list;

    /**
     * Scratch list for a filtered subset of Commons.animals. The mine, lost, found and fordonation
     * tabs clear and refill it. The "all" tab skips it and passes Commons.animals straight to the
     * adapter.
     */
    ArrayList<Animal> animals = new ArrayList<>();
    /**
     * Built when the field is set up, with this activity as its context. The same instance serves
     * every tab, search and reload.
     */
    AnimalListAdapter adapter = new AnimalListAdapter(this);

    SwipyRefreshLayout ui_RefreshLayout;
    TextView title;
    LinearLayout searchBar;
    AVLoadingIndicatorView progressBar;
    ImageView cancelButton;
    ImageView searchButton;
    EditText ui_edtsearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and views only; data loading is left to onResume, which also runs
        // after onCreate on first launch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_list);

        // Keeps the soft keyboard closed at start, even though the search field asks for focus a
        // few lines later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.loading_bar);
        //Initializing our widgets
        title = findViewById(R.id.title);
        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // This activity receives the swipe through onRefresh.
        ui_RefreshLayout.setOnRefreshListener(this);
        // A refresh is triggered only by pulling up from the bottom edge of the list.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        searchBar = findViewById(R.id.search_bar);
        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);

        ui_edtsearch = findViewById(R.id.edt_search);
        ui_edtsearch.setFocusable(true);
        // The search field takes focus at start; the soft input mode set above stops this from
        // opening the keyboard.
        ui_edtsearch.requestFocus();
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");

        ui_edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters with the whole current text, not just the change. The text
                // is trimmed and lower-cased in the default locale, so "  Rex " is passed on as
                // "rex".
                String text = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });

        // The grid also serves as the scroll source that decides whether the add button shows.
        list = findViewById(R.id.list);
        //while the user scrolls, hide add button
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A non-zero state means the list is being dragged or flung. The add button is
                // hidden while the list moves and shown again when it comes to rest (state 0),
                // except in favourites, which never show it.
                if (scrollState > SCROLL_STATE_IDLE) {
                    ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.GONE);
                } else if (!Commons.animallistguide.equals("favorites")) {
                    ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //if we are showing current user's own animal list or selected user's animal list or favorite animal list, we hide the my pets filter option
        if (Commons.animallistguide.equals("myanimals") || Commons.animallistguide.equals("useranimals") || Commons.animallistguide.equals("favorites")) {
            ((LinearLayout)findViewById(R.id.lyt_mypets)).setVisibility(View.GONE);
        }

        // Hands the root frame and this activity to the BaseActivity helper.
        setupUI(((FrameLayout) findViewById(R.id.activity)), AnimalListActivity.this);
    }
    // clear filter state
    private void clearIndicators () {
        ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_mypets)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_lostanimals)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_foundanimals)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_animalsfordonation)).setBackgroundResource(R.drawable.noselected_tab_background);
    }
    //filter features for animal list,
    //filter methods also filter animals in adapter
    public void showallanimals(View v) {
        // The choice is stored in Commons, so the next parse after a resume or refresh reapplies
        // the same tab.
        Commons.selectedAnimalOption = "all";
        // Resets all five tab backgrounds before one is highlighted, so only one tab ever looks
        // selected.
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
        // This tab uses the shared list as it stands, with no filtering and no use of the local
        // animals list.
        adapter.setDatas(Commons.animals);
        // Shows the no_result overlay when the tab yields nothing, and hides it otherwise.
        if (adapter.getCount() ==0 )
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        else
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        // Re-attaching the adapter makes the grid rebuild its cells from the new data.
        list.setAdapter(adapter);
    }

    public void showmypets(View v) {
        // The "mine" tab keeps animals whose owner id equals the signed-in user's id.
        Commons.selectedAnimalOption = "mine";
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_mypets)).setBackgroundResource(R.drawable.selelcted_tab_background);
        // Cleared first so repeated taps don't stack duplicates from earlier filters.
        animals.clear();
        for (int i = 0 ; i < Commons.animals.size() ; i ++) {
            // For example, with a signed-in user id of 7, only animals whose member_id was 7 are
            // kept.
            if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx())
                animals.add(Commons.animals.get(i));
        }
        adapter.setDatas(animals);
        if (adapter.getCount() ==0 )
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        else
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        list.setAdapter(adapter);
    }

    public void showlostanimals(View v) {
        // Keeps animals whose option string is exactly "lost"; the match is case-sensitive, so
        // "Lost" is dropped.
        Commons.selectedAnimalOption = "lost";
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_lostanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
        animals.clear();
        for (int i = 0 ; i < Commons.animals.size() ; i ++) {
            if (Commons.animals.get(i).get_option().equals("lost"))
                animals.add(Commons.animals.get(i));
        }
        adapter.setDatas(animals);
        if (adapter.getCount() ==0 )
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        else
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        list.setAdapter(adapter);
    }

    public void showfoundanimals(View v) {
        // Same pattern as the lost tab, matching option "found".
        Commons.selectedAnimalOption = "found";
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_foundanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
        animals.clear();
        for (int i = 0 ; i < Commons.animals.size() ; i ++) {
            if (Commons.animals.get(i).get_option().equals("found"))
                animals.add(Commons.animals.get(i));
        }
        adapter.setDatas(animals);
        if (adapter.getCount() ==0 )
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        else
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        list.setAdapter(adapter);
    }

    public void showanimalsfordonation(View v) {
        // Same pattern as the lost tab, matching option "fordonation".
        Commons.selectedAnimalOption = "fordonation";
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_animalsfordonation)).setBackgroundResource(R.drawable.selelcted_tab_background);
        animals.clear();
        for (int i = 0 ; i < Commons.animals.size() ; i ++) {
            if (Commons.animals.get(i).get_option().equals("fordonation"))
                animals.add(Commons.animals.get(i));
        }
        adapter.setDatas(animals);
        if (adapter.getCount() ==0 )
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        else
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Runs each time the activity returns to the front, for example after NewAnimalActivity
        // closes, so the list is fetched again every time.
        super.onResume();
        //the list might show my animals, all animals, a user's animals or favorites.
        //depending on it, we display different title and data
        if (Commons.animallistguide.equals("myanimals")) {
            title.setText(getString(R.string.my_animals));
        }else if (Commons.animallistguide.equals("allanimals")) {
            title.setText(getString(R.string.network_animals));
        }else if (Commons.animallistguide.equals("useranimals")) {
            // Titles another user's list with their first name. For "Anna Maria Lopez" the title
            // is "Anna's " followed by the animals string.
            title.setText(getFirstName(Commons.user.get_name()) + "'s " + getString(R.string.animals));
        }else if (Commons.animallistguide.equals("favorites")) {
            title.setText(getString(R.string.favorite_animals));
            ((ImageView)findViewById(R.id.addButton)).setVisibility(View.GONE);
            getFavoriteAnimals();
            return;
        }
        // Each mode other than favourites loads from the same endpoint; parseGetAllAnimalsResponse
        // then keeps the animals that fit the mode.
        getAllAnimals();
    }
    //get first name from whole name for title of animal list for other users
    private String getFirstName(String wholeName) {
        // Returns the text before the first space, but only when that space is at index 1 or
        // later. "Bob Smith" gives "Bob". " Bob" has its space at index 0 and is returned whole. A
        // name with no space is returned as it is.
        if (wholeName.contains(" ")) {
            if (wholeName.indexOf(" ") >= 1) {
                String firstName = wholeName.substring(0, wholeName.indexOf(" "));
                String lastName = wholeName.substring(wholeName.indexOf(" ") + 1, wholeName.length());
                wholeName = firstName;
            }
        }
        return wholeName;
    }
    //ui search feature
    public void search(View v) {
        // Swaps the title for the search bar and swaps the search icon for the cancel icon.
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    //ui search feature
    public void cancelSearch(View v) {
        // Reverses the swap in search(); the text in ui_edtsearch is not cleared here.
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }
    //go to new animal activity for editing new animal's profile
    public void toNewAnimal(View v) {
        // On return from the new-animal screen, onResume fetches the list again.
        startActivity(new Intent(getApplicationContext(), NewAnimalActivity.class));
    }

    /**
     * The bottom swipe calls this: it stops the swipe spinner and fetches the list again.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The swipe spinner stops at once; the separate progressBar shows the request instead.
        ui_RefreshLayout.setRefreshing(false);
        // Refetches from whichever endpoint matches the current mode, the same choice onResume
        // makes.
        if (Commons.animallistguide.equals("favorites")) getFavoriteAnimals(); else getAllAnimals();
    }
    //get animals
    public void getAllAnimals() {
        // The full endpoint URL doubles as the tag the request is queued under.
        String REQUEST_TAG = ReqConst.SERVER_URL+"getAllAnimals";
        // Hidden again either by the error listener or at the start of the parser.
        progressBar.setVisibility(View.VISIBLE);
        //using volley server call
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);

                VolleyLog.v("Response:%n %s", response.toString());
                // Parsing, filtering and UI updates all happen in the parser.
                parseGetAllAnimalsResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On failure the spinner is hidden and the current grid is left as it was.
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {@Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            // Only the signed-in user's id is sent, whatever the mode. The mode and owner
            // filtering happen on the client in the parser.
            params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
            return params;
        }
        };
        // Timeout from Constants, with zero retries, so a timed-out request is not sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queues the request on the app-wide Volley queue held by the application singleton.
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }
    //parse json from server
    public void parseGetAllAnimalsResponse(String response) {
        // Hidden before parsing, so the spinner is gone even if the JSON turns out to be
        // malformed.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject resp = new JSONObject(response);
            Log.d("RESPONSE=====> :",resp.toString());
            String rcode = resp.getString("result_code");
            Log.d("Rcode=====> :",rcode);
            // A result_code of "0" means success. Any other code shows the server-issue toast and
            // leaves the shared list and the grid untouched.
            if (rcode.equals("0")) {
                //successful operation
                Commons.animals.clear();
                JSONArray animalarray = resp.getJSONArray("data");
                for (int i = 0; i < animalarray.length(); i++) {
                    // Every element of the data array is expected to be a JSON object holding all
                    // the keys read below.
                    JSONObject animalObj = (JSONObject) animalarray.get(i);
                    Animal animal = new Animal();
                    animal.set_idx(animalObj.getInt("id"));
                    animal.set_userId(animalObj.getInt("member_id"));
                    animal.set_name(animalObj.getString("name"));
                    animal.set_address(animalObj.getString("address"));
                    // Coordinates and the other numeric fields arrive as JSON strings and are
                    // parsed into numbers here.
                    animal.set_lat(Double.parseDouble(animalObj.getString("latitude")));
                    animal.set_lng(Double.parseDouble(animalObj.getString("longitude")));
                    // The parsed coordinates are also kept together as one LatLng beside the
                    // separate lat and lng values.
                    LatLng latLng = new LatLng(animal.get_lat(), animal.get_lng());
                    animal.set_latLng(latLng);
                    animal.set_phone_number(animalObj.getString("phone_number"));
                    animal.set_category(animalObj.getString("category"));
                    animal.set_birthday(animalObj.getString("birthday"));
                    animal.set_photoUrl(animalObj.getString("photo_url"));
                    animal.set_videoThumbUrl(animalObj.getString("video_thumb_url"));
                    animal.set_videoUrl(animalObj.getString("video_url"));
                    animal.set_races(animalObj.getString("races"));
                    animal.set_eyes(animalObj.getString("eyes"));
                    animal.set_price(Double.parseDouble(animalObj.getString("price")));
                    animal.set_inventory(Integer.parseInt(animalObj.getString("inventory")));
                    animal.set_height(Double.parseDouble(animalObj.getString("height")));
                    animal.set_weight(Double.parseDouble(animalObj.getString("weight")));
                    animal.set_websiteUrl(animalObj.getString("website_url"));
                    animal.set_veterinary(animalObj.getString("veterinary"));
                    animal.set_sex(animalObj.getString("sex"));
                    animal.set_fertile(animalObj.getString("fertile"));
                    animal.set_breeding(animalObj.getString("breeding"));
                    animal.set_fav_food(animalObj.getString("fav_food"));
                    // The registration time is parsed as a long.
                    animal.set_registered_time(Long.parseLong(animalObj.getString("registered_time")));
                    animal.set_views(Integer.parseInt(animalObj.getString("views")));
                    animal.set_status(animalObj.getString("status"));
                    animal.set_ratings(Float.parseFloat(animalObj.getString("ratings")));
                    animal.set_option(animalObj.getString("option"));
                    // Only the exact string "yes" counts as true; "Yes", "1" or anything else
                    // gives false.
                    if (animalObj.getString("isLike").equals("yes"))
                        animal.set_like(true);
                    else
                        animal.set_like(false);
                    // Same exact "yes" rule for the market flag.
                    if (animalObj.getString("market").equals("yes"))
                        animal.set_market(true);
                    else
                        animal.set_market(false);
                    // The mode decides what is kept. myanimals keeps the signed-in user's animals,
                    // allanimals keeps all of them, and useranimals keeps those owned by
                    // Commons.user, the user being viewed. For any other mode value, no animal is
                    // added.
                    if (Commons.animallistguide.equals("myanimals")) {
                        if (animal.get_userId() == Commons.thisUser.get_idx())
                            Commons.animals.add(animal);
                    } else if (Commons.animallistguide.equals("allanimals")) {
                        Commons.animals.add(animal);
                    } else if (Commons.animallistguide.equals("useranimals")) {
                        if (animal.get_userId() == Commons.user.get_idx())
                            Commons.animals.add(animal);
                    }

                }
                //adding to list depending on options of it
                if (Commons.selectedAnimalOption.equals("all")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    adapter.setDatas(Commons.animals);

                } else if (Commons.selectedAnimalOption.equals("mine")) {
                    // "mine" filters on the signed-in user again, after the mode filter above has
                    // already run.
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_mypets)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx())
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("lost")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_lostanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("lost"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("found")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_foundanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("found"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("fordonation")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_animalsfordonation)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("fordonation"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else {
                    // An option matching none of the five tabs falls back to "all" and is saved as
                    // "all", so later parses take the first branch.
                    Commons.selectedAnimalOption = "all";
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    adapter.setDatas(Commons.animals);
                }
                // The empty-state overlay follows the adapter count after filtering, so both an
                // empty server list and an empty tab show it.
                if (adapter.getCount() ==0 )
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                else
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
                // The adapter is re-attached only on success; the error branches below leave the
                // grid showing its old data.
                list.setAdapter(adapter);
            } else {
                // A non-zero result_code reaches here; the spinner was already hidden at the start
                // of the method.
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends parsing. Animals parsed before the error stay
            // in the shared list, but the adapter is not updated.
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }
    //get favorite animals
    public void getFavoriteAnimals() {
        // Favourites use their own endpoint, with the same member_id parameter and the same retry
        // and queue settings.
        String REQUEST_TAG = ReqConst.SERVER_URL+"getFavoriteAnimals";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);

                VolleyLog.v("Response:%n %s", response.toString());
                // Favourites go to a separate parser that keeps every returned animal.
                parseGetAnimalsResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // Same failure handling as getAllAnimals: the spinner is hidden, a toast is shown,
                // and the grid is kept.
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {@Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
            return params;
        }
        };
        // Timeout from Constants, with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }
    //parse json from server
    public void parseGetAnimalsResponse(String response) {
        // Hidden before parsing, so a parse error can't leave the spinner running.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject resp = new JSONObject(response);
            Log.d("RESPONSE=====> :",resp.toString());
            String rcode = resp.getString("result_code");
            Log.d("Rcode=====> :",rcode);
            // Same success rule: only "0" replaces the shared list.
            if (rcode.equals("0")) {
                //successful operation
                Commons.animals.clear();
                JSONArray animalarray = resp.getJSONArray("data");
                for (int i = 0; i < animalarray.length(); i++) {
                    JSONObject animalObj = (JSONObject) animalarray.get(i);
                    Animal animal = new Animal();
                    animal.set_idx(animalObj.getInt("id"));
                    animal.set_userId(animalObj.getInt("member_id"));
                    animal.set_name(animalObj.getString("name"));
                    animal.set_address(animalObj.getString("address"));
                    animal.set_lat(Double.parseDouble(animalObj.getString("latitude")));
                    animal.set_lng(Double.parseDouble(animalObj.getString("longitude")));
                    LatLng latLng = new LatLng(animal.get_lat(), animal.get_lng());
                    animal.set_latLng(latLng);
                    animal.set_phone_number(animalObj.getString("phone_number"));
                    animal.set_category(animalObj.getString("category"));
                    animal.set_birthday(animalObj.getString("birthday"));
                    animal.set_photoUrl(animalObj.getString("photo_url"));
                    animal.set_videoThumbUrl(animalObj.getString("video_thumb_url"));
                    animal.set_videoUrl(animalObj.getString("video_url"));
                    animal.set_races(animalObj.getString("races"));
                    animal.set_eyes(animalObj.getString("eyes"));
                    animal.set_price(Double.parseDouble(animalObj.getString("price")));
                    animal.set_inventory(Integer.parseInt(animalObj.getString("inventory")));
                    animal.set_height(Double.parseDouble(animalObj.getString("height")));
                    animal.set_weight(Double.parseDouble(animalObj.getString("weight")));
                    animal.set_websiteUrl(animalObj.getString("website_url"));
                    animal.set_veterinary(animalObj.getString("veterinary"));
                    animal.set_sex(animalObj.getString("sex"));
                    animal.set_fertile(animalObj.getString("fertile"));
                    animal.set_breeding(animalObj.getString("breeding"));
                    animal.set_fav_food(animalObj.getString("fav_food"));
                    animal.set_registered_time(Long.parseLong(animalObj.getString("registered_time")));
                    animal.set_views(Integer.parseInt(animalObj.getString("views")));
                    animal.set_status(animalObj.getString("status"));
                    animal.set_ratings(Float.parseFloat(animalObj.getString("ratings")));
                    animal.set_option(animalObj.getString("option"));
                    // Same exact "yes" rule for isLike.
                    if (animalObj.getString("isLike").equals("yes"))
                        animal.set_like(true);
                    else
                        animal.set_like(false);
                    // Unlike parseGetAllAnimalsResponse, no mode or owner check runs here; each
                    // parsed animal is added.
                    Commons.animals.add(animal);

                }
                //adding to list depending on options of it
                if (Commons.selectedAnimalOption.equals("all")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    adapter.setDatas(Commons.animals);

                } else if (Commons.selectedAnimalOption.equals("mine")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_mypets)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx())
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("lost")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_lostanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("lost"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("found")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_foundanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("found"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else if (Commons.selectedAnimalOption.equals("fordonation")) {
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_animalsfordonation)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    animals.clear();
                    for (int i = 0 ; i < Commons.animals.size() ; i ++) {
                        if (Commons.animals.get(i).get_option().equals("fordonation"))
                            animals.add(Commons.animals.get(i));
                    }
                    adapter.setDatas(animals);

                } else {
                    // An unknown saved option falls back to "all" and is stored, as in the other
                    // parser.
                    Commons.selectedAnimalOption = "all";
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_allanimals)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    adapter.setDatas(Commons.animals);
                }
                // Shows the overlay when favourites, after tab filtering, leave nothing to show.
                if (adapter.getCount() ==0 )
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                else
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
                // Re-attaching the adapter makes the grid draw the new favourites list.
                list.setAdapter(adapter);
            } else {
                // A non-zero result_code leaves the previous grid in place.
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            // On a JSON error, animals parsed before the failure stay in Commons.animals, but the
            // grid is not refreshed.
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }
}
