/*
 * Shows one of the user's own articles, read from the shared Commons.article, with its author,
 * text, view count, date and comments, and lets the user edit or delete it. onCreate fills the
 * header from that shared object and then calls getComments(int), whose Volley reply goes to
 * parseGetCommentsResponse to rebuild the comment list. submitPost and deletePost each ask for
 * confirmation before calling updateArticle or deleteArticle. The matching parse method closes the
 * screen when the server answers with result_code "0". All three requests share the progressBar
 * loading indicator: each request shows it, and each reply or error hides it.
 */
package com.selvirex.selvirex.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Comment;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMyArticleActivity extends BaseActivity {
    /**
     * Container for the comment rows. parseGetCommentsResponse empties and refills it from the
     * server, and the no-argument getComments fills it from fixed arrays.
     */
    LinearLayout commentLayout;
    /**
     * Shared loading indicator for the update, delete and comment requests. Each request sets it
     * VISIBLE before queuing, and the matching parse method or error listener sets it GONE.
     */
    AVLoadingIndicatorView progressBar;

    CircleImageView userPicture;
    TextView userNameBox;
    EditText userArticleBox;
    TextView dateBox;
    TextView viewsBox;

    Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_article);
        // Keeps the soft keyboard hidden on entry, even though the article EditText is on screen
        // and could take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        commentLayout = findViewById(R.id.lyt_comments);
        userPicture = findViewById(R.id.userPicture);
        userNameBox = findViewById(R.id.name);
        userArticleBox = findViewById(R.id.articleBox);
        dateBox = findViewById(R.id.date);
        viewsBox = findViewById(R.id.views);
        submitButton = findViewById(R.id.btn_submit);

        // This local ProgressBar shadows the progressBar field. The Picasso callbacks below hide
        // this avatar spinner, not the shared loading indicator.
        final ProgressBar progressBar = findViewById(R.id.progressBar);

        // Commons.article must already be set when the screen opens, because every header field is
        // read from it here. The same drawable serves as placeholder and error image, and both
        // callbacks hide the spinner, so it stops whether or not the picture loads.
        Picasso.with(getApplicationContext()).load(Commons.article.getUserPictureUrl()).error(R.drawable.noresult)
                .placeholder(R.drawable.noresult).into(userPicture, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        userNameBox.setText(Commons.article.getUserName());
        userNameBox.setTypeface(typeface);

        // The stored text is in Java-escaped form, matching what updateArticle sends. unescapeJava
        // turns the two characters backslash and n back into a real line break before editing.
        userArticleBox.setText(StringEscapeUtils.unescapeJava(Commons.article.getArticle()));

        // Appends the localized label after a space, so a view count of 12 shows as "12 " followed
        // by the views string.
        viewsBox.setText(String.valueOf(Commons.article.getViews())+" "+getString(R.string.views));

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // The article date is a string of epoch milliseconds. Long.parseLong throws
        // NumberFormatException if it is not numeric, and nothing here catches it. The MM/dd/yyyy
        // pattern is formatted in the device's default time zone.
        Date dateDate = new Date(Long.parseLong(Commons.article.getDate()));
        String postDate = dateFormat.format(dateDate);
        dateBox.setText(postDate);

        // Loads the comments for this article. The call returns at once, and the list is filled
        // later in parseGetCommentsResponse.
        getComments(Commons.article.getIdx());


        setupUI((FrameLayout)findViewById(R.id.activity), EditMyArticleActivity.this);
    }


    /**
     * Asks for confirmation before deleting. Only "yes" starts deleteArticle, and the dialog
     * closes right away while the request runs in the background. The View argument is not read.
     */
    public void deletePost(View view) {
        new AlertDialog.Builder(EditMyArticleActivity.this)
                .setTitle(getString(R.string.warning))
                .setIcon(R.drawable.ic_info_black)
                .setMessage(getString(R.string.are_you_sure_delete_post))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteArticle();
                        dialog.cancel();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        }).show();
    }
    /**
     * Rejects text that is empty after trimming with a toast. When the trimmed text equals the
     * stored article string, it does nothing: no dialog and no request. Otherwise it asks for
     * confirmation before updateArticle.
     */
    public void submitPost(View view) {
        if(userArticleBox.getText().toString().trim().length() == 0)
            showToast(getString(R.string.please_type_something));
        else if(!userArticleBox.getText().toString().trim().equals(Commons.article.getArticle()))
        {
            new AlertDialog.Builder(EditMyArticleActivity.this)
                    .setTitle(getString(R.string.warning))
                    .setIcon(R.drawable.ic_info_black)
                    .setMessage(getString(R.string.are_you_sure_update_post))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            updateArticle();
                            dialog.cancel();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                }
            }).show();
        }
    }


    /**
     * Posts the edited text to the updateArticle endpoint. The outcome is handled in
     * parseUpdateArticleResponse on success, or in the error listener, which hides the indicator
     * and shows the server_issue toast.
     */
    public void updateArticle(){
        // The same string serves as the request URL and as the queue tag passed to
        // addToRequestQueue.
        String REQUEST_TAG = ReqConst.SERVER_URL + "updateArticle";

        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                REQUEST_TAG, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseUpdateArticleResponse(response);

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                // getParams is read when Volley builds the request body, so the article text is
                // taken from the box at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("article_id", String.valueOf(Commons.article.getIdx()));
                // The trimmed text is Java-escaped before sending, so a typed line break goes out
                // as a backslash followed by n. onCreate reverses this with unescapeJava when
                // displaying.
                params.put("article", StringEscapeUtils.escapeJava(userArticleBox.getText().toString().trim()));
                return params;
            }
        };

        // The zero retry count means the request is sent once. A timeout after
        // Constants.VOLLEY_TIME_OUT goes straight to the error listener, without a repeat that
        // could apply the update twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }
    /**
     * Hides the indicator first, so it clears whichever branch follows. Only result_code "0"
     * counts as success: it shows the updated toast and finishes the activity. Any other code, a
     * missing key or non-JSON text shows server_issue and keeps the screen open for another try.
     */
    public void parseUpdateArticleResponse(String response) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jobj = new JSONObject(response);
            Log.d("UpdateProfileRes=====> :", jobj.toString());
            String rCode = jobj.getString("result_code");


            Log.d("Rcode=====> :", rCode);

            if (rCode.equals("0")) {
                showToast(getString(R.string.updated));
                finish();

            } else {
                showToast(getString(R.string.server_issue));
            }

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Posts only the article id to the deleteArticle endpoint. Like updateArticle, it is sent once
     * with no retries, and its error listener hides the indicator and shows server_issue.
     */
    public void deleteArticle(){
        String REQUEST_TAG = ReqConst.SERVER_URL + "deleteArticle";

        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                REQUEST_TAG, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseDeleteArticleResponse(response);

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("article_id", String.valueOf(Commons.article.getIdx()));
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }
    /**
     * Same handling as parseUpdateArticleResponse. Result code "0" shows the deleted toast and
     * finishes the activity; any other code or malformed JSON shows server_issue and leaves the
     * screen open.
     */
    public void parseDeleteArticleResponse(String response) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jobj = new JSONObject(response);
            Log.d("UpdateProfileRes=====> :", jobj.toString());
            String rCode = jobj.getString("result_code");


            Log.d("Rcode=====> :", rCode);

            if (rCode.equals("0")) {
                showToast(getString(R.string.deleted));
                finish();

            } else {
                showToast(getString(R.string.server_issue));
            }

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Fetches the comments for the given article id, with no retries. Unlike the update and delete
     * requests, a network error here only hides the indicator: it shows no toast and leaves the
     * current list and the no_result view as they were.
     */
    private void getComments(int article_id) {
        progressBar.setVisibility(View.VISIBLE);

        String REQUEST_TAG = ReqConst.SERVER_URL + "getComments";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                REQUEST_TAG, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetCommentsResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("article_id", String.valueOf(article_id));
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }

    /**
     * Rebuilds the comment list only when result_code is "0". Any other code hides the indicator
     * and leaves the existing rows and the no_result view unchanged.
     */
    public void parseGetCommentsResponse(String response) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jobj = new JSONObject(response);
            String rCode = jobj.getString("result_code");

            Log.d("Rcode=====> :", rCode);

            if (rCode.equals("0")) {
                // Clears earlier rows first, so a repeated load replaces the list instead of
                // appending duplicates.
                commentLayout.removeAllViews();
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                JSONArray dataArray = jobj.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i ++) {
                    // Each array element must be a JSON object with the id, member_id,
                    // member_name, member_photo, comment and date_time keys. A missing key throws
                    // JSONException and stops the loop, keeping the rows already added.
                    JSONObject dataObj = (JSONObject) dataArray.get(i);
                    Comment temp = new Comment();
                    temp.setIdx(dataObj.getInt("id"));
                    temp.setUserId(dataObj.getInt("member_id"));
                    temp.setUserName(dataObj.getString("member_name"));
                    temp.setUserPictureUrl(dataObj.getString("member_photo"));
                    temp.setComment(dataObj.getString("comment"));
                    temp.setDate(dataObj.getString("date_time"));


                    View item_view = vi.inflate(R.layout.item_comment, null);
                    CircleImageView userPicture = item_view.findViewById(R.id.userPicture);
                    // Each row has its own spinner. It is declared final so the Picasso callback
                    // for that row can hide it.
                    final ProgressBar progressBar = item_view.findViewById(R.id.progressBar);

                    Picasso.with(getApplicationContext()).load(temp.getUserPictureUrl()).error(R.drawable.noresult)
                            .placeholder(R.drawable.noresult).into(userPicture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                    Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
                    TextView nameTextView = item_view.findViewById(R.id.name);
                    nameTextView.setTypeface(typeface);

                    TextView dateTextView = item_view.findViewById(R.id.date);
                    TextView commentTextView = item_view.findViewById(R.id.comment);

                    nameTextView.setText(temp.getUserName());
                    commentTextView.setText(StringEscapeUtils.unescapeJava(temp.getComment()));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    // date_time must be epoch milliseconds as a string. A non-numeric value throws
                    // NumberFormatException, which the JSONException catch below does not handle.
                    Date dateDate = new Date(Long.parseLong(temp.getDate()));
                    String postDate = dateFormat.format(dateDate);
                    dateTextView.setText(postDate);
                    commentLayout.addView(item_view);
                }
                // Shows the no_result frame only when the server returned an empty array, and
                // hides it again when rows exist. This way a later non-empty load clears an
                // earlier empty state.
                if(dataArray.length() == 0)
                {
                    FrameLayout no_result = findViewById(R.id.no_result);
                    no_result.setVisibility(View.VISIBLE);
                }
                else{
                    FrameLayout no_result = findViewById(R.id.no_result);
                    no_result.setVisibility(View.GONE);
                }

            }

        } catch (JSONException e) {
            // A parse failure only prints the stack trace. The user gets no toast, and any rows
            // added before the failure stay on screen.
            e.printStackTrace();
        }

    }


    /**
     * Fills the comment list from seven fixed local arrays instead of a server reply. It makes no
     * request and never touches the loading indicator or the no_result frame.
     */
    private void getComments() {
        String names[] = new String[] {"Sam Placeholder", "Alex Example", "Robin Tester", "Casey Demo", "Morgan Sample", "Taylor Mock", "Riley Dummy"};
        String pictureUrls[] = new String[] {"https://avatars.example/user1.jpeg",
                "https://avatars.example/user2.jpeg",
                "https://avatars.example/user3.jpeg",
                "https://avatars.example/user4.jpeg",
                "https://avatars.example/user5.jpeg",
                "https://avatars.example/user6.jpeg",
                "https://avatars.example/user7.jpeg"};

        // These strings are epoch milliseconds, parsed with Long.parseLong in the loop below.
        String unixtimeStrings[] = new String[] {"1536713327000", "1551055727000", "1552697327000", "1553388527000", "1548463727000", "1547254127000","1553734127000"};

        String comments[] = new String[] {"We’ll never know for sure, but I’m almost certain that Yoshi, my Shiba Inu, is plotting world domination.  Sometimes he’s thinking about getting petted, eating treats and sniffing other dog’s butts.  But mostly, he’s thinking of world domination and how to achieve it.",
                "Reddington: I licked his nose. He just looked at me kinda scared. And he just licked me back. " +
                        "Sonar: He just walked off. I don’t blame him to be honest!",
                "Who’s really a good boy?\n" +
                        "How can I fetch sticks better?\n" +
                        "I’m four years old. Is it too late for me to be a professional agility dog?\n" +
                        "How do I make sure that I get into the best obedience training classes?\n" +
                        "I’m a seven-year-old pug. Is it healthy for me to only eat peanut butter?\n" +
                        "A bitch that I see on my morning walks looks at me every day. What does this mean?\n" +
                        "What is the most fashionable leash for a lab living in Portland?\n" +
                        "Who would win in a fight, a 22-pound beagle with a week of preparation or a 160-pound St. Bernard with no prep time?\n" +
                        "What does Snoopy think about puppy mills?\n" +
                        "Why are all chihuahuas criminals?",
                "This is great!  This is amazing!  Look at that tree!  Wow, we are running fast!  Did you smell that?  And that?  And that?\n" +
                        "\n" +
                        "Wait!  I know this place.  Keep going! Keep going! Keep going!\n" +
                        "\n" +
                        "And so we arrive at the vet.",
                "The dog would eat the doughnut. Then he would beg for more doughnuts. Now that he knows how good doughnuts are, if he saw you eating a doughnut or he saw doughnuts around, he would want them. Assuming he wasn’t already begging for the doughnuts anyway.",
                "I talk to my car, my TV, my computer, my Roomba vacuum cleaner* and my coffee maker like they are human beings.  I think it’s fine to talk to your dog like it’s a human being.\n" +
                        "\n" +
                        "*The Roomba is always causing trouble and wanting attention. Perhaps I’ve trained it poorly.",
                "After teaching high school all day, when I come home sometimes, me and the dog growl at each other. Best conversation I’ve had all day."};


        // Clears existing rows so the fixed list replaces, rather than adds to, whatever is shown.
        commentLayout.removeAllViews();
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The loop indexes all four arrays by names.length, so pictureUrls, unixtimeStrings and
        // comments must each hold at least as many entries as names.
        for (int i = 0; i < names.length; i ++) {

            Comment temp = new Comment();
            temp.setUserName(names[i]);
            temp.setUserPictureUrl(pictureUrls[i]);
            temp.setDate(unixtimeStrings[i]);
            temp.setComment(comments[i]);

            View item_view = vi.inflate(R.layout.item_comment, null);
            CircleImageView userPicture = item_view.findViewById(R.id.userPicture);
            final ProgressBar progressBar = item_view.findViewById(R.id.progressBar);

            Picasso.with(getApplicationContext()).load(temp.getUserPictureUrl()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult).into(userPicture, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
            TextView nameTextView = item_view.findViewById(R.id.name);
            nameTextView.setTypeface(typeface);

            TextView dateTextView = item_view.findViewById(R.id.date);
            TextView commentTextView = item_view.findViewById(R.id.comment);

            nameTextView.setText(temp.getUserName());
            // Runs the same unescapeJava as server comments, so an escape such as a backslash and
            // n in these strings would become a line break.
            commentTextView.setText(StringEscapeUtils.unescapeJava(temp.getComment()));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date dateDate = new Date(Long.parseLong(temp.getDate()));
            String postDate = dateFormat.format(dateDate);
            dateTextView.setText(postDate);
            commentLayout.addView(item_view);
        }
    }
}
