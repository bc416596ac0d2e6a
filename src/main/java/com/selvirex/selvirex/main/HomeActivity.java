/*
 * Runs the main screen in order. Saved credentials, or the sign-in form, go to the login endpoint;
 * a success fills Commons.thisUser and the drawer header, then fetches the member list and the
 * home feed. The home grid and the Following, Likes and Saves fragments share one area: selectTab
 * and openHome swap them, and markTab keeps the tab highlight in step. Cropped pictures collect in
 * Commons.loadedImageFiles and Commons.loadedImages until postFeed uploads them with the note and
 * reloads the feed. Every request after login needs Commons.thisUser.
 */
package com.selvirex.selvirex.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.adapters.FeedGridListAdapter;
import com.selvirex.selvirex.adapters.LoadedImageListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.fragments.Fragment_Following;
import com.selvirex.selvirex.fragments.Fragment_Likes;
import com.selvirex.selvirex.fragments.Fragment_Saves;
import com.selvirex.selvirex.models.Feed;
import com.selvirex.selvirex.models.User;
import com.selvirex.selvirex.preference.Preference;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The launcher: signs in with the saved email and password (or asks for them), then shows the home
 * feed grid, the Following / Likes / Saves tabs, a section to post pictures with a note, and a
 * drawer leading to the other parts of the app.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Other members as getAllMembers last parsed them, replaced on each successful reply; public
     * so other classes can read it.
     */
    public ArrayList<User> users = new ArrayList<>();
    /**
     * Made visible once a cropped picture is added, and hidden again after a successful post.
     */
    public View postSection;
    /**
     * Name of the current tab, passed to the fragment it opens; it only ever holds home,
     * following, likes or saves.
     */
    String selectedTab = "home";

    DrawerLayout drawer;
    AVLoadingIndicatorView progressBar;
    GridView grid;
    ListView imageList;
    EditText noteBox;
    FeedGridListAdapter adapter;
    LoadedImageListAdapter imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Published so other screens can reach this activity; onDestroy clears it.
        Commons.homeActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawer is assigned below, before any click can arrive.
                drawer.openDrawer(GravityCompat.START);
            }
        });
        drawer = findViewById(R.id.drawer);
        progressBar = findViewById(R.id.loading_bar);
        grid = findViewById(R.id.grid);
        imageList = findViewById(R.id.imageList);
        noteBox = findViewById(R.id.noteBox);
        postSection = findViewById(R.id.postSection);
        adapter = new FeedGridListAdapter(this);
        imageAdapter = new LoadedImageListAdapter(this);
        ((NavigationView) findViewById(R.id.navigation_view)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        drawer.closeDrawers();
                        openScreen(item.getItemId());
                        return true;
                    }
                });

        // Credentials are stored only after a successful login, so having both means an earlier
        // login worked. Otherwise nothing is sent, and signIn is the way in.
        String email = Preference.getInstance().getValue(this, "email", "");
        String password = Preference.getInstance().getValue(this, "password", "");
        if (email.length() > 0 && password.length() > 0) {
            login(email, password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance that already replaced it is
        // not wiped.
        if (Commons.homeActivity == this) Commons.homeActivity = null;
    }

    /**
     * Called from the layout's sign-in button. The email is trimmed, but the password is sent as
     * typed, spaces included.
     */
    public void signIn(View view) {
        String email = ((EditText) findViewById(R.id.emailBox)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.passwordBox)).getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            showToast(getString(R.string.enter_email_password));
            return;
        }
        login(email, password);
    }

    /**
     * POSTs the email and password as form fields. The reply goes to parseLoginResponse on the
     * main thread; a network failure hides the spinner and shows server_issue.
     */
    void login(final String email, final String password) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "login";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseLoginResponse(response, email, password);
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
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // Timeout of Constants.VOLLEY_TIME_OUT ms with zero retries, so a slow server gets one
        // attempt. Every Volley request in this class uses this same policy.
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The URL doubles as the request's tag in the app's queue.
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    void parseLoginResponse(String response, String email, String password) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObj = new JSONObject(response);
            // Any result_code other than "0" is treated as wrong credentials: the sign-in form
            // shows again and nothing is saved.
            if (!jObj.getString("result_code").equals("0")) {
                findViewById(R.id.signInFrame).setVisibility(View.VISIBLE);
                showToast(getString(R.string.wrong_password));
                return;
            }
            // Every key below is required. A missing one throws JSONException, which skips the
            // rest, leaves Commons.thisUser as it was and shows server_issue.
            JSONObject data = jObj.getJSONObject("data");
            User user = new User();
            user.set_idx(data.getInt("id"));
            user.set_name(data.getString("name"));
            user.set_email(data.getString("email"));
            user.set_password(data.getString("password"));
            user.set_address(data.getString("address"));
            user.set_phone_number(data.getString("phone_number"));
            user.set_birthday(data.getString("birthday"));
            user.set_photoUrl(data.getString("photo_url"));
            user.set_auth_code(data.getString("auth_code"));
            user.set_registered_time(data.getString("registered_time"));
            user.set_paid_time(data.getString("paid_time"));
            user.set_paid_price(data.getString("paid_price"));
            user.set_acc_id(data.getString("acc_id"));
            user.set_acc_status(data.getString("acc_status"));
            user.set_yearly_paid(data.getString("yearly_paid"));
            user.set_on_mind(data.getString("what_on_mind"));
            user.set_followings(data.getInt("followings"));
            user.set_followers(data.getInt("followers"));
            user.set_friends(data.getInt("friends"));
            // Set before getAllMembers and openHome below, because their request parameters read
            // its id.
            Commons.thisUser = user;
            // Saved only now, so the next launch signs in from onCreate without the form.
            Preference.getInstance().put(this, "email", email);
            Preference.getInstance().put(this, "password", password);

            findViewById(R.id.signInFrame).setVisibility(View.GONE);
            View header = ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0);
            ((TextView) header.findViewById(R.id.name)).setText(user.get_name());
            // An empty photo URL leaves the drawer avatar as the layout has it.
            if (user.get_photoUrl().length() > 0) {
                Picasso.with(this).load(user.get_photoUrl()).error(R.drawable.noresult)
                        .into((CircleImageView) header.findViewById(R.id.avatar));
            }
            // the permissions the other screens need, asked once before they open
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            // The member list and the home feed are requested side by side; neither waits for the
            // asynchronous permission answer.
            getAllMembers();
            openHome();
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    /**
     * Maps a drawer item to its activity. Animals, Members and Chat first set a Commons guide
     * value; Members and Chat share UserListActivity and differ only in that value. Unknown ids
     * open nothing.
     */
    void openScreen(int itemId) {
        Class<?> screen = null;
        if (itemId == R.id.nav_market) screen = MarketPlaceActivity.class;
        else if (itemId == R.id.nav_animals) {
            Commons.animallistguide = "allanimals";
            screen = AnimalListActivity.class;
        }
        else if (itemId == R.id.nav_forum) screen = ForumActivity.class;
        else if (itemId == R.id.nav_groups) screen = GroupsActivity.class;
        else if (itemId == R.id.nav_events) screen = EventActivity.class;
        else if (itemId == R.id.nav_members || itemId == R.id.nav_chat) {
            Commons.userlistguide = itemId == R.id.nav_chat ? "chat" : "allusers";
            screen = UserListActivity.class;
        }
        else if (itemId == R.id.nav_profile) screen = MyProfileActivity.class;
        if (screen != null) startActivity(new Intent(this, screen));
    }

    /**
     * Tab click handler. Home goes back to the grid, and Following and Likes get their own
     * fragments. Any other id, such as tab_saves, opens the Saves fragment.
     */
    public void selectTab(View view) {
        if (view.getId() == R.id.tab_home) {
            openHome();
            return;
        }
        Fragment fragment;
        if (view.getId() == R.id.tab_following) {
            selectedTab = "following";
            fragment = Fragment_Following.newInstance(selectedTab);
        } else if (view.getId() == R.id.tab_likes) {
            selectedTab = "likes";
            fragment = Fragment_Likes.newInstance(selectedTab);
        } else {
            selectedTab = "saves";
            fragment = Fragment_Saves.newInstance(selectedTab);
        }
        // The fragments and the home grid share the screen, so the grid is hidden while a fragment
        // shows.
        findViewById(R.id.homeFrame).setVisibility(View.GONE);
        findViewById(R.id.fragmentFrame).setVisibility(View.VISIBLE);
        // replace puts in a new fragment each time, so coming back to a tab rebuilds it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFrame, fragment).commit();
        markTab(view.getId());
    }

    /**
     * Shows the grid, marks the home tab and reloads the feed every time: on login, on tab clicks
     * and after posting.
     */
    void openHome() {
        selectedTab = "home";
        findViewById(R.id.fragmentFrame).setVisibility(View.GONE);
        findViewById(R.id.homeFrame).setVisibility(View.VISIBLE);
        markTab(R.id.tab_home);
        getHomeFeeds();
    }

    /**
     * Sets the selected state on the one tab whose id matches and clears it on the other three. An
     * id outside the four clears all of them.
     */
    void markTab(int selected) {
        for (int id : new int[]{R.id.tab_home, R.id.tab_following, R.id.tab_likes, R.id.tab_saves}) {
            findViewById(id).setSelected(id == selected);
        }
    }

    /**
     * POSTs the member id, and replies go to parseFeedsResponse. On failure only the spinner
     * hides, with no toast, and the grid keeps its old feed.
     */
    void getHomeFeeds() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getFeeds";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseFeedsResponse(response);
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
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    void parseFeedsResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObj = new JSONObject(response);
            // A non-zero code returns silently, leaving Commons.feeds and the grid unchanged.
            if (!jObj.getString("result_code").equals("0")) return;
            // Replaces the shared Commons.feeds, which the adapter then displays.
            Commons.feeds = parseFeeds(jObj.getJSONArray("data"));
            adapter.setDatas(Commons.feeds);
            adapter.notifyDataSetChanged();
            // The adapter is attached here rather than in onCreate, so the grid stays empty until
            // the first successful reply.
            grid.setAdapter(adapter);
            // The no-result view tracks whether the server returned zero feeds.
            findViewById(R.id.no_result).setVisibility(Commons.feeds.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Feeds as getFeeds and getUserFeeds answer them. */
    static ArrayList<Feed> parseFeeds(JSONArray array) throws JSONException {
        // Each element must carry every key read below. One missing key throws, and the whole
        // batch is lost, not just that item.
        ArrayList<Feed> feeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Feed feed = new Feed();
            feed.setIdx(object.getInt("id"));
            feed.setUserId(object.getInt("member_id"));
            feed.setUserName(object.getString("member_name"));
            feed.setUserPhoto(object.getString("member_photo"));
            feed.setPictureUrl(object.getString("picture_url"));
            feed.setVideoUrl(object.getString("video_url"));
            feed.setThumbUrl(object.getString("thumb_url"));
            feed.setNote(object.getString("note"));
            feed.setPostedTime(object.getString("posted_time"));
            feed.setLikes(object.getInt("likes"));
            feed.setComments(object.getInt("comments"));
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * Fetches every member without showing the spinner; failures are only logged.
     */
    void getAllMembers() {
        String url = ReqConst.SERVER_URL + "getAllMembers";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getString("result_code").equals("0")) return;
                    JSONArray array = jObj.getJSONArray("data");
                    // Cleared only after a success code, so an error reply keeps the previous
                    // list. A malformed entry stops the loop and leaves only the entries before
                    // it.
                    users.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        User user = new User();
                        user.set_idx(object.getInt("id"));
                        user.set_name(object.getString("name"));
                        user.set_email(object.getString("email"));
                        user.set_photoUrl(object.getString("photo_url"));
                        user.set_address(object.getString("address"));
                        user.set_phone_number(object.getString("phone_number"));
                        user.set_registered_time(object.getString("registered_time"));
                        user.set_followings(object.getInt("followings"));
                        user.set_followers(object.getInt("followers"));
                        user.set_friends(object.getInt("friends"));
                        // Only the exact string "yes" counts as a friend; any other value, such as
                        // "no", is false.
                        user.set_isFriend(object.getString("is_friend").equals("yes"));
                        users.add(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    /**
     * Opens the cropper with guidelines. Its result comes back through onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void pickPicture(View view) {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled crops and other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            try {
                // The bitmap is decoded first. If this throws, neither list gets an entry, so the
                // file and bitmap lists stay the same length.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                // Both lists insert at index 0, so index i of the files and the bitmaps is the
                // same picture, newest first. For example, picking A and then B gives [B, A] in
                // each.
                Commons.loadedImageFiles.add(0, new File(resultUri.getPath()));
                Commons.loadedImages.add(0, bitmap);
                imageAdapter.setDatas(Commons.loadedImages);
                imageAdapter.notifyDataSetChanged();
                imageList.setAdapter(imageAdapter);
                postSection.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs at least one picked file. Sends the picked files under the multipart name pictures,
     * together with the member id and the note, through the AndroidNetworking client instead of
     * Volley.
     */
    public void postFeed(View view) {
        if (Commons.loadedImageFiles.isEmpty()) {
            showToast(getString(R.string.pick_picture));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // A copy of the file list goes into the request, so later changes to
        // Commons.loadedImageFiles do not affect it.
        AndroidNetworking.upload(ReqConst.SERVER_URL + "postFeed")
                .addMultipartFileList("pictures", new ArrayList<>(Commons.loadedImageFiles))
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("note", noteBox.getText().toString())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any JSON reply counts as posted: pending pictures and the note are
                        // cleared, the post section is hidden, and the feed reloads to show the
                        // new post.
                        progressBar.setVisibility(View.GONE);
                        Commons.loadedImages.clear();
                        Commons.loadedImageFiles.clear();
                        noteBox.setText("");
                        postSection.setVisibility(View.GONE);
                        getHomeFeeds();
                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure the pictures and note stay in place, so the user can post
                        // again.
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.server_issue));
                    }
                });
    }
}
