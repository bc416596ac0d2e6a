/*
 * Fetches the member list and the contact list from the server with Volley POST requests, turns
 * each JSON entry into a User, and shows the results in two ListViews. One view switches between
 * the members and friends lists using tabs and a live text filter, and the other shows contacts in
 * a recents panel that slides in. The users, friends and contacts lists, and the two adapters, are
 * shared activity state: the response parsers fill them and the tab handlers read them. onCreate
 * must bind every view before onResume calls init, because init's requests end in parsers that
 * touch progressBar, list and the no_result frame. Commons.userlistguide chooses the title and
 * whether the first list shown after each fetch is friends or members, and it can also reveal the
 * recents button or hide the tab bar.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.selvirex.selvirex.adapters.ContactsAdapter;
import com.selvirex.selvirex.adapters.UserListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.User;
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
 * The fields are declared at the end of the class, and both adapters are built at field
 * initialisation with this activity as their argument. The same UserListAdapter serves both tabs;
 * only its data set is swapped.
 */
public class UserListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // API 19 is the first level with FLAG_TRANSLUCENT_NAVIGATION, so older devices keep the
        // default window decoration.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            // With no layout limits, the window content can extend under the system bars instead
            // of stopping at them.
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        progressBar = findViewById(R.id.loading_bar);
        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = findViewById(R.id.title);

        // Exactly three guide values are recognised. In "followers" mode the tab bar is hidden, so
        // only friends can ever be shown. A value other than the three leaves the title as the
        // layout sets it.
        if (Commons.userlistguide.equals("followers")) {
            title.setText(getString(R.string.my_friends));
            FrameLayout tabFrame = findViewById(R.id.tabFrame);
            tabFrame.setVisibility(View.GONE);
        } else if (Commons.userlistguide.equals("chat")) {
            title.setText(getString(R.string.chat_with));

            // The recents button is revealed only in chat mode. Its handler, getRecents, slides in
            // the panel that holds the contacts list.
            ImageView recentButton = findViewById(R.id.recentButton);
            recentButton.setVisibility(View.VISIBLE);
        } else if (Commons.userlistguide.equals("allusers")) {
            title.setText(getString(R.string.network_members));
        }

        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        ui_RefreshLayout.setOnRefreshListener(this);
        // Refresh gestures are accepted only from the bottom edge and go to onRefresh below.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        searchBar = findViewById(R.id.search_bar);

        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);


        ui_edtsearch = findViewById(R.id.edt_search);

        ui_edtsearch.setFocusable(true);
        ui_edtsearch.requestFocus();

        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");

        ui_edtsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased with the device locale before it reaches the adapter, so
                // the filter always receives lowercase input. It runs on whichever list, users or
                // friends, the adapter currently holds.
                String text = ui_edtsearch.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });

        list = findViewById(R.id.list);

        setupUI((FrameLayout) findViewById(R.id.activity), this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, not just the first, so returning to this screen always
        // fetches both lists again and moves the tab highlight back to members.
        init();
    }

    /**
     * The members tab is highlighted here even in followers mode, where parseGetAllMembersResponse
     * will show the friends list. The two requests run in parallel and their responses may arrive
     * in either order.
     */
    private void init() {
        clearIndicators();
        LinearLayout colorIndicator = findViewById(R.id.lyt_members);
        colorIndicator.setBackgroundResource(R.drawable.selected_tab_bg);
        getAllMembers();
        getContacts();
    }

    /**
     * Both tabs are reset to the unselected background so that exactly one is highlighted after
     * the caller marks its own tab.
     */
    private void clearIndicators() {
        LinearLayout colorIndicator = findViewById(R.id.lyt_members);
        colorIndicator.setBackgroundResource(R.drawable.noselected_tab_background);
        LinearLayout colorIndicator2 = findViewById(R.id.lyt_friends);
        colorIndicator2.setBackgroundResource(R.drawable.noselected_tab_background);
    }

    /**
     * This is a click handler taking the clicked View, which is not read. It shows the last
     * fetched users list, which excludes the current user, and toggles the empty-state frame to
     * match. Calling setAdapter again on the same adapter makes the list rebuild its rows from the
     * new data.
     */
    public void findfriends(View view) {
        clearIndicators();
        LinearLayout colorIndicator = findViewById(R.id.lyt_members);
        colorIndicator.setBackgroundResource(R.drawable.selected_tab_bg);
        if (users.isEmpty()) {
            FrameLayout no_result = findViewById(R.id.no_result);
            no_result.setVisibility(View.VISIBLE);
        } else {
            FrameLayout no_result = findViewById(R.id.no_result);
            no_result.setVisibility(View.GONE);
        }

        adapter.setDatas(users);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
    }

    /**
     * This is the friends tab counterpart of findfriends. It shows entries whose is_friend was
     * "yes" in the last members response and reuses the same adapter object.
     */
    public void friends(View view) {
        clearIndicators();
        LinearLayout colorIndicator = findViewById(R.id.lyt_friends);
        colorIndicator.setBackgroundResource(R.drawable.selected_tab_bg);
        if (friends.isEmpty()) {
            FrameLayout no_result = findViewById(R.id.no_result);
            no_result.setVisibility(View.VISIBLE);
        } else {
            FrameLayout no_result = findViewById(R.id.no_result);
            no_result.setVisibility(View.GONE);
        }

        adapter.setDatas(friends);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
    }

    /**
     * The title and the search bar share space, so opening search hides the title and swaps the
     * search icon for the cancel icon.
     */
    public void search(View view) {
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    /**
     * Closing the bar does not clear ui_edtsearch, so any filter already typed stays applied to
     * the list after the bar is hidden.
     */
    public void cancelSearch(View view) {
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * The slide-in animation starts before the frame becomes visible, so the first frame drawn is
     * already animated.
     */
    public void getRecents(View view) {
        Animation enterAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.right_in
        );
        FrameLayout recentFrame = findViewById(R.id.recentsFrame);
        recentFrame.startAnimation(enterAnimation);
        recentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * The frame is set to GONE straight after its exit animation starts, in the same call.
     */
    public void dismissRecentsFrame(View view) {
        Animation outAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.right_out_fade_off
        );
        FrameLayout recentFrame = findViewById(R.id.recentsFrame);
        recentFrame.startAnimation(outAnimation);
        recentFrame.setVisibility(View.GONE);
    }

    /**
     * The body is empty, so a bottom pull starts no reload; lists change only through init or a
     * successful friend removal.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
    }

    /**
     * The server identifies the caller through member_id, which is taken from Commons.thisUser.
     * That object must therefore be set before this screen resumes.
     */
    private void getAllMembers() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getAllMembers";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseGetAllMembersResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On a network or HTTP error the spinner is hidden and the lists keep their
                // previous contents; no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return map;

            }
        };
        // The retry policy uses the shared timeout and a retry count of 0, so a timed-out request
        // fails once without being sent again.
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    /**
     * This runs for every successful HTTP reply. It hides the spinner first, even though the
     * parallel getContacts request may still be in flight. Only result_code "0" changes anything;
     * any other code leaves the lists and views as they were, without a message.
     */
    public void parseGetAllMembersResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            String rCode = response.getString("result_code");
            Log.d("Rcode=====> :", rCode);
            if (rCode.equals("0")) {
                // Both lists are cleared before parsing so that a new response fully replaces the
                // old one. If a JSONException is thrown partway through, though, the lists keep
                // only the entries parsed so far, and the adapter is not given them.
                users.clear();
                friends.clear();

                JSONArray jResults = response.getJSONArray("data");

                for (int i = 0; i < jResults.length(); i++) {
                    // Each array element is cast to JSONObject. An element of another type throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    JSONObject oneObj = (JSONObject) jResults.get(i);
                    User one = new User();
                    one.set_idx(oneObj.getInt("id"));
                    one.set_name(oneObj.getString("name"));
                    one.set_email(oneObj.getString("email"));
                    one.set_photoUrl(oneObj.getString("photo_url"));
                    one.set_address(oneObj.getString("address"));
                    one.set_phone_number(oneObj.getString("phone_number"));
                    one.set_birthday(oneObj.getString("birthday"));
                    one.set_auth_code(oneObj.getString("auth_code"));
                    one.set_auth_status(oneObj.getString("auth_status"));
                    one.set_registered_time(oneObj.getString("registered_time"));
                    one.set_paid_time(oneObj.getString("paid_time"));
                    one.set_paid_price(oneObj.getString("paid_price"));
                    one.set_acc_id(oneObj.getString("acc_id"));
                    one.set_acc_status(oneObj.getString("acc_status"));
                    one.set_followings(oneObj.getInt("followings"));
                    one.set_followers(oneObj.getInt("followers"));
                    one.set_friends(oneObj.getInt("friends"));
                    // Only the exact string "yes" marks a friend. The entry joins friends here,
                    // before the id check below, so that check filters users only.
                    if (oneObj.getString("is_friend").equals("yes")) {
                        one.set_isFriend(true);
                        friends.add(one);
                    } else {
                        one.set_isFriend(false);
                    }

                    // The signed-in member is excluded by id. For example, with ids 3, 7 and 9 and
                    // a current user of 7, users ends up holding 3 and 9.
                    if (one.get_idx() != Commons.thisUser.get_idx())
                        users.add(one);
                }

                // The initially shown list follows the guide: "followers" shows friends, and every
                // other value, including "chat" and "allusers", shows all members.
                if (Commons.userlistguide.equals("followers")) {
                    if(friends.isEmpty()){
                        FrameLayout no_result = findViewById(R.id.no_result);
                        no_result.setVisibility(View.VISIBLE);
                    }else{
                        FrameLayout no_result = findViewById(R.id.no_result);
                        no_result.setVisibility(View.GONE);
                    }

                    adapter.setDatas(friends);
                    adapter.notifyDataSetChanged();
                    list.setAdapter(adapter);
                } else {
                    if(users.isEmpty()){
                        FrameLayout no_result = findViewById(R.id.no_result);
                        no_result.setVisibility(View.VISIBLE);
                    }else{
                        FrameLayout no_result = findViewById(R.id.no_result);
                        no_result.setVisibility(View.GONE);
                    }

                    adapter.setDatas(users);
                    adapter.notifyDataSetChanged();
                    list.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The friend parameter is final because the anonymous request reads it later in getParams,
     * when Volley builds the POST body with friend_id and member_id.
     */
    public void requestFriend(final User friend) {
        String url = ReqConst.SERVER_URL + "requestFriend";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseRequestFriendResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                // Unlike the list fetches, a failed friend request tells the user through a toast.
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("friend_id", String.valueOf(friend.get_idx()));
                map.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return map;

            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    /**
     * This shows the sent message only for result_code "0". Any other code, or a body that is not
     * valid JSON with a result_code string, shows the server issue toast.
     */
    public void parseRequestFriendResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            Log.d("response=====> :", response.toString());
            String rCode = response.getString("result_code");
            Log.d("Rcode=====> :", rCode);
            if (rCode.equals("0")) {
                showToast(getString(R.string.friend_request_sent));
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent until the user confirms. The yes button starts the removal, and both buttons
     * dismiss the dialog with cancel.
     */
    public void removeFriend(final User friend) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setIcon(R.drawable.ic_info_black)
                .setMessage(getString(R.string.are_you_sure_delete_friend))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeFriendProcess(friend);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        }).show();
    }

    /**
     * The request body is the same pair as in requestFriend, sent to the removeFriend endpoint.
     */
    private void removeFriendProcess(final User friend) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "removeFriend";

        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseRemoveFriendResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On failure only the spinner is hidden; the user sees no message and the lists
                // are left unchanged.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("friend_id", String.valueOf(friend.get_idx()));
                map.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return map;

            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    /**
     * After a confirmed removal, init fetches both lists again, so the removed person drops out of
     * friends once the new members response is parsed. A JSON error here is only logged, with no
     * toast.
     */
    public void parseRemoveFriendResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            String rCode = response.getString("result_code");
            Log.d("Rcode=====> :", rCode);
            if (rCode.equals("0")) {
                showToast(getString(R.string.friend_removed));
                init();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This endpoint takes the current user's id under the key me_id, not member_id as the other
     * requests use.
     */
    private void getContacts() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getContacts";
        StringRequest postReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseGetContactsResponse(response);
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
                Map<String, String> map = new HashMap<>();
                map.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return map;

            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(postReq, url);
    }

    /**
     * Parsing follows the members response, plus contacted_time. The friend flag only sets
     * isFriend, and nothing is added to friends.
     */
    public void parseGetContactsResponse(String responseString) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject response = new JSONObject(responseString);
            String rCode = response.getString("result_code");
            Log.d("Rcode=====> :", rCode);
            if (rCode.equals("0")) {
                // Contacts are cleared first, so a successful response replaces the previous set
                // rather than appending to it.
                contacts.clear();
                JSONArray jResults = response.getJSONArray("data");

                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject oneObj = (JSONObject) jResults.get(i);
                    User one = new User();
                    one.set_idx(oneObj.getInt("id"));
                    one.set_name(oneObj.getString("name"));
                    one.set_email(oneObj.getString("email"));
                    one.set_photoUrl(oneObj.getString("photo_url"));
                    one.set_address(oneObj.getString("address"));
                    one.set_phone_number(oneObj.getString("phone_number"));
                    one.set_birthday(oneObj.getString("birthday"));
                    one.set_auth_code(oneObj.getString("auth_code"));
                    one.set_auth_status(oneObj.getString("auth_status"));
                    one.set_registered_time(oneObj.getString("registered_time"));
                    one.set_paid_time(oneObj.getString("paid_time"));
                    one.set_paid_price(oneObj.getString("paid_price"));
                    one.set_acc_id(oneObj.getString("acc_id"));
                    one.set_acc_status(oneObj.getString("acc_status"));
                    one.set_followings(oneObj.getInt("followings"));
                    one.set_followers(oneObj.getInt("followers"));
                    one.set_friends(oneObj.getInt("friends"));
                    one.set_contactedTime(oneObj.getString("contacted_time"));

                    if (oneObj.getString("is_friend").equals("yes")) {
                        one.set_isFriend(true);
                    } else {
                        one.set_isFriend(false);
                    }

                    // The current user is excluded by id, the same way as for the users list.
                    if (one.get_idx() != Commons.thisUser.get_idx())
                        contacts.add(one);
                }

                // The contacts adapter is bound to list2 inside the recents panel. No empty-state
                // frame is toggled for this list, so an empty result simply shows no rows.
                contactsAdapter.setDatas(contacts);
                ListView contactList = findViewById(R.id.list2);
                contactList.setAdapter(contactsAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    ImageView cancelButton, searchButton;
    LinearLayout searchBar;
    EditText ui_edtsearch;
    TextView title;
    AVLoadingIndicatorView progressBar;
    ListView list;
    SwipyRefreshLayout ui_RefreshLayout;
    /**
     * users holds every member from the last members response except the current user, which is
     * what the members tab shows.
     */
    ArrayList<User> users = new ArrayList<>();
    /**
     * contacts holds the parsed getContacts entries, minus the current user, and feeds only
     * contactsAdapter.
     */
    ArrayList<User> contacts = new ArrayList<>();
    /**
     * friends holds the members whose is_friend was "yes" and is rebuilt alongside users on each
     * members response.
     */
    ArrayList<User> friends = new ArrayList<>();
    UserListAdapter adapter = new UserListAdapter(this);
    ContactsAdapter contactsAdapter = new ContactsAdapter(this);
}
