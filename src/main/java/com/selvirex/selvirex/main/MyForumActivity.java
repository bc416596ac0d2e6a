/*
 * Shows the signed-in user's own forum articles for one of four categories and lets the user write
 * a new one. Each resume or bottom pull runs loadMyPosts, which marks the selected category's
 * indicator and calls getMyPosts. The Volley response goes to parseGetArticlesResponse, which
 * keeps only rows whose category equals selectedCategory and whose member_id equals
 * Commons.thisUser's idx, then rebinds articleArrayList to the adapter. Writing runs
 * addNewArticle, openCategoryList (fills categoryBox and sel), submitNewArticle, postNewArticle
 * and parsePostArticleResponse, which on success switches selectedCategory to the posted category
 * and reloads. Typing in the search field passes the text to the adapter's filter.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selvirex.selvirex.adapters.ForumListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Article;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyForumActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    CircleImageView myPicture;
    AVLoadingIndicatorView progressBar;
    TextView title;
    ListView list;
    SwipyRefreshLayout ui_RefreshLayout;
    LinearLayout searchBar;
    /**
     * Shared by getArticles and parseGetArticlesResponse; each clears it and refills it before
     * handing it to the adapter.
     */
    ArrayList<Article> articleArrayList = new ArrayList<Article>();
    /**
     * Built in the field initializer, before onCreate runs, with this activity passed as its
     * argument.
     */
    ForumListAdapter adapter = new ForumListAdapter(this);
    EditText ui_edtsearch;
    ImageView searchButton;
    ImageView cancelButton;
    EditText articleBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forum);
        // The keyboard starts hidden even though the search field takes focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar_header_view = findViewById(R.id.toolbar);
        toolbar_header_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        myPicture = findViewById(R.id.myPicture);
        // The newuser drawable is shown while the photo loads and also if loading fails.
        Picasso.with(getApplicationContext()).load(Commons.thisUser.get_photoUrl()).error(R.drawable.newuser).placeholder(R.drawable.newuser).into(myPicture);
        progressBar = findViewById(R.id.loading_bar);
        title = findViewById(R.id.title);

        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The refresh indicator is switched off at once in onRefresh; progressBar shows the
        // loading instead.
        ui_RefreshLayout.setOnRefreshListener(this);
        // Only pull-from-bottom triggers onRefresh, which stops the indicator and reloads my posts.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        searchBar = findViewById(R.id.search_bar);
        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);
        articleBox = findViewById(R.id.articleBox);

        ui_edtsearch = findViewById(R.id.edt_search);
        // Focus goes to the search field, but the soft input mode set above keeps the keyboard
        // closed until the user taps.
        ui_edtsearch.setFocusable(true);
        ui_edtsearch.requestFocus();

        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        ui_edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Trimmed and lowercased in the default locale before filtering, so "  Dog " is
                // passed as "dog".
                String text = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        list = findViewById(R.id.list);

        FrameLayout root = findViewById(R.id.activity);
        setupUI(root, MyForumActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is refetched after any other activity
        // closes as well as on first start.
        loadMyPosts();
    }

    /**
     * Picks the category to show and starts the fetch. With selectedCategory still empty, as on
     * first start, it falls back to "Cheers". A non-empty value that matches none of the four keys
     * lights no indicator but is still fetched, and the parse step then keeps only rows with that
     * exact category string.
     */
    private void loadMyPosts() {
        clearIndicators();
        if (selectedCategory.length() > 0){
            if (selectedCategory.equals("Cheers")) {
                findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);
            } else if (selectedCategory.equals("Food")) {
                findViewById(R.id.indicator_food).setVisibility(View.VISIBLE);
            } else if (selectedCategory.equals("Vaccination")) {
                findViewById(R.id.indicator_vaccination).setVisibility(View.VISIBLE);
            } else if (selectedCategory.equals("Activity")) {
                findViewById(R.id.indicator_activity).setVisibility(View.VISIBLE);
            }
            // The fetch is asynchronous; the list only changes once parseGetArticlesResponse runs.
            getMyPosts(selectedCategory);
        } else {
            findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);
            selectedCategory = "Cheers";
            getMyPosts("Cheers");
        }
    }

    /**
     * Hides all four tab indicators so that exactly one can be shown afterwards.
     */
    private void clearIndicators() {
        findViewById(R.id.indicator_cheers).setVisibility(View.GONE);
        findViewById(R.id.indicator_food).setVisibility(View.GONE);
        findViewById(R.id.indicator_vaccination).setVisibility(View.GONE);
        findViewById(R.id.indicator_activity).setVisibility(View.GONE);
    }

    /**
     * Category key of the active tab. It is empty until the first load, and
     * parseGetArticlesResponse compares each row's category against it.
     */
    String selectedCategory = "";
    /**
     * Click handler for the Cheers tab. The other three handlers below follow the same steps with
     * their own key: indicator, selectedCategory, then fetch.
     */
    public void selcheers(View v) {
        clearIndicators();
        findViewById(R.id.indicator_cheers).setVisibility(View.VISIBLE);
        selectedCategory = "Cheers";
        getMyPosts("Cheers");
    }
    public void selfood(View v) {
        clearIndicators();
        findViewById(R.id.indicator_food).setVisibility(View.VISIBLE);
        selectedCategory = "Food";
        getMyPosts("Food");
    }
    public void selvaccination(View v) {
        clearIndicators();
        findViewById(R.id.indicator_vaccination).setVisibility(View.VISIBLE);
        selectedCategory = "Vaccination";
        getMyPosts("Vaccination");
    }
    public void selactivity(View v) {
        clearIndicators();
        findViewById(R.id.indicator_activity).setVisibility(View.VISIBLE);
        selectedCategory = "Activity";
        getMyPosts("Activity");
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Stops the pull indicator straight away rather than when the fetch returns.
        ui_RefreshLayout.setRefreshing(false);
        loadMyPosts();
    }

    @Override
    public void onBackPressed(){
        // Commons.articlelistguide is a shared static value, reset to empty before the activity
        // closes.
        Commons.articlelistguide = "";
        finish();
        // Called after finish so that the closing uses the top_in and bottom_out animations
        // instead of the default transition.
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    /**
     * Fills the list with seven local entries built from parallel arrays, all attributed to the
     * current user's name and photo. Entry i takes element i of every array, so all five arrays
     * must stay the same length.
     */
    private void getArticles(){

        String[] users = new String[]{
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name(),
                Commons.thisUser.get_name()
        };
        String[] userPictures = new String[]{
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl(),
                Commons.thisUser.get_photoUrl()
        };
        int[] views = new int[]{
                12,
                36,
                125,
                92,
                78,
                106,
                88
        };

        String[] dates = new String[]{
                "1536713327000",
                "1551055727000",
                "1552697327000",
                "1553388527000",
                "1548463727000",
                "1547254127000",
                "1553734127000"
        };
        String[] articles = new String[]{
                "What do dogs think about when they are lying around?",
                "How would a dog react if I tried to lick its face?",
                "If dogs had Quora, what kinds of questions would they ask?",
                "What do you think dogs are thinking while riding in a car?",
                "What would happen if you gave a dog a doughnut?",
                "Is it okay to talk to your dog like he’s a human being?",
                "When my dog and I have growling matches, she always insists on the last growl. Is this normal?"
        };

        articleArrayList.clear();
        // The bound comes from users alone; a shorter views, dates or articles array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < users.length; i++) {
            Article article = new Article();
            article.setUserName(users[i]);
            article.setUserPictureUrl(userPictures[i]);
            article.setViews(views[i]);
            article.setDate(dates[i]);
            article.setArticle(articles[i]);
            articleArrayList.add(article);
        }
        // Replaces whatever the adapter held and attaches it to the list view.
        adapter.setDatas(articleArrayList);
        list.setAdapter(adapter);
    }

    /**
     * Returns the text before the first space, so "Ann Lee" gives "Ann". With no space, or with a
     * space at index 0 as in " Ann", the whole string comes back unchanged.
     */
    private String getFirstName(String str) {
        String originalstring = str;
        if (originalstring.contains(" ") && originalstring.indexOf(" ") >= 1) {
            String firstname = originalstring.substring(0, originalstring.indexOf(" "));
            String lastname = originalstring.substring(originalstring.indexOf(" ") + 1, originalstring.length());
            return firstname;
        } else {
            return originalstring;
        }
    }

    /**
     * Swaps the title for the search bar and the search button for the cancel button; cancelSearch
     * undoes exactly these four changes.
     */
    public void search(View v) {
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    /**
     * Only visibility changes here; the search text is left as is.
     */
    public void cancelSearch(View v) {
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a single-choice dialog of the four translated category labels with nothing
     * preselected. sel tracks the tapped label, and OK copies it into categoryBox.
     */
    public void openCategoryList(View v){
        final String[] items = new String[]  {
                getString(R.string.cheers),
                getString(R.string.food),
                getString(R.string.vaccination),
                getString(R.string.activity)
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyForumActivity.this);
        // A tap only records the choice; the dialog stays open until OK or Cancel.
        dialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Stores the translated label, not the key; categoryKey converts it when posting.
                sel = items[item];
            }
        });
        // Set the cancel button
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel button clicked
                sel = "";
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // sel is not cleared when the dialog opens, so OK without a tap reuses the
                // previous choice. It is empty only before any choice or after Cancel, and then
                // the dialog stays open with a toast.
                if (sel.length() == 0) {
                    showToast(getString(R.string.select_category));
                    return;
                }
                ((TextView)findViewById(R.id.categoryBox)).setText(sel);
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }
    /**
     * Label last chosen in the category dialog. It is read when OK is pressed, and again in
     * parsePostArticleResponse to pick the tab to show.
     */
    String sel = "";

    /**
     * Slides in the compose frame and the layout behind it, and empties categoryBox and
     * articleBox. sel keeps its old value.
     */
    public void addNewArticle(View v){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        ((FrameLayout)findViewById(R.id.newArticleFrame)).setAnimation(animation);
        ((FrameLayout)findViewById(R.id.newArticleFrame)).setVisibility(View.VISIBLE);
        ((FrameLayout)findViewById(R.id.layout)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.categoryBox)).setText("");
        // Starting with empty boxes means submitNewArticle asks again for both text and category.
        articleBox.setText("");
    }

    /**
     * Click handler that only delegates, so XML clicks and parsePostArticleResponse share one
     * close path.
     */
    public void dismissArticleFrame(View v) {
        closeArticleFrame();
    }

    /**
     * Hides the compose frame and its backing layout, with the top_out animation attached to the
     * frame before it is hidden.
     */
    private void closeArticleFrame() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);
        ((FrameLayout)findViewById(R.id.newArticleFrame)).setAnimation(animation);
        ((FrameLayout)findViewById(R.id.newArticleFrame)).setVisibility(View.GONE);
        ((FrameLayout)findViewById(R.id.layout)).setVisibility(View.GONE);
    }

    /**
     * Validates before any request is sent: article text first, after trimming, then category. The
     * first failing check shows its toast and returns, so at most one message appears.
     */
    public void submitNewArticle(View v) {
        if (articleBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.please_type_article));
            return;
        }
        // The category length is checked untrimmed; any label set from the dialog passes.
        if (((TextView)findViewById(R.id.categoryBox)).getText().length() == 0) {
            showToast(getString(R.string.select_category));
            return;
        }
        postNewArticle();
    }

    /**
     * The category key ("Cheers", "Food", "Vaccination" or "Activity") that the server stores and
     * the tabs compare, for the translated label shown in the dialog and categoryBox.
     */
    String categoryKey(String label) {
        // keys[i] pairs with labels[i]; the two arrays must stay in the same order and length.
        String[] keys = {"Cheers", "Food", "Vaccination", "Activity"};
        int[] labels = {R.string.cheers, R.string.food, R.string.vaccination, R.string.activity};
        // Compares against each label resolved in the current locale, so if R.string.food resolves
        // to the label shown, "Food" is returned.
        for (int i = 0; i < keys.length; i++) if (getString(labels[i]).equals(label)) return keys[i];
        // A label that matches none of the four is sent unchanged.
        return label;
    }

    /**
     * Posts a new article. The category sent is the key of the label shown in categoryBox, as the
     * tabs compare it in parseGetArticlesResponse.
     */
    public void postNewArticle() {
        String mRequestURL = ReqConst.SERVER_URL + "postArticle";
        // Hidden again by whichever of the two listeners runs.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                mRequestURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parsePostArticleResponse(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // A network failure hides the spinner and shows a toast; the compose frame stays
                // open, so the text is not lost.
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }
        ) {
            /** Passing the post form parameters */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The author id comes from the shared Commons.thisUser, the same id
                // parseGetArticlesResponse filters on.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                // escapeJava turns quotes, backslashes, newlines and non-ASCII characters into
                // Java escape sequences, so a typed line break is sent as a backslash followed by
                // n.
                params.put("article", StringEscapeUtils.escapeJava(articleBox.getText().toString().trim()));
                // Volley calls getParams when it builds the body, so the values read here are
                // whatever the boxes hold at that moment.
                params.put("category", categoryKey(((TextView)findViewById(R.id.categoryBox)).getText().toString()));
                return params;
            }


        };

        // A retry count of 0 means one attempt only, ending after Constants.VOLLEY_TIME_OUT.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        Constants.VOLLEY_TIME_OUT,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // Hands the request to the application's queue along with the URL as the second argument.
        SelvirexApp.getInstance().addToRequestQueue(stringRequest, mRequestURL);
    }

    /**
     * Handles the postArticle reply. The spinner is hidden first so that every path below leaves
     * it off. result_code "0" means success; any other code, or a body without result_code, shows
     * the server_issue toast.
     */
    public void parsePostArticleResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject responseObject = new JSONObject(response);
            Log.d("response=====> :", responseObject.toString());
            String Rcode = responseObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            // getString also turns a numeric 0 into "0", so both string and number codes match.
            if (Rcode.equals("0")) {
                // Closes the frame only if it is still showing, so the top_out animation does not
                // play on an already hidden frame.
                if (((FrameLayout)findViewById(R.id.newArticleFrame)).getVisibility() == View.VISIBLE) {
                    closeArticleFrame();
                }
                // sel holds the dialog's last choice as displayed; its key is the category the
                // post was stored under.
                selectedCategory = categoryKey(sel);
                loadMyPosts();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Posts to getArticles. Narrowing by category and author happens later in
     * parseGetArticlesResponse, against selectedCategory as it stands when the reply arrives.
     */
    private void getMyPosts(final String category){
        progressBar.setVisibility(View.VISIBLE);

        String mRequestURL = ReqConst.SERVER_URL + "getArticles";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                mRequestURL,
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
                // On failure only the spinner is hidden; there is no toast, and the list keeps its
                // previous rows.
                progressBar.setVisibility(View.GONE);
            }
        }
        ) {
        };

        // Same single-attempt policy as postNewArticle.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        Constants.VOLLEY_TIME_OUT,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        SelvirexApp.getInstance().addToRequestQueue(stringRequest, mRequestURL);
    }

    /**
     * Rebuilds the list from the getArticles reply. A row whose fields are missing or of the wrong
     * type throws JSONException, which skips all remaining rows and leaves the adapter unchanged.
     */
    public void parseGetArticlesResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject responseObject = new JSONObject(response);
            String Rcode = responseObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            // A non-zero result_code is ignored silently here, unlike parsePostArticleResponse,
            // which shows a toast.
            if (Rcode.equals("0")) {
                // Cleared before parsing, so rows from an earlier category never remain mixed in.
                articleArrayList.clear();
                JSONArray json = responseObject.getJSONArray("data");
                for (int i = 0; i < json.length(); i++) {
                    // Each element of data is read as an object that holds the nine fields below.
                    JSONObject jo = (JSONObject) json.get(i);
                    Article article = new Article();
                    article.setIdx(jo.getInt("id"));
                    article.setUserId(jo.getInt("member_id"));
                    article.setUserName(jo.getString("member_name"));
                    article.setUserPictureUrl(jo.getString("member_photo"));
                    article.setCategory(jo.getString("category"));
                    article.setArticle(jo.getString("article"));
                    article.setDate(jo.getString("date_time"));
                    article.setViews(jo.getInt("views_count"));
                    article.setComments(jo.getInt("comments_count"));
                    // Both checks must hold. For example, a Food post by this user is dropped
                    // while the Cheers tab is active, and a Cheers post by another member is
                    // always dropped.
                    if (article.getCategory().equals(selectedCategory) && article.getUserId() == Commons.thisUser.get_idx())
                        articleArrayList.add(article);
                }
                // The no_result frame is shown exactly when no row passed the filter, and hidden
                // otherwise.
                if (articleArrayList.isEmpty())
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                else
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);

                // The adapter receives the same list object that this activity clears and refills.
                adapter.setDatas(articleArrayList);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
