/*
 * Lists the feeds the current user has liked. On activity creation it shows the cached
 * Commons.likedFeeds through a LikedFeedsAdapter. Then getLikedFeeds posts the member id, and
 * parseGetFeedsResponse turns the JSON data array into Feed objects and swaps the adapter onto the
 * fresh feeds list. The loading indicator is visible only while the request is outstanding.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.LikedFeedsAdapter;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Feed;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Likes extends Fragment {

    ListView list;
    AVLoadingIndicatorView progressBar;

    /**
     * Rebuilt from scratch by each successful parse and shown once the first reply arrives.
     */
    ArrayList<Feed> feeds = new ArrayList<>();
    LikedFeedsAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_likes,  container, false);

        list = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.loading_bar);

        return view;
    }

    /**
     * Packs msg into the arguments bundle under "msg"; the bundle is kept if the system recreates
     * the fragment.
     */
    public static Fragment_Likes newInstance(String msg) {
        Fragment_Likes f = new Fragment_Likes();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new LikedFeedsAdapter(getContext());
        // Shows the cached shared list immediately so the screen is not empty while the request
        // runs.
        adapter.setDatas(Commons.likedFeeds);
        list.setAdapter(adapter);
        getLikedFeeds();
    }

    public void getLikedFeeds() {
        String url = ReqConst.SERVER_URL + "getLikedFeeds";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetFeedsResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());

                // On a network or server error only the indicator is hidden, and the cached list
                // stays.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Evaluated when the request body is built, so it sends the current user's id at
                // send time.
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

    public void parseGetFeedsResponse(String response) {
        // Hiding it first means a malformed reply or a failing result code still clears the
        // indicator.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject mainObject = new JSONObject(response);
            Log.d("RESPONSE=====> :", mainObject.toString());
            String Rcode = mainObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            // Any result code other than "0" is ignored, which leaves the earlier list displayed.
            if (Rcode.equals("0")) {
                Feed feed = null;

                // Cleared up front. If any record lacks a key, getInt or getString throws
                // JSONException and the catch only prints it, so feeds keeps the partial records
                // and the adapter is not notified.
                feeds.clear();

                JSONArray feedArray = mainObject.getJSONArray("data");
                for (int i=0; i<feedArray.length(); i++) {
                    JSONObject feedObject = (JSONObject)feedArray.get(i);
                    feed = new Feed();
                    feed.setIdx(feedObject.getInt("id"));
                    feed.setUserId(feedObject.getInt("member_id"));
                    feed.setUserName(feedObject.getString("member_name"));
                    feed.setUserPhoto(feedObject.getString("member_photo"));
                    feed.setPictureUrl(feedObject.getString("picture_url"));
                    feed.setVideoUrl(feedObject.getString("video_url"));
                    feed.setThumbUrl(feedObject.getString("thumb_url"));
                    feed.setNote(feedObject.getString("note"));
                    feed.setPostedTime(feedObject.getString("posted_time"));
                    // getInt also accepts numeric strings, so "5" and 5 both give 5; a non-numeric
                    // value throws JSONException.
                    feed.setLikes(feedObject.getInt("likes"));
                    feed.setComments(feedObject.getInt("comments"));
                    feed.setLikedTime(feedObject.getString("liked_time"));

                    // Filters on the feed's author, not on who liked it, so the user's own posts
                    // never appear. With a thisUser id of 7, feeds by members 7, 9 and 7 leave
                    // only the one by 9.
                    if (feed.getUserId() != Commons.thisUser.get_idx())
                        feeds.add(feed);
                }

                // Replacing the data and rebinding moves the list off the cached
                // Commons.likedFeeds and onto this freshly parsed list.
                adapter.setDatas(feeds);
                adapter.notifyDataSetChanged();

                list.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
