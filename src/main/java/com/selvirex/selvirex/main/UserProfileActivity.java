/*
 * Shows another member's profile, held in the shared Commons.user, and lets the signed-in member
 * (Commons.thisUser) act on it. The screen shows the member's photo, contact fields and friend
 * count, plus a picture of a related animal, accessory or order. From it the signed-in member can
 * dial, open chat or open the member's animal list, and can add or remove the friendship. onCreate
 * reads the shared Commons state once, so Commons.user must be set before the screen starts. The
 * follow button sends either a friend request or a confirmed removal, each as one POST, and the
 * matching parse method hides the loading bar and acts on result_code, where "0" means success.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Paint;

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
import com.selvirex.selvirex.models.Animal;
import com.selvirex.selvirex.models.User;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity {

    CircleImageView userPicture;
    ImageView petPicture;
    TextView title, addressbox, emailbox, phonebox, friendsBox;
    boolean isFollow = false;
    AVLoadingIndicatorView progressBar;
    Button followButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because a window feature has to be requested before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.loading_bar);
        userPicture = findViewById(R.id.userPicture);
        petPicture = findViewById(R.id.petPicture);
        title = findViewById(R.id.title);
        addressbox = findViewById(R.id.addressBox);
        emailbox = findViewById(R.id.emailBox);
        phonebox = findViewById(R.id.phoneBox);
        followButton = findViewById(R.id.btn_follow);
        friendsBox = findViewById(R.id.friends);

        // The placeholder and error drawable are the same, so an empty (not loaded) or failing
        // photo URL still leaves a default avatar visible.
        Picasso.with(getApplicationContext()).load(Commons.user.get_photoUrl().length() > 0 ? Commons.user.get_photoUrl() : null).
                error(R.drawable.newuser).
                placeholder(R.drawable.newuser).into(userPicture);

        // The default pet background is loaded first, so the picture is never blank. A branch
        // below that finds a better picture loads into the same view, and Picasso replaces the
        // earlier request for that target.
        Picasso.with(getApplicationContext()).load(R.drawable.petbg2).
                error(R.drawable.petbg2).
                placeholder(R.drawable.petbg2).into(petPicture);
        // Coming from a member list (followers, chat, all users or requested members), the picture
        // is this member's animal and the animal list button is shown. From anywhere else it is
        // the selected animal, else the selected accessory.
        if (Commons.userlistguide.equals("followers") || Commons.userlistguide.equals("chat")
                || Commons.userlistguide.equals("allusers") || Commons.userlistguide.equals("requestedmember")){
            // Linear scan that stops at the first animal whose owner id matches, so if the member
            // owns several, the earliest in Commons.animals wins. With no match the default
            // background stays.
            for (Animal ani : Commons.animals) {
                if (ani.get_userId() == Commons.user.get_idx()) {
                    Picasso.with(getApplicationContext()).load(ani.get_photoUrl()).
                            error(R.drawable.petbg2).
                            placeholder(R.drawable.petbg2).into(petPicture);
                    break;
                }
            }
            ((ImageView)findViewById(R.id.btn_animal_list)).setVisibility(View.VISIBLE);
        }else {
            // Commons.animal wins over Commons.accessory when both are set. If neither is set, the
            // default background loaded above stays.
            if (Commons.animal != null) {
                Picasso.with(getApplicationContext()).load(Commons.animal.get_photoUrl()).
                        error(R.drawable.petbg2).
                        placeholder(R.drawable.petbg2).into(petPicture);
            } else if (Commons.accessory != null) {
                Picasso.with(getApplicationContext()).load(Commons.accessory.get_photoUrl()).
                        error(R.drawable.accessories).
                        placeholder(R.drawable.accessories).into(petPicture);
            }
            // Only the order screen passes an "order" picture; it then replaces the animal or
            // accessory picture.
            try {
                String orderPictureUrl = getIntent().getStringExtra("order");

                if (orderPictureUrl != null) Picasso.with(getApplicationContext()).load(orderPictureUrl).
                        error(R.drawable.petbg2).
                        placeholder(R.drawable.petbg2).into(petPicture);

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        title.setText(Commons.user.get_name());

        // Address, email and phone all use the regular Quicksand face, read from the app's assets.
        Typeface regularTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        addressbox.setText(Commons.user.get_address());
        emailbox.setText(Commons.user.get_email());
        phonebox.setText(Commons.user.get_phone_number());
        // The count is shown as "<label>: <n>". parseRemoveFriendResponse depends on this exact
        // format to read the number back.
        friendsBox.setText(String.valueOf(getString(R.string.friends) + ": " + Commons.user.get_friends()));




        addressbox.setTypeface(regularTypeface);

        emailbox.setTypeface(regularTypeface);

        phonebox.setTypeface(regularTypeface);
        // The underline marks the phone number as tappable; openDialer reads this same text.
        phonebox.setPaintFlags(phonebox.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The button text and mark show the friendship as it was at load time. In this screen, a
        // successful removal is the only later change to them.
        if (Commons.user.is_isFriend()){
            followButton.setText(getString(R.string.remove_friend));
            followButton.setTextColor(Color.parseColor("#FFCCA9FF"));
            ((ImageView)findViewById(R.id.friend_mark)).setImageResource(R.drawable.ic_friend_check);
        } else {
            followButton.setText(getString(R.string.add_friend));
            ((ImageView)findViewById(R.id.friend_mark)).setImageResource(R.drawable.ic_friend_add);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the member still presses
     * call and no call permission is needed. The shown phone text is trimmed before it becomes the
     * tel: URI.
     */
    public void openDialer(View view){
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + phonebox.getText().toString().trim()));
        startActivity(i);
    }

    /**
     * Click handler for the follow button. For a current friend it asks for confirmation before
     * removal; for anyone else it sends a request at once.
     */
    public void following(View view){
        if (Commons.user.is_isFriend()){
            removeFriend(Commons.user);
        }
        else{
            requestFriend(Commons.user);
        }
    }

    /**
     * Stores "useranimals" in the shared Commons.animallistguide before starting
     * AnimalListActivity, so the value is already in place when the new screen is created.
     */
    public void toAnimalList(View view){
        Commons.animallistguide = "useranimals";
        Intent intent = new Intent(getApplicationContext(), AnimalListActivity.class);
        startActivity(intent);
    }

    public void toChat(View view) {
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        startActivity(intent);
    }

    /**
     * POSTs friend_id (the viewed member) and member_id (the signed-in member) to the
     * requestFriend endpoint, with the loading bar shown until a reply or error arrives. A reply
     * goes to parseResponse. A network error hides the bar and shows the server issue toast.
     */
    public void requestFriend(final User friend){
        String reqURL = ReqConst.SERVER_URL + "requestFriend";

        progressBar.setVisibility(View.VISIBLE);
        StringRequest req = new StringRequest(Request.Method.POST, reqURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parseResponse(response);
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
                params.put("friend_id", String.valueOf(friend.get_idx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }

        };

        // With zero retries, a request that times out fails once after VOLLEY_TIME_OUT
        // milliseconds and is not sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue(req, reqURL);


    }

    /**
     * On result_code "0" it only shows a toast and leaves the button and Commons.user unchanged.
     * Any other code, a missing result_code or a body that is not JSON all end in the server issue
     * toast.
     */
    public void parseResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject rootObject = new JSONObject(response);
            Log.d("response=====> :", rootObject.toString());
            String Rcode = rootObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                showToast(getString(R.string.friend_request_sent));
            }
            else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. Only Yes calls removeFriendProcess, and both buttons then close
     * the dialog.
     */
    public void removeFriend(final User friend){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.warning))
                .setIcon(R.drawable.ic_info_black)
                .setMessage(getString(R.string.are_you_sure_delete_friend))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeFriendProcess(friend);
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * Same request fields and zero-retry policy as requestFriend, posted to the removeFriend
     * endpoint. On a network error the bar is hidden and no message is shown.
     */
    private void removeFriendProcess(final User friend){
        progressBar.setVisibility(View.VISIBLE);
        String reqURL = ReqConst.SERVER_URL + "removeFriend";
        StringRequest req = new StringRequest(Request.Method.POST, reqURL,
                new Response.Listener<String>() {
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
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("friend_id", String.valueOf(friend.get_idx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }

        };

        req.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue(req, reqURL);

    }

    /**
     * On result_code "0" it brings the screen in line with the server. It clears the isFriend flag
     * on Commons.user, so the next follow click sends a request, switches the button and mark to
     * the add state, and lowers the shown count by one.
     */
    public void parseRemoveFriendResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject rootObject = new JSONObject(response);
            String Rcode = rootObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                showToast(getString(R.string.friend_removed));
                Commons.user.set_isFriend(false);
                followButton.setText(getString(R.string.add_friend));
                // Reads the count back by stripping the "<label>: " prefix from the shown text.
                // For example, "<label>: 5" gives 5 and is rewritten as "<label>: 4".
                int friendsCounter = Integer.parseInt(friendsBox.getText().toString().replace(getString(R.string.friends) + ": ", "").trim());
                friendsBox.setText(String.valueOf(getString(R.string.friends) + ": " + String.valueOf(friendsCounter - 1)));
                ((ImageView)findViewById(R.id.friend_mark)).setImageResource(R.drawable.ic_friend_add);
            }
            else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            // A body that is not JSON or has no result_code is only logged here, with no toast,
            // and the bar is already hidden.
            e.printStackTrace();
        }
    }
}
