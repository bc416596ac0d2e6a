/*
 * Lists the accessories the server returns for one category and filters them live as the search
 * text changes. A cart panel is built from the local DBManager database, and its total feeds
 * checkout. onResume refetches the list and rereads the cart each time the screen comes back.
 * Commons holds the shared accessory list, the cart items, the selected price and a static pointer
 * to this activity, which onDestroy clears. checkOut reads the total that the last getCarts left
 * behind.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.adapters.AccessoriesListAdapter;
import com.selvirex.selvirex.adapters.CartItemListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.database.DBManager;
import com.selvirex.selvirex.models.Accessory;
import com.selvirex.selvirex.models.CartItem;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Accessory market: the accessories of a category ("products" = all but food) from
 * getAccessories, a search, a cart panel like MarketPlaceActivity's, and "+" to add one.
 * MarketFoodActivity is the same screen for "food".
 */
public class MarketAnimalProductsActivity extends BaseActivity {

    /**
     * Sent as the category parameter of getAccessories.
     */
    String category = "products";
    ListView list, list_cart;
    EditText edt_search;
    AVLoadingIndicatorView progressBar;
    /**
     * Created with the field, using this activity as context; parseGetAccessoriesResponse gives it
     * the data later.
     */
    AccessoriesListAdapter adapter = new AccessoriesListAdapter(this);
    CartItemListAdapter adapter_cart = new CartItemListAdapter(this);
    DBManager dbManager;
    /**
     * Sum of price times quantity over the cart; set by getCarts and read by checkOut.
     */
    double total = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_products);
        // Published so code outside this activity can reach it; cleared in onDestroy.
        Commons.marketAnimalProductsActivity = this;

        dbManager = new DBManager(this);
        // Opened once here, and getCarts and deleteCart use it while it is open.
        dbManager.open();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        list = findViewById(R.id.list);
        list_cart = findViewById(R.id.list_cart);
        edt_search = findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            // Filters on every edit with the trimmed text, so leading or trailing spaces do not
            // change the result.
            public void afterTextChanged(Editable s) {
                adapter.filter(edt_search.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setupUI(findViewById(R.id.activity), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so coming back from NewAccessoryActivity or checkout shows
        // fresh accessories and cart contents.
        getAccessories();
        getCarts();
    }

    /**
     * Swaps the title for the search bar and the search icon for the cancel icon; cancelSearch
     * undoes both.
     */
    public void search(View view) {
        ((ImageView) findViewById(R.id.cancelButton)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.searchButton)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.search_bar)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
    }

    public void cancelSearch(View view) {
        ((ImageView) findViewById(R.id.cancelButton)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.searchButton)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.search_bar)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
        // Clearing the text fires the watcher, which then filters with an empty query.
        edt_search.setText("");
    }

    public void openProducts(View view) {
        ((LinearLayout) findViewById(R.id.lyt_products)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout) findViewById(R.id.lyt_cart)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout) findViewById(R.id.cartFrame)).setVisibility(View.GONE);
    }

    /**
     * The cart frame shows over the product list, and the cart is reread so the panel is current.
     */
    public void opencart(View view) {
        ((LinearLayout) findViewById(R.id.lyt_cart)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout) findViewById(R.id.lyt_products)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout) findViewById(R.id.cartFrame)).setVisibility(View.VISIBLE);
        getCarts();
    }

    public void toNewAccessory(View view) {
        startActivity(new Intent(getApplicationContext(), NewAccessoryActivity.class));
    }

    /**
     * POSTs the member id and category, and the reply goes to parseGetAccessoriesResponse. A
     * network failure hides the spinner and shows server_issue after one attempt with the
     * VOLLEY_TIME_OUT timeout.
     */
    public void getAccessories() {
        String url = ReqConst.SERVER_URL + "getAccessories";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseGetAccessoriesResponse(response);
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
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("category", category);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseGetAccessoriesResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(response);
            if (!result.getString("result_code").equals("0")) {
                showToast(getString(R.string.server_issue));
                return;
            }
            // Cleared only after a success code, so an error reply keeps the last list in Commons.
            Commons.accessoryArrayList.clear();
            JSONArray data = result.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                Accessory accessory = new Accessory();
                accessory.set_idx(o.getInt("id"));
                accessory.set_userId(o.getInt("member_id"));
                accessory.set_name(o.getString("name"));
                accessory.set_photoUrl(o.getString("photo_url"));
                accessory.set_phone_number(o.getString("phone_number"));
                accessory.set_category(o.getString("category"));
                // Numbers arrive as strings and are parsed here; for example, price "12.5" becomes
                // 12.5 and inventory "3" becomes 3.
                accessory.set_price(Double.parseDouble(o.getString("price")));
                accessory.set_inventory(Integer.parseInt(o.getString("inventory")));
                accessory.set_websiteUrl(o.getString("website_url"));
                accessory.set_description(o.getString("description"));
                accessory.set_instructions(o.getString("instructions"));
                accessory.set_warranty(o.getString("warranty"));
                accessory.set_status(o.getString("status"));
                // registered_time arrives as a numeric string and is stored as a long.
                accessory.set_registered_time(Long.parseLong(o.getString("registered_time")));
                accessory.set_ratings(Float.parseFloat(o.getString("ratings")));
                accessory.setReviews(o.getInt("reviews"));
                // An item counts as liked only when isLike is exactly "yes".
                accessory.set_like(o.getString("isLike").equals("yes"));
                Commons.accessoryArrayList.add(accessory);
            }
            adapter.setDatas(Commons.accessoryArrayList);
            list.setAdapter(adapter);
            // The current search text is applied again, so a reload during a search keeps the list
            // filtered. The no-result view then follows the filtered count, so a query that
            // matches nothing shows it even when items are loaded.
            adapter.filter(edt_search.getText().toString().trim());
            ((FrameLayout) findViewById(R.id.no_result)).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    private void getCarts() {
        // The cart is rebuilt from the database on each call, replacing the shared Commons.carts.
        Commons.carts.clear();
        Commons.carts.addAll(dbManager.getCartItems());
        adapter_cart.setDatas(Commons.carts);
        adapter_cart.notifyDataSetChanged();
        list_cart.setAdapter(adapter_cart);

        // Reset before summing; for example, 2 at 4.50 and 1 at 10.00 give 19.00. The cart label
        // counts rows, not units, so that cart reads (2).
        total = 0D;
        for (int i = 0; i < Commons.carts.size(); i++) {
            total += Commons.carts.get(i).getPrice() * Commons.carts.get(i).getQuantity();
        }
        ((TextView) findViewById(R.id.total_price)).setText(getString(R.string.total) + " " + MarketPlaceActivity.df.format(total) + "USD");
        ((TextView) findViewById(R.id.txt_cart)).setText(getString(R.string.my_cart)
                + (Commons.carts.isEmpty() ? "" : "(" + Commons.carts.size() + ")"));
    }

    /**
     * Removes the row by its database id, then reloads so the list, total and cart label agree.
     */
    public void deleteCart(CartItem item) {
        dbManager.delete(item.getId());
        getCarts();
    }

    /**
     * Checkout needs a positive total from the last getCarts. The amount reaches
     * OrderConfirmActivity through Commons.selectedPrice, not through the intent.
     */
    public void checkOut(View view) {
        if (total > 0) {
            Commons.selectedPrice = total;
            startActivity(new Intent(getApplicationContext(), OrderConfirmActivity.class));
        } else {
            showToast(getString(R.string.cart_empty));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance keeps its pointer.
        if (Commons.marketAnimalProductsActivity == this) Commons.marketAnimalProductsActivity = null;
    }
}
