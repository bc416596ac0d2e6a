/*
 * Shows forum articles for one of four categories (Cheers, Food, Vaccination, Activity) in a list,
 * with a tab indicator marking the chosen one. Choosing a tab or resuming the screen stores the
 * category in selectedCategory and posts to the server's getArticles endpoint. The Volley callback
 * parseGetArticlesResponse then rebuilds articleArrayList, hands it to the shared adapter and
 * toggles the no-result panel. Category filtering happens on the client and reads selectedCategory
 * when the response arrives, so a tab tapped while a request is pending decides what the earlier
 * response shows. Text typed in the search field filters the same adapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.ForumListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Article;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{

    ListView list;
    /**
     * Backing list for the adapter; the sample loader and the response parser both clear and
     * refill this same list in place rather than replacing it.
     */
    ArrayList<Article> articleArrayList = new ArrayList<>();
    /**
     * Created with the field and this activity as context; the search watcher and the response
     * parser both act on this one instance.
     */
    ForumListAdapter adapter = new ForumListAdapter(this);
    AVLoadingIndicatorView progressBar;
    TextView title;

    SwipyRefreshLayout ui_RefreshLayout;

    LinearLayout searchBar;
    EditText ui_edtsearch;
    ImageView cancelButton, searchButton;

    /**
     * Empty until a tab or onResume sets it, and onResume treats empty as "no choice yet". It is
     * compared by exact, case-sensitive equality with each article's category string.
     */
    String selectedCategory = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        // Keeps the soft keyboard closed when the screen opens, even though the search field
        // requests focus further down.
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
        // Only pulling up from the bottom triggers onRefresh, which stops the indicator and
        // reloads the shown category.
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
                // Runs after every edit, deletions included, and trims and lower-cases with the
                // device locale, so "  Dog " reaches the adapter as "dog".
                String text = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });



        list = findViewById(R.id.list);

        setupUI((FrameLayout) findViewById(R.id.activity), ForumActivity.this);

    }


    /**
     * Hides all four tab indicators; each selector calls this first and then shows its own, so one
     * indicator is left visible.
     */
    private void clearIndicators(){
        findViewById(R.id.indicator_cheers).setVisibility(View.GONE);
        findViewById(R.id.indicator_food).setVisibility(View.GONE);
        findViewById(R.id.indicator_vaccination).setVisibility(View.GONE);
        findViewById(R.id.indicator_activity).setVisibility(View.GONE);
    }


    /**
     * Takes the clicked View so it can serve as a click handler, but does not read it. Marks the
     * Cheers tab, records the category and starts a fetch; the other three selectors follow the
     * same steps with their own indicator and category string.
     */
    public void selcheers(View view){
        clearIndicators();
        findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);

        selectedCategory = "Cheers";
        getArticlesForCategory(selectedCategory);
    }

    public void selfood(View view){
        clearIndicators();
        findViewById(R.id.indicator_food).setVisibility(View.VISIBLE);

        selectedCategory = "Food";
        getArticlesForCategory(selectedCategory);
    }

    public void selvaccination(View view){
        clearIndicators();
        findViewById(R.id.indicator_vaccination).setVisibility(View.VISIBLE);

        selectedCategory = "Vaccination";
        getArticlesForCategory(selectedCategory);
    }

    public void selactivity(View view){
        clearIndicators();
        findViewById(R.id.indicator_activity).setVisibility(View.VISIBLE);

        selectedCategory = "Activity";
        getArticlesForCategory(selectedCategory);
    }


    @Override
    public void onResume() {
        // Runs on first show and on every return to this screen, so the list is fetched again each
        // time. A stored value matching none of the four names shows no indicator but is still
        // fetched.
        super.onResume();

        clearIndicators();
        if (selectedCategory.length() > 0){
            if (selectedCategory.equals("Cheers")){
                findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("Food")){
                findViewById(R.id.indicator_food).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("Vaccination")){
                findViewById(R.id.indicator_vaccination).setVisibility(View.VISIBLE);
            }else if (selectedCategory.equals("Activity")){
                findViewById(R.id.indicator_activity).setVisibility(View.VISIBLE);
            }

            getArticlesForCategory(selectedCategory);

        }
        else{
            // On the first resume after creation selectedCategory is still empty, so Cheers
            // becomes the default tab.
            findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);
            selectedCategory = "Cheers";

            getArticlesForCategory(selectedCategory);
        }

    }


    // Fills the list with built-in sample articles.
    private void getArticles(){

        String []names = new String[] { "Nora Keld", "Tessa Brook", "Mira Holt","Elsa Wren","Greta Moss","Ivy Lorne","Kara Field"};
        String []photo_urls = new String[]{               "https://photos.example/avatar1.jpg",
                "https://photos.example/avatar2.jpg",
                "https://photos.example/avatar3.jpg",
                "https://photos.example/avatar4.jpg",
                "https://photos.example/avatar5.jpg",
                "https://photos.example/avatar6.jpg",
                "https://photos.example/avatar7.jpg"
        };
        int []views =                   new int[]{                                                       12,                     36,                     125,                    92,                       78,                     106,                     88};
        String []dates =                   new String[]{                                    "1536713327000",       "1551055727000",     "1552697327000",      "1553388527000",    "1548463727000",
                "1547254127000",      "1553734127000"};
        String []articles =                   new String[]{
                "What do dogs think about when they are lying around?",
                "How would a dog react if I tried to lick its face?",
                "If dogs had Quora, what kinds of questions would they ask?",
                "What do you think dogs are thinking while riding in a car?",
                "What would happen if you gave a dog a doughnut?",
                "Is it okay to talk to your dog like he’s a human being?",
                "When my dog and I have growling matches, she always insists on the last growl. Is this normal?"
        };


        articleArrayList.clear();
        // The parallel arrays are read by the same index with names.length as the bound, so each
        // array needs at least as many entries as names or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int idx = 0; idx < names.length; idx++){
            Article article = new Article();
            article.setUserName(names[idx]);
            article.setUserPictureUrl(photo_urls[idx]);
            article.setViews(views[idx]);
            article.setDate(dates[idx]);
            article.setArticle(articles[idx]);

            articleArrayList.add(article);
        }


        // Attaches the adapter to the list here as well; the server path sets it again after each
        // successful parse.
        adapter.setDatas(articleArrayList);
        list.setAdapter(adapter);




    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Stops the pull indicator at once; the reload shows its progress through progressBar in
        // getArticlesForCategory instead.
        ui_RefreshLayout.setRefreshing(false);
        getArticlesForCategory(selectedCategory);
    }

    // Returns the part before the first space, or the whole name if there is none.
    private String getFirstName(String name){
        if (name.contains(" ")){
            // A space at index 0 fails this check, so " ab" comes back unchanged, while "ab cd"
            // has its space at index 2 and yields "ab".
            if (name.indexOf(" ") >= 1){
                String firstName = name.substring(0, name.indexOf(" "));
                String lastName = name.substring(name.indexOf(" ") + 1, name.length());


                return firstName;
            }
        }

        return name;
    }


    public void search(View view){
        // Swaps the search button for the cancel button and the title for the search bar;
        // cancelSearch reverses all four changes.
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }


    public void cancelSearch(View view){
        // Hides the bar without clearing ui_edtsearch, so a filter already applied to the adapter
        // stays in effect.
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }


    public void viewMyPosts(View view){
        // Stores the list mode in the static Commons before MyForumActivity is started, so the
        // value is in place by the time that activity is created.
        Commons.articlelistguide = "myarticles";
        startActivity(new Intent(getApplicationContext(), MyForumActivity.class));
        // Called right after startActivity, which is when Android applies a custom enter and exit
        // animation pair.
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }


    private void getArticlesForCategory(final String category){
        // Hidden again by the error listener and by parseGetArticlesResponse, so a finished
        // request clears it either way.
        progressBar.setVisibility(View.VISIBLE);

        String url = ReqConst.SERVER_URL + "getArticles";

        // The anonymous StringRequest subclass adds no getParams override, so this POST sends no
        // form parameters; category and author filtering are done in parseGetArticlesResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);

                        VolleyLog.v("Response:%n %s", response.toString());
                        parseGetArticlesResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // A failed request only hides the spinner; the list keeps whatever it showed
                // before.
                progressBar.setVisibility(View.GONE);
            }
        }) {
        };

        // A single 60-second timeout; with zero retries and backoff 1.0 the request is attempted
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue(stringRequest, url);

    }


    public void parseGetArticlesResponse(String response){
        // Hidden before parsing so the spinner clears even when parsing throws or result_code is
        // not "0".
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result_code = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", result_code);

            // Any other result code leaves the list, the adapter and the no-result panel
            // untouched.
            if (result_code.equals("0")){
                articleArrayList.clear();

                JSONArray datas = jsonObject.getJSONArray("data");

                for (int i = 0; i < datas.length(); i++){
                    JSONObject item = (JSONObject) datas.get(i);

                    Article article = new Article();
                    article.setIdx(item.getInt("id"));
                    article.setUserId(item.getInt("member_id"));
                    article.setUserName(item.getString("member_name"));
                    article.setUserPictureUrl(item.getString("member_photo"));
                    article.setCategory(item.getString("category"));
                    article.setArticle(item.getString("article"));
                    article.setDate(item.getString("date_time"));
                    article.setViews(item.getInt("views_count"));
                    article.setComments(item.getInt("comments_count"));


                    // Keeps only items in the current tab written by another member. Example: with
                    // selectedCategory "Food" and a current user id of 5, an item with category
                    // "Food" and member_id 7 is kept, while member_id 5 or category "Cheers" is
                    // skipped.
                    if (article.getCategory().equals(selectedCategory)){
                        if (article.getUserId() != Commons.thisUser.get_idx()){
                            articleArrayList.add(article);
                        }
                    }
                }


                // Based on the filtered list, so a response whose items are all in other
                // categories or by this user still shows the no-result panel.
                if (articleArrayList.isEmpty()){
                    ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                }else{
                    ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.GONE);
                }

                adapter.setDatas(articleArrayList);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);

            }


        } catch (JSONException e) {
            // A missing key or wrong type anywhere aborts the whole parse; articleArrayList may
            // then be partly rebuilt, but setDatas is not called.
            e.printStackTrace();
        }
    }

}
