/*
 * Runs a checkout screen that loads a card-payment page from the server in a WebView, building its
 * query from Commons.selectedPrice, the current user and, for orders, per-seller amounts in cents.
 * For the advertisement, hybrid and yearly types, a timer fires every 10 seconds and posts
 * getPaidStatus to the main thread. That reply replaces Commons.thisUser, and if the matching paid
 * timestamp is within 60 seconds of the server's current time, the screen closes; advertisement
 * and hybrid first open UploadDealInfoActivity. For the order type, a shipping form slides in
 * after 1.5 seconds. ordering validates that form, builds a JSON item list from Commons.order and
 * posts it through uploadOrder, whose success reply hides the form. The parts share the static
 * Commons fields, the type string read from the intent, and the progress bar that each request
 * shows and each reply hides.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.CartItem;
import com.selvirex.selvirex.models.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends BaseActivity {

    /**
     * Spinner shown on start and while a status or order request runs; hidden by a 6-second delay,
     * by every status or order reply, and by their error handlers.
     */
    AVLoadingIndicatorView progressBar;

    /**
     * Shipping form fields, prefilled from Commons.order when it already has an address and read
     * again by ordering and uploadOrder.
     */
    EditText emailBox, addressBox, countryBox, cityBox, addrLineBox, phoneBox, extraBox;

    /**
     * Always prints exactly two decimals, e.g. 12.5 becomes "12.50" in the title.
     */
    public static DecimalFormat df = new DecimalFormat("0.00");

    /**
     * type holds the "type" intent extra and selects the flow ("advertisement", "hybrid", "yearly"
     * or "order"); orderItemStr keeps the last JSON built by createOrderItemJsonString.
     */
    String type = "", orderItemStr = "";

    /**
     * Created with the activity on the main thread, so work posted here from the Timer's
     * background thread can touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Cancelled in onDestroy; a TimerTask can be scheduled only once, so this timer and task
     * belong to one activity instance.
     */
    Timer timer = new Timer();
    TimerTask doAsynchronousTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        // Only the three payment types are polled; for "order" each tick does
                        // nothing. A null type or null Commons.thisUser ends in the caught
                        // NullPointerException, so the tick is skipped.
                        if (type.equals("advertisement") || type.equals("hybrid") || type.equals("yearly")) {
                            getPaidStatus(Commons.thisUser.get_email());
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        progressBar = findViewById(R.id.loading_bar);
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.pay) + " $" + df.format(Commons.selectedPrice));

        emailBox = findViewById(R.id.emailBox);
        addressBox = findViewById(R.id.addressBox);
        countryBox = findViewById(R.id.countryBox);
        cityBox = findViewById(R.id.cityBox);
        addrLineBox = findViewById(R.id.addressLineBox);
        phoneBox = findViewById(R.id.phoneBox);
        extraBox = findViewById(R.id.extraBox);

        // Prefill happens only when the stored order has a non-empty address; Commons.order and
        // its address must be non-null here, since this line is outside any catch.
        if (Commons.order.getAddress().length() > 0) {
            emailBox.setText(Commons.order.getEmail());
            addressBox.setText(Commons.order.getAddress());
            countryBox.setText(Commons.order.getCountry());
            cityBox.setText(Commons.order.getCity());
            phoneBox.setText(Commons.order.getPhoneNumber());
        }

        WebView webView = findViewById(R.id.webview);
        // With a plain WebViewClient, links open inside this WebView instead of handing off to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript, scripted popups, plugins and autoplaying media are enabled so the payment
        // page's scripts can run unattended.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Every request from this WebView identifies itself as mobile Safari on an iPhone.
        String customUserAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E233 Safari/601.1";
        webView.getSettings().setUserAgentString(customUserAgent);
        webView.setWebChromeClient(new WebChromeClient());

        try {
            // getStringExtra returns null when the extra is missing; type then becomes null, the
            // next block throws a caught NullPointerException and no page is loaded.
            type = getIntent().getStringExtra("type");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            if (type.equals("advertisement") || type.equals("hybrid") || type.equals("yearly")) {
                String sellerIDs = "admin", prices = "single";
                // Price goes in whole cents, e.g. 19.99 * 100.0 = 1999.0, rounded to 1999; "admin"
                // and "single" stand in the seller and price lists for a one-payee payment.
                webView.loadUrl(ReqConst.SERVER_URL + "paybycard?price=" + String.valueOf(Math.round(Commons.selectedPrice * 100.0)) + "&me_id=" + String.valueOf(Commons.thisUser.get_idx()) + "&type=" + type + "&sellerids=" + sellerIDs + "&prices=" + prices);
            } else if (type.equals("order")) {
                // One seller and one amount per cart item, kept at the same index so the nth
                // seller pairs with the nth amount.
                List<String> sellerList = new ArrayList<>();
                List<String> priceList = new ArrayList<>();
                for (int i = 0; i < Commons.order.getItems().size(); i++) {
                    sellerList.add(String.valueOf(Commons.order.getItems().get(i).getSeller_id()));
                    // Amount in cents is rounded only after multiplying by quantity, e.g. price
                    // 2.5 and quantity 3 give 250.0 * 3 = 750.0, sent as "750".
                    double price = Commons.order.getItems().get(i).getPrice() * 100.0;
                    int quantity = Commons.order.getItems().get(i).getQuantity();
                    double total = price * quantity;
                    priceList.add(String.valueOf(Math.round(total)));
                }

                // Arrays.toString yields text like "[3, 7]"; the replace calls below strip spaces
                // and brackets to send "3,7".
                String sellerStr = Arrays.toString(sellerList.toArray());
                String priceStr = Arrays.toString(priceList.toArray());
                Log.d("SELLERS!!!", sellerStr);
                Log.d("PRICES!!!", priceStr);

                webView.loadUrl(ReqConst.SERVER_URL + "paybycard?price=" + String.valueOf(Math.round(Commons.selectedPrice * 100.0)) + "&me_id=" + String.valueOf(Commons.thisUser.get_idx()) + "&type=" + type + "&order=" + Commons.order.getOrder_id() + "&sellerids=" + sellerStr.replace(" ", "").replace("[", "").replace("]", "") + "&prices=" + priceStr.replace(" ", "").replace("[", "").replace("]", ""));

                // The shipping form appears 1.5 seconds after the payment page starts loading, and
                // only on the order path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
                        ((LinearLayout) findViewById(R.id.lyt_shipping)).setAnimation(an);
                        ((LinearLayout) findViewById(R.id.lyt_shipping)).setVisibility(View.VISIBLE);
                    }
                }, 1500);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The spinner is hidden after 6 seconds whether or not the page has finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 6000);

        // First run at once (delay 0), then every 10,000 ms until onDestroy cancels the timer.
        timer.schedule(doAsynchronousTask, 0, 10000);


        setupUI(findViewById(R.id.activity_checkout_page), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the timer thread keeps posting status requests after the screen is gone.
        timer.cancel();
    }

    /**
     * Rounds to at most two decimals by formatting and parsing back, e.g. 3.14159 gives "3.14" and
     * 2.5 stays 2.5; DecimalFormat rounds half-even by default, so 0.125 gives 0.12.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Posts a fixed seller_id and the current user's id as buyer_id; parseGetPaidResponse closes
     * the screen on result_code "0", and a network error is only logged.
     */
    private void getPaid() {
        String REQUEST_TAG = ReqConst.SERVER_URL + "getPaid";

        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetPaidResponse(response);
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
                params.put("seller_id", "2");
                params.put("buyer_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };

        // Zero retries, so a timed-out POST is not sent twice; the URL also serves as the queue
        // tag.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);

    }

    /**
     * Only result_code "0" finishes the activity; other codes and unparsable JSON leave the screen
     * open, with JSON errors only logged.
     */
    public void parseGetPaidResponse(String response) {
        {
            try {
                JSONObject jObj = new JSONObject(response);
                Log.d("response=====> :", jObj.toString());
                String Rcode =  jObj.getString("result_code");
                Log.d("Rcode=====> :", Rcode);
                if (Rcode.equals("0")) {
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called from each timer tick with the user's email, so the spinner is shown on every poll; a
     * failing server gives a server_issue toast every 10 seconds.
     */
    private void getPaidStatus(final String email) {
        String REQUEST_TAG = ReqConst.SERVER_URL + "getPaidStatus";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetPaidStatusResponse(response);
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
                return params;
            }
        };

        // Same single-attempt policy as the other requests, so a slow reply is dropped rather than
        // resent on top of the next 10-second poll.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);

    }

    public void parseGetPaidStatusResponse(String response) {
        // Hidden first so the spinner is off whatever the reply holds.
        progressBar.setVisibility(View.GONE);
        {
            try {
                JSONObject jObj = new JSONObject(response);
                String Rcode =  jObj.getString("result_code");
                Log.d("Rcode=====> :", Rcode);
                if (Rcode.equals("0")) {
                    JSONObject item = jObj.getJSONObject("data");

                    // Each listed key must exist in "data"; a missing one throws JSONException and
                    // shows server_issue. Commons.thisUser keeps its old value, since it is
                    // assigned only after every field is read.
                    User usr = new User();
                    usr.set_idx(item.getInt("id"));
                    usr.set_name(item.getString("name"));
                    usr.set_email(item.getString("email"));
                    usr.set_password(item.getString("password"));
                    usr.set_photoUrl(item.getString("photo_url"));
                    usr.set_address(item.getString("address"));
                    usr.set_phone_number(item.getString("phone_number"));
                    usr.set_birthday(item.getString("birthday"));
                    usr.set_auth_code(item.getString("auth_code"));
                    usr.set_auth_status(item.getString("auth_status"));
                    usr.set_registered_time(item.getString("registered_time"));
                    usr.set_paid_time(item.getString("paid_time"));
                    usr.set_paid_price(item.getString("paid_price"));
                    usr.set_acc_id(item.getString("acc_id"));
                    usr.set_acc_status(item.getString("acc_status"));
                    usr.set_yearly_paid(item.getString("yearly_paid"));
                    usr.set_on_mind(item.getString("what_on_mind"));
                    usr.set_followings(item.getInt("followings"));
                    usr.set_followers(item.getInt("followers"));
                    usr.set_friends(item.getInt("friends"));

                    // Replacing the global user means the next poll sends the email the server
                    // returned.
                    Commons.thisUser = usr;

                    Log.d("YEARLY!!!!!", usr.get_yearly_paid());

                    // "current" is the server's time as a string; it must parse as a long, and the
                    // 60 * 1000 window treats it as milliseconds.
                    String currentStr = jObj.getString("current");
                    Log.d("CURRENT!!!!!", currentStr);
                    long diffMillis = 0;
                    long currentTime = Long.parseLong(currentStr);
                    long paidTime = 0;
                    // An empty paid time leaves paidTime at 0, so the difference equals the
                    // current time and the payment counts as not done yet.
                    if (type.equals("advertisement") || type.equals("hybrid")) {
                        if (usr.get_paid_time().length() > 0)
                            paidTime = Long.parseLong(usr.get_paid_time());
                        diffMillis = currentTime - paidTime;
                        Log.d("DIFFFFFF!!!!!", String.valueOf(diffMillis));
                        // Example: current 500000 and paid 470000 give 30000, under 60000, so
                        // payment is done; a payment more than a minute old does not close the
                        // screen.
                        if (diffMillis < 60 * 1000) {
                            showToast(getString(R.string.payment_done));
                            // finish removes checkout from the back stack, so Back from the upload
                            // screen skips the payment page.
                            Intent intent = new Intent(getApplicationContext(), UploadDealInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (type.equals("yearly")) {
                        if (usr.get_yearly_paid().length() > 0)
                            paidTime = Long.parseLong(usr.get_yearly_paid());
                        diffMillis = currentTime - paidTime;
                        Log.d("DIFFFFFF!!!!!", String.valueOf(diffMillis));
                        if (diffMillis < 60 * 1000) {
                            showToast(getString(R.string.payment_done));
                            finish();
                        }
                    }
                }
            } catch (org.json.JSONException e) {
                showToast(getString(R.string.server_issue));
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the toolbar navigation: hands off to onBackPressed.
     */
    public void back (View view) {
        onBackPressed();
    }

    /**
     * Fields are checked in the order email, address, city, country, phone; the first one that is
     * blank after trimming ("   " counts as blank) shows its toast and stops. Address line and
     * extra info are optional.
     */
    public void ordering(View view) {
        if (emailBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_contact_email));
            return;
        }
        if (addressBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_full_address));
            return;
        }
        if (cityBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_city_name));
            return;
        }
        if (countryBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_country_name));
            return;
        }
        if (phoneBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_contact_phone_number));
            return;
        }
        try {
            // The JSON is built twice, once for the test and once for the upload, each time fresh
            // from Commons.order; an empty order gives "" and no request is sent.
            if (createOrderItemJsonString().length() > 0) {
                uploadOrder(createOrderItemJsonString());
            }
            else {
                showToast(getString(R.string.no_existing_order_item));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Produces {"orderItems":[{...},...]} with every value stored as a string, e.g. price 2.5
     * becomes "2.5" and quantity 3 becomes "3". orderItemStr is reset first, so an empty order
     * returns "".
     */
    public String createOrderItemJsonString() throws JSONException {
        orderItemStr = "";
        JSONArray jsArray = new JSONArray();
        int size = Commons.order.getItems().size();

        if (size > 0) {
            for (int j = 0; j < Commons.order.getItems().size(); j++) {
                String member_id = String.valueOf(Commons.order.getItems().get(j).getUser_id());
                String seller_id = String.valueOf(Commons.order.getItems().get(j).getSeller_id());
                String product_id = String.valueOf(Commons.order.getItems().get(j).getProduct_id());
                String product_name = Commons.order.getItems().get(j).getProduct_name();
                String category = Commons.order.getItems().get(j).getCategory();
                String subcategory = Commons.order.getItems().get(j).getSubcategory();
                String price = String.valueOf(Commons.order.getItems().get(j).getPrice());
                String unit = Commons.order.getItems().get(j).getUnit();
                String quantity = String.valueOf(Commons.order.getItems().get(j).getQuantity());
                String date_time = Commons.order.getItems().get(j).getDate();
                String picture_url = Commons.order.getItems().get(j).getPicture();

                JSONObject orderItemObject = new JSONObject();

                // A failing put is only logged, and the partly filled object is still appended to
                // the array.
                try {
                    orderItemObject.put("member_id", member_id);
                    orderItemObject.put("seller_id", seller_id);
                    orderItemObject.put("product_id", product_id);
                    orderItemObject.put("product_name", product_name);
                    orderItemObject.put("category", category);
                    orderItemObject.put("subcategory", subcategory);
                    orderItemObject.put("price", price);
                    orderItemObject.put("price_unit", unit);
                    orderItemObject.put("quantity", quantity);
                    orderItemObject.put("date_time", date_time);
                    orderItemObject.put("picture_url", picture_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsArray.put(orderItemObject);
            }

            // The wrapper object is serialized without whitespace and stored in orderItemStr as
            // well as returned.
            JSONObject jsObject = new JSONObject();
            jsObject.put("orderItems", jsArray);
            orderItemStr = jsObject.toString();
            return orderItemStr;
        }
        else {
            showToast(getString(R.string.no_existing_order_item));
            return orderItemStr;
        }
    }

    /**
     * Shows the spinner and queues the POST; getParams runs when Volley builds the request body,
     * so the form values sent are the ones present at that moment.
     */
    public void uploadOrder(final String orderItems) {
        String REQUEST_TAG = ReqConst.SERVER_URL + "uploadOrder";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST, REQUEST_TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseUploadOrderResponse(response);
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
                // Order-level fields come from Commons.order, while the contact fields come from
                // the form boxes.
                params.put("member_id", String.valueOf(Commons.order.getUser_id()));
                params.put("orderID", Commons.order.getOrder_id());
                params.put("price", String.valueOf(Commons.order.getPrice()));
                params.put("unit", Commons.order.getUnit());
                params.put("shipping", String.valueOf(Commons.order.getShipping()));
                params.put("date_time", Commons.order.getDate());
                params.put("email", emailBox.getText().toString().trim());
                params.put("address", addressBox.getText().toString().trim());
                params.put("city", cityBox.getText().toString().trim());
                params.put("country", countryBox.getText().toString().trim());
                params.put("phone_number", phoneBox.getText().toString());
                // Joins address line and notes with a newline: "Apt 4" and "Ring bell" give "Apt
                // 4\nRing bell"; only "Apt 4" gives "Apt 4" after the newline is stripped; only
                // notes give "Ring bell"; neither gives "".
                String extra = "";
                if (addrLineBox.getText().length() > 0)
                    extra += addrLineBox.getText().toString().trim() + "\n";
                if (extraBox.getText().length() > 0)
                    extra += extraBox.getText().toString().trim();
                else if (extra.length() > 0)
                    extra = extra.replace("\n", "");
                params.put("extra_info", extra);
                // The JSON string from createOrderItemJsonString travels as one form field beside
                // the order fields.
                params.put("orderItems", orderItems);
                return params;
            }
        };

        // One attempt only, so a timed-out upload is not posted a second time.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        SelvirexApp.getInstance().addToRequestQueue(strReq, REQUEST_TAG);

    }

    /**
     * Hides the spinner before parsing so it clears on every outcome. On result_code "0" the
     * shipping form slides out with right_out_fade_off, and the payment page stays visible. Any
     * other code or unparsable JSON shows server_issue and leaves the form in place.
     */
    public void parseUploadOrderResponse(String response) {
        progressBar.setVisibility(View.GONE);
        Log.d("JsonAAA====", response);
        {
            try {
                JSONObject jObj = new JSONObject(response);
                String Rcode =  jObj.getString("result_code");
                Log.d("Rcode=====> :", Rcode);

                if (Rcode.equals("0")) {
                    Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out_fade_off);
                    ((LinearLayout) findViewById(R.id.lyt_shipping)).setAnimation(an);
                    ((LinearLayout) findViewById(R.id.lyt_shipping)).setVisibility(View.GONE);
                } else {
                    showToast(getString(R.string.server_issue));
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.server_issue));
            }
        }
    }
}
