/*
 * Shows the order held in Commons.order: its id, a date parsed from a millisecond timestamp,
 * delivery fields, a subtotal recomputed from the items, shipping and total, in the order's own
 * unit. If the order belongs to another user, the reorder button becomes a contact button, and
 * reorder fetches that user through getMember; parseResponse fills Commons.user and opens
 * UserProfileActivity. An item can be confirmed as shipped through confirmShipped, then confirm,
 * then parseShippedResponse. The item field carries the confirmed item from the dialog to the
 * response handler. The progress bar is shown when a request starts and hidden on its response or
 * error path.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.selvirex.selvirex.adapters.CartItemListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.CartItem;
import com.selvirex.selvirex.models.User;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity
        implements SwipyRefreshLayout.OnRefreshListener {

    ListView list;
    AVLoadingIndicatorView progressBar;
    /**Adapter*/
    CartItemListAdapter orderItemListAdapter = new CartItemListAdapter(this);

    public static DecimalFormat df = new DecimalFormat("0.00");
    SwipyRefreshLayout ui_RefreshLayout;
    /**
     * Mirrors whether moreFrame is visible; collapse flips it each time it runs.
     */
    boolean isMoreOpen = false;
    /**
     * The item from the latest shipped confirmation; parseShippedResponse reads it when the server
     * answers.
     */
    CartItem item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        Commons.orderDetailActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);

        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);

        ui_RefreshLayout.setOnRefreshListener(this);

        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        list = findViewById(R.id.list);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.order) + " #" + Commons.order.getOrder_id());

        ((TextView) findViewById(R.id.orderid)).setText(Commons.order.getOrder_id());
        // "hh" is the 12-hour clock and "a" adds the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        // Order date from its millisecond timestamp.
        Date orderDate = new Date(Long.parseLong(Commons.order.getDate()));
        // Convert the order date to String format
        String dateString = sdf.format(orderDate.getTime());
        ((TextView) findViewById(R.id.date)).setText(dateString);

        // The subtotal is rebuilt from price × quantity of each item, not taken from the order's
        // stored price.
        double price = 0;
        for(int i = 0; i< Commons.order.getItems().size(); i++){
            price += Commons.order.getItems().get(i).getPrice()*Commons.order.getItems().get(i).getQuantity();
        }

        ((TextView) findViewById(R.id.addressBox)).setText(Commons.order.getAddress());
        ((TextView) findViewById(R.id.cityBox)).setText(Commons.order.getCity());
        ((TextView) findViewById(R.id.countryBox)).setText(Commons.order.getCountry());
        ((TextView) findViewById(R.id.emailBox)).setText(Commons.order.getEmail());
        ((TextView) findViewById(R.id.phoneBox)).setText(Commons.order.getPhoneNumber());
        // Extra info is only shown when non-empty; otherwise its box takes no space (GONE).
        if(Commons.order.getExtraInfo().length()>0){
            ((TextView) findViewById(R.id.extraBox)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.extraBox)).setText(Commons.order.getExtraInfo());
        }
        else{
            ((TextView) findViewById(R.id.extraBox)).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.items_price)).setText(df.format(price) + Commons.order.getUnit());
        // Shipping is printed with String.valueOf, so 5 shows as "5.0" followed by the unit.
        double shipping = Commons.order.getShipping();
        ((TextView) findViewById(R.id.shipping_price)).setText(String.valueOf(shipping) + Commons.order.getUnit());
        price += shipping;
        ((TextView) findViewById(R.id.total_price)).setText(df.format(price) + Commons.order.getUnit());

        if(Commons.order.getItems().isEmpty()){
            ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        orderItemListAdapter.setDatas(Commons.order.getItems());
        orderItemListAdapter.notifyDataSetChanged();
        list.setAdapter(orderItemListAdapter);

        // For another user's order, the reorder button is relabelled as contact and the separate
        // contact button is hidden. reorder repeats the same id check so the relabelled button
        // opens that user's profile.
        if(Commons.order.getUser_id()!= Commons.thisUser.get_idx()){
            ((TextView) findViewById(R.id.btn_reorder)).setText(getString(R.string.contact_upcase));
            ((TextView) findViewById(R.id.btn_contact)).setVisibility(View.GONE);

        }
    }

    /**
     * Setting the animation before changing visibility makes the slide play with the show or hide.
     * The arrow image tracks the new state.
     */
    public void collapse(View view){
        if(!isMoreOpen){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
            ((LinearLayout) findViewById(R.id.moreFrame)).setAnimation(animation);
            ((LinearLayout) findViewById(R.id.moreFrame)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.btn_collapse)).setImageResource(R.drawable.uparrow);
            isMoreOpen = true;
        }
        else{
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
            ((LinearLayout) findViewById(R.id.moreFrame)).setAnimation(animation);
            ((LinearLayout) findViewById(R.id.moreFrame)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.btn_collapse)).setImageResource(R.drawable.downarrow);
            isMoreOpen = false;
        }
    }

    /**
     * indexOf matches by equals and returns -1 when the item is absent, in which case nothing
     * changes. Removal edits Commons.order's item list in place, and the adapter is rebound to it.
     * A NullPointerException is only printed.
     */
    public void deleteOrderItem(CartItem orderItem){
        try{
            int newIndex = Commons.order.getItems().indexOf(orderItem);
            if (newIndex > -1) {
                Commons.order.getItems().remove(newIndex);

                if(Commons.order.getItems().isEmpty()){
                    ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                }

                orderItemListAdapter.setDatas(Commons.order.getItems());
                orderItemListAdapter.notifyDataSetChanged();
                list.setAdapter(orderItemListAdapter);
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }

    public void back(View view){
        onBackPressed();
    }

    public void reorder(View view){
        // Another user's order only loads that member's profile and stops here.
        if(Commons.order.getUser_id()!= Commons.thisUser.get_idx()){
            getMember(String.valueOf(Commons.order.getUser_id()));
            return;
        }

        // Reordering reuses the stored order price and leaves Commons.order as is, then opens
        // checkout with the same "order" type that OrderConfirmActivity uses.
        Commons.selectedPrice = Commons.order.getPrice();

        Intent it = new Intent(getApplicationContext(), CheckoutActivity.class);
        it.putExtra("type","order");
        startActivity(it);
    }

    public void contact(View view){
        // The seller list is rebuilt from scratch, with one seller id added for each item in the
        // order.
        Commons.sellerIDs.clear();
        for(CartItem orderItem:Commons.order.getItems()){
            Commons.sellerIDs.add(orderItem.getSeller_id());
        }
        Intent it = new Intent(getApplicationContext(), SellersActivity.class);
        startActivity(it);
    }

    public void confirmShipped(CartItem orderItem){
        // Only the item's own user gets the dialog; for anyone else the call does nothing. The
        // negative button, labelled yes, sends the confirmation; the positive one, labelled no,
        // just closes.
        if(orderItem.getUser_id() == Commons.thisUser.get_idx()){
            new AlertDialog.Builder(OrderDetailActivity.this)
                    .setTitle(getString(R.string.hint))
                    .setIcon(R.drawable.ic_info_black)
                    .setMessage( getString(R.string.got_shipped_product))
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stored before the request so parseShippedResponse knows which item
                            // to mark.
                            item = orderItem;
                            confirm(orderItem);
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    public void confirm(final CartItem orderItem) {

        // The POST sends only orderItem_id. Any network or HTTP error hides the spinner and shows
        // the server-issue toast.
        String mURL = ReqConst.SERVER_URL + "confirmShipped";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseShippedResponse(response);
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
                params.put("orderItem_id", String.valueOf(orderItem.getId()));
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With the retry count of 0 set above, the request is tried once and fails after
        // Constants.VOLLEY_TIME_OUT.
        SelvirexApp.getInstance().addToRequestQueue(strReq,mURL);
    }

    public void parseShippedResponse(String res) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jObj = new JSONObject(res);
            Log.d("response=====> :", jObj.toString());

            // A missing result_code throws JSONException, which the catch below turns into a
            // toast.
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);

            // "0" means success. The stored item is marked, and so is every order item with the
            // same id, since the stored object may not be the list's own instance.
            if (Rcode.equals("0")) {

                item.setShipped(true);

                for(CartItem orderItem:Commons.order.getItems()){
                    if(orderItem.getId() == item.getId()){
                        orderItem.setShipped(true);
                    }
                }

                // Commons.confirmShippedButton must already point at the tapped button's image
                // view.
                Commons.confirmShippedButton.setImageResource(R.drawable.btn_ok);

            }
            else {
                showToast(getString(R.string.server_issue));
            }
        }
        catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    private void getMember(final String fromid) {

        progressBar.setVisibility(View.VISIBLE);
        // POSTs member_id for the profile wanted and me_id for the current user.
        String mURL = ReqConst.SERVER_URL + "getMember";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the response length is logged, not the profile body.
                Log.d("REST response========>", "length " + response.length());
                VolleyLog.v("Response length:%n %d", response.length());
                parseResponse(response);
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
                params.put("member_id", fromid);
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq,mURL);
    }

    public void parseResponse(String res) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jObj = new JSONObject(res);

            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);

            // "0" carries the profile under "data". A missing or mistyped key throws
            // JSONException, so no profile opens and the server-issue toast is shown.
            if (Rcode.equals("0")) {
                JSONObject profile = jObj.getJSONObject("data");

                User member = new User();
                member.set_idx(profile.getInt("id"));
                member.set_name(profile.getString("name"));
                member.set_email(profile.getString("email"));
                member.set_photoUrl(profile.getString("photo_url"));
                member.set_address(profile.getString("address"));
                member.set_phone_number(profile.getString("phone_number"));
                member.set_birthday(profile.getString("birthday"));
                member.set_auth_code(profile.getString("auth_code"));
                member.set_auth_status(profile.getString("auth_status"));
                member.set_registered_time(profile.getString("registered_time"));
                member.set_paid_time(profile.getString("paid_time"));
                member.set_paid_price(profile.getString("paid_price"));
                member.set_acc_id(profile.getString("acc_id"));
                member.set_acc_status(profile.getString("acc_status"));
                member.set_on_mind(profile.getString("what_on_mind"));
                member.set_followings(profile.getInt("followings"));
                member.set_followers(profile.getInt("followers"));
                member.set_friends(profile.getInt("friends"));
                // Only the exact string "yes" counts as a friend; any other value gives false.
                if(profile.getString("is_friend").equals("yes")){
                    member.set_isFriend(true);
                }
                else{
                    member.set_isFriend(false);
                }

                Commons.user = member;

                Intent it = new Intent(getApplicationContext(), UserProfileActivity.class);
                // Animal and accessory are cleared before the profile opens. The first item's
                // picture is passed as the "order" extra only when the order has items.
                Commons.animal = null;
                Commons.accessory = null;
                if (!Commons.order.getItems().isEmpty())
                    it.putExtra("order", Commons.order.getItems().get(0).getPicture());
                startActivity(it);
            }
            else if(Rcode.equals("1")){
                // "1" is the code for an unregistered member.
                showToast(getString(R.string.unregistered_user));
            }
            else {
                showToast(getString(R.string.server_issue));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the closed activity is no longer reachable.
        Commons.orderDetailActivity = null;
    }
}
