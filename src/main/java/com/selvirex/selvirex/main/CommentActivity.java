/*
 * Shows the article held in Commons.article with its comments, and lets the user in
 * Commons.thisUser post, edit or delete their own comment on it. onCreate fills the header, then
 * starts viewArticle and getComments. Each server call is a Volley form POST to
 * ReqConst.SERVER_URL plus an action name, and its listener passes the body to a parse method that
 * checks for a result_code of "0". The submit button's label holds the mode, and every successful
 * add or delete refetches the list, which is where the user's own comment gets locked for editing.
 */
package com.selvirex.selvirex.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.android.volley.Response;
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
import com.squareup.picasso.Callback;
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

public class CommentActivity extends BaseActivity {
    /**
     * Container for the comment rows; parseGetCommentsResponse clears it and inflates one
     * item_comment view per returned comment.
     */
    LinearLayout commentLayout;

    CircleImageView userPicture;
    /**
     * Shows the current user's photo next to the input box, as distinct from userPicture, the
     * article author's photo.
     */
    CircleImageView myPicture;
    TextView userNameBox;
    TextView userArticleBox;
    TextView dateBox;
    TextView viewsBox;

    /**
     * Input for the user's own comment; it is disabled with no background while it shows a saved
     * comment, and re-enabled with the #ededed background when editing or after a delete.
     */
    EditText commentBox;
    /**
     * Its label is read back in submitComment to decide between sending and unlocking, so any code
     * that changes the label also changes what the next tap does.
     */
    Button submitButton;

    /**
     * Shared busy indicator: addComment, delComment and getComments show it, and their parse
     * methods or error listeners hide it again.
     */
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        // Keeps the soft keyboard closed when the screen opens, even though commentBox can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        commentLayout = findViewById(R.id.lyt_comments);
        userPicture = findViewById(R.id.userPicture);
        myPicture = findViewById(R.id.myPicture);
        userNameBox = findViewById(R.id.name);
        userArticleBox = findViewById(R.id.article);
        dateBox = findViewById(R.id.date);
        viewsBox = findViewById(R.id.views);
        commentBox = findViewById(R.id.commentBox);
        submitButton = findViewById(R.id.btn_submit);

        // The author photo has its own spinner (R.id.progressBar, separate from loading_bar); it
        // is hidden on both success and error, so a failed load leaves the noresult drawable
        // without a spinning overlay.
        Picasso.with(getApplicationContext()).load(Commons.article.getUserPictureUrl()).error(R.drawable.noresult)
                .placeholder(R.drawable.noresult).into(userPicture, new Callback() {
            @Override
            public void onSuccess() {
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }
        });
        Picasso.with(getApplicationContext()).load(Commons.thisUser.get_photoUrl()).error(R.drawable.newuser)
                .placeholder(R.drawable.newuser).into(myPicture);

        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        userNameBox.setText(Commons.article.getUserName());
        userNameBox.setTypeface(typeface);
        // Article text is stored Java-escaped, so a stored backslash-n pair shows here as a real
        // line break.
        userArticleBox.setText(StringEscapeUtils.unescapeJava(Commons.article.getArticle()));
        // Only a count of exactly 1 gets the singular word; 0 gives "0 " plus the views string,
        // and so does 2.
        if (Commons.article.getViews() == 1)
            viewsBox.setText(String.valueOf(Commons.article.getViews())+" view");
        else
            viewsBox.setText(String.valueOf(Commons.article.getViews())+" "+getString(R.string.views));
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        // The date is a millisecond epoch count kept as a string; "0" would format as 01/01/1970
        // in a UTC time zone, because SimpleDateFormat uses the device's default zone. A
        // non-numeric value throws NumberFormatException here, which onCreate does not catch.
        String dateString = df.format(new Date(Long.parseLong(Commons.article.getDate())));
        dateBox.setText(dateString);

        // Reports the view to the server; its reply is only logged and does not change the screen.
        viewArticle();

        // Starts loading the comment list; it runs at the same time as the viewArticle request,
        // and neither waits for the other.
        getComments(Commons.article.getIdx());

        setupUI((FrameLayout) findViewById(R.id.activity), this);
    }

    /**
     * Blank or whitespace-only input is rejected with a toast before either branch, so even
     * unlocking a saved comment requires the box to hold non-blank text.
     */
    public void submitComment(View v) {
        if (commentBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.please_type_something));
            return;
        }

        // The submit label means the box is editable and should be sent; any other label (such as
        // the Edit set after a save) means the box is locked, so the tap only unlocks it and
        // restores the submit label, and the next tap sends it.
        if (submitButton.getText().toString().equals(getString(R.string.submit))) {
            addComment();
        }
        else {
            commentBox.setEnabled(true);
            commentBox.setBackgroundColor(Color.parseColor("#ededed"));
            submitButton.setText(getString(R.string.submit));
        }
    }

    /**
     * Posts the article id, the current member id and the trimmed comment. The same call is used
     * for a first comment and for a re-submit after editing.
     */
    public void addComment() {
        String url = ReqConst.SERVER_URL+"addComment";

        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());

                parseAddCommentResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On a network or HTTP failure the spinner is hidden here, because
                // parseAddCommentResponse is never reached.
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("article_id", String.valueOf(Commons.article.getIdx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                // Escapes the text before sending so a typed line break travels as backslash-n;
                // every display path runs unescapeJava to turn it back.
                String comment = StringEscapeUtils.escapeJava(commentBox.getText().toString().trim());
                params.put("comment", comment);
                return params;
            }
        };
        // Uses the app-wide timeout with zero retries, so a POST that times out is reported as a
        // failure and not resent; with no retries the backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseAddCommentResponse(String response) {
        // Hides the spinner first so it clears on every outcome, including unparsable JSON.
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jObj = new JSONObject(response);
            Log.d("response=====> :", jObj.toString());
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);

            // On success the box is locked at once, before the refresh below re-reads it from the
            // server; a missing result_code key throws and lands in the catch as a server-issue
            // toast.
            if (Rcode.equals("0")) {
                commentBox.setEnabled(false);
                commentBox.setBackground(null);
                submitButton.setText("Edit");

                // The refetch shows the spinner again and, by matching member_id, re-marks the
                // user's comment and shows the delete button.
                getComments(Commons.article.getIdx());
            }
            else
                showToast(getString(R.string.server_issue));

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Sends only the article id; no spinner is shown, and errors are logged without telling the
     * user.
     */
    public void viewArticle() {
        String url = ReqConst.SERVER_URL+"viewArticle";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());

                parseViewArticleResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseViewArticleResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            Log.d("response=====> :", jObj.toString());
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")) {}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls delComment, and both buttons
     * close the dialog.
     */
    public void deleteComment(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setIcon(R.drawable.ic_info_black)
                .setMessage(getString(R.string.are_you_sure_delete_comment))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        delComment();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Identifies the comment only by article id and member id, so it acts on the current user's
     * comment for this article and sends no comment id.
     */
    public void delComment() {
        String url = ReqConst.SERVER_URL+"deleteComment";

        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());

                parseDeleteCommentResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("article_id", String.valueOf(Commons.article.getIdx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseDeleteCommentResponse(String response) {
        // Hidden before parsing so the spinner clears whether the reply parses or not.
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jObj = new JSONObject(response);
            Log.d("response=====> :", jObj.toString());
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);

            if (Rcode.equals("0")) {
                showToast(getString(R.string.deleted));

                // Resets the input to the same state submitComment gives when unlocking, and hides
                // the delete button, because the refreshed list no longer contains a row owned by
                // this user and so would not reset them itself.
                commentBox.setEnabled(true);
                commentBox.setBackgroundColor(Color.parseColor("#ededed"));
                submitButton.setText(getString(R.string.submit));
                findViewById(R.id.deleteButton).setVisibility(View.GONE);

                getComments(Commons.article.getIdx());
            }
            else
                showToast(getString(R.string.server_issue));

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Takes the article id as a parameter; getParams reads the final copy when Volley builds the
     * request body.
     */
    private void getComments(final int article_id) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL+"getComments";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());

                parseGetCommentsResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On failure only the spinner is hidden; the previous list and the no_result view
                // are left as they were.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseGetCommentsResponse(String response) {
        // Runs for every reply, so the spinner clears even when result_code is not "0". In that
        // case the method does nothing else and the old list stays.
        progressBar.setVisibility(View.GONE);

        try {
            boolean hasComments = false;
            JSONObject jObj = new JSONObject(response);
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")) {
                // The list is cleared only after a successful result_code, so a failed refresh
                // keeps the previous rows.
                commentLayout.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray data = jObj.getJSONArray("data");
                // Each row must have id, member_id, member_name, member_photo, comment and
                // date_time. A missing key throws JSONException partway through, leaving the rows
                // already added plus a server-issue toast.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = (JSONObject) data.get(i);
                    Comment comment = new Comment();
                    comment.setIdx(row.getInt("id"));
                    comment.setUserId(row.getInt("member_id"));
                    comment.setUserName(row.getString("member_name"));
                    comment.setUserPictureUrl(row.getString("member_photo"));
                    comment.setComment(row.getString("comment"));
                    comment.setDate(row.getString("date_time"));
                    // Marks the current user's own comment: it is copied into the locked input,
                    // the button switches to edit mode and the delete button is shown. If more
                    // than one row matches, the last one wins, and if none matches these views are
                    // left unchanged.
                    if (comment.getUserId() == Commons.thisUser.get_idx()) {
                        commentBox.setText(StringEscapeUtils.unescapeJava(comment.getComment()));
                        commentBox.setEnabled(false);
                        commentBox.setBackground(null);
                        submitButton.setText(getString(R.string.edit));
                        findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
                    }
                    // Inflating with a null parent leaves the layout params to addView below; each
                    // row gets its own spinner, which is captured final so its Picasso callback
                    // can hide it.
                    View customView = inflater.inflate(R.layout.item_comment, null);
                    CircleImageView userPictureView = customView.findViewById(R.id.userPicture);
                    final ProgressBar itemProgress = customView.findViewById(R.id.progressBar);
                    Picasso.with(getApplicationContext()).load(comment.getUserPictureUrl()).error(R.drawable.noresult)
                            .placeholder(R.drawable.noresult).into(userPictureView, new Callback() {
                        @Override
                        public void onSuccess() {
                            itemProgress.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            itemProgress.setVisibility(View.INVISIBLE);
                        }
                    });

                    Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
                    TextView newName = customView.findViewById(R.id.name);
                    newName.setTypeface(typeface);
                    TextView newDate = customView.findViewById(R.id.date);
                    TextView commentTextView = customView.findViewById(R.id.comment);

                    newName.setText(comment.getUserName());
                    commentTextView.setText(StringEscapeUtils.unescapeJava(comment.getComment()));
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    // Uses the same MM/dd/yyyy millisecond conversion as the header; a non-numeric
                    // date_time throws NumberFormatException, which the JSONException catch does
                    // not handle.
                    String dateString = df.format(new Date(Long.parseLong(comment.getDate())));
                    newDate.setText(dateString);

                    commentLayout.addView(customView);

                    hasComments = true;
                }
                // hasComments is set only inside the loop, so an empty data array shows the
                // no_result view and any returned row hides it.
                if (!hasComments) {
                    findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_result).setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    /**
     * Builds the list from fixed parallel arrays and makes no server call; the loop runs over
     * userNames.length, so every other array needs at least that many entries.
     */
    private void getComments() {
        String[] userNames = {
                "Anna Reed",
                "Tom Vale",
                "Clara North",
                "Mia Stone",
                "Paul Grey",
                "Sam Brook",
                "Nina Frost"
        };

        String[] userPictureUrls = {
                "https://avatars.example/user1.jpeg",
                "https://avatars.example/user2.jpeg",
                "https://avatars.example/user3.jpeg",
                "https://avatars.example/user4.jpeg",
                "https://avatars.example/user5.jpeg",
                "https://avatars.example/user6.jpeg",
                "https://avatars.example/user7.jpeg",
        };

        String[] dates = {
                "1536713327000",
                "1551055727000",
                "1552697327000",
                "1553388527000",
                "1548463727000",
                "1547254127000",
                "1553734127000"
        };

        String[] comments = {
                "We’ll never know for sure, but I’m almost certain that Yoshi, my Shiba Inu, is plotting world domination.  Sometimes he’s thinking about getting petted, eating treats and sniffing other dog’s butts.  But mostly, he’s thinking of world domination and how to achieve it.",
                "Reddington: I licked his nose. He just looked at me kinda scared. And he just licked me back. Sonar: He just walked off. I don’t blame him to be honest!",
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
                "This is great!  This is amazing!  Look at that tree!  Wow, we are running fast!  Did you smell that?  And that?  And that?\n\nWait!  I know this place.  Keep going! Keep going! Keep going!\n\nAnd so we arrive at the vet.",
                "The dog would eat the doughnut. Then he would beg for more doughnuts. Now that he knows how good doughnuts are, if he saw you eating a doughnut or he saw doughnuts around, he would want them. Assuming he wasn’t already begging for the doughnuts anyway.",
                "I talk to my car, my TV, my computer, my Roomba vacuum cleaner* and my coffee maker like they are human beings.  I think it’s fine to talk to your dog like it’s a human being.\n" +
                        "\n" +
                        "*The Roomba is always causing trouble and wanting attention. Perhaps I’ve trained it poorly.",
                "After teaching high school all day, when I come home sometimes, me and the dog growl at each other. Best conversation I’ve had all day."
        };

        // Clears earlier rows first, the same as the server path, so repeated calls don't stack
        // duplicates.
        commentLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < userNames.length; i++) {
            Comment comment = new Comment();
            comment.setUserName(userNames[i]);
            comment.setUserPictureUrl(userPictureUrls[i]);
            comment.setDate(dates[i]);
            comment.setComment(comments[i]);
            View customView = inflater.inflate(R.layout.item_comment, null);
            CircleImageView userPictureView = customView.findViewById(R.id.userPicture);
            final ProgressBar itemProgress = customView.findViewById(R.id.progressBar);
            Picasso.with(getApplicationContext()).load(comment.getUserPictureUrl()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult).into(userPictureView, new Callback() {
                @Override
                public void onSuccess() {
                    itemProgress.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    itemProgress.setVisibility(View.INVISIBLE);
                }
            });

            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
            TextView newName = customView.findViewById(R.id.name);
            newName.setTypeface(typeface);
            TextView newDate = customView.findViewById(R.id.date);
            TextView commentTextView = customView.findViewById(R.id.comment);

            newName.setText(comment.getUserName());
            // These texts are not escaped, so unlike the server path they are shown as-is, without
            // unescapeJava.
            commentTextView.setText(comment.getComment());
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            // Each entry in dates is parsed as epoch milliseconds and formatted MM/dd/yyyy in the
            // device's default time zone.
            String dateString = df.format(new Date(Long.parseLong(comment.getDate())));
            newDate.setText(dateString);

            commentLayout.addView(customView);
        }
    }
}
