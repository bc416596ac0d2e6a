/*
 * Shows the members the current user follows in a list. When the host activity is created, the
 * adapter first displays the cached Commons.followedFeedUsers. Then getFollowedUsers posts the
 * current member id, and parseGetFollowedMembersResponse rebuilds users from the JSON reply and
 * rebinds the adapter to it. The loading indicator is shown while the request runs and hidden on
 * both the success and error paths. onCreateView must run before the other methods, since they use
 * the views it looks up.
 */
package com.selvirex.selvirex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.FollowedFeedsAdapter;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Following extends Fragment {

    ListView list;
    AVLoadingIndicatorView progressBar;

    /**
     * Holds the parsed reply. Each successful parse clears and refills it, and from then on it is
     * the list the adapter shows.
     */
    ArrayList<User> users = new ArrayList<>();
    FollowedFeedsAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_following,  container, false);

        list = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.loading_bar);

        return view;
    }

    /**
     * Stores msg under the key "msg" in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static Fragment_Following newInstance(String msg) {
        Fragment_Following f = new Fragment_Following();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new FollowedFeedsAdapter(getContext());
        adapter.setDatas(users);
        list.setAdapter(adapter);

        // The second setDatas replaces the first, so until the server answers, the list shows the
        // shared cached Commons.followedFeedUsers rather than the empty local users list.
        adapter.setDatas(Commons.followedFeedUsers);
        list.setAdapter(adapter);
        getFollowedUsers();
    }

    public void getFollowedUsers() {
        String url = ReqConst.SERVER_URL + "getFollowedMembers";
        progressBar.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, which is what lets them touch the
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // the response carries user records with passwords, so it is not logged
                parseGetFollowedMembersResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());

                // Only the indicator is hidden on error; the list keeps whatever it was showing.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, so the current user's id is sent as a
                // form field.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));

                return params;
            }
        };

        // 60 s timeout, no retries
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseGetFollowedMembersResponse(String response) {
        // Hidden before parsing so it disappears even when the reply is malformed or reports
        // failure.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject mainObject = new JSONObject(response);
            String Rcode = mainObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            // Only result code "0" updates the list; any other code leaves the previous contents
            // on screen. getString converts a numeric 0 to "0", so either JSON form matches.
            if (Rcode.equals("0")) {
                User user = null;

                // Cleared before parsing. If a record is missing a key part way through the array,
                // the JSONException leaves users holding only the records read so far and skips
                // the adapter refresh below.
                users.clear();

                JSONArray userArray = mainObject.getJSONArray("data");
                for (int i=0; i<userArray.length(); i++) {
                    JSONObject userObject = (JSONObject)userArray.get(i);
                    user = new User();
                    user.set_idx(userObject.getInt("id"));
                    user.set_name(userObject.getString("name"));
                    user.set_email(userObject.getString("email"));
                    user.set_photoUrl(userObject.getString("photo_url"));
                    user.set_address(userObject.getString("address"));
                    user.set_phone_number(userObject.getString("phone_number"));
                    user.set_birthday(userObject.getString("birthday"));
                    user.set_auth_code(userObject.getString("auth_code"));
                    user.set_auth_status(userObject.getString("auth_status"));
                    user.set_registered_time(userObject.getString("registered_time"));
                    user.set_paid_time(userObject.getString("paid_time"));
                    user.set_paid_price(userObject.getString("paid_price"));
                    user.set_acc_id(userObject.getString("acc_id"));
                    user.set_acc_status(userObject.getString("acc_status"));
                    user.set_yearly_paid(userObject.getString("yearly_paid"));
                    user.set_on_mind(userObject.getString("what_on_mind"));
                    user.set_followings(userObject.getInt("followings"));
                    user.set_followers(userObject.getInt("followers"));
                    user.set_friends(userObject.getInt("friends"));
                    user.set_followedTime(userObject.getString("followed_time"));

                    // Only the exact string "yes" marks a friend; "Yes" or "1" gives false.
                    if (userObject.getString("is_friend").equals("yes")) {
                        user.set_isFriend(true);
                    } else {
                        user.set_isFriend(false);
                    }

                    // Drops the current user's own record. For example, with a thisUser id of 7
                    // and reply ids 7 and 12, users ends up holding only 12.
                    if (user.get_idx() != Commons.thisUser.get_idx())
                        users.add(user);
                }

                // Rebinding to users here is what switches the list away from the cached shared
                // data shown at start.
                adapter.setDatas(users);
                adapter.notifyDataSetChanged();

                list.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
