/*
 * Shows the shopping cart stored in the local database and lets the user filter it by search text,
 * remove items and proceed to checkout. onCreate opens the DBManager and then calls getCarts,
 * which reloads the shared Commons.carts list from the database, hands it to the adapter and
 * recomputes the displayed total. deleteCart and checkOut both depend on that state: deleting
 * reloads everything, and checkout passes the stored total on through Commons. While alive, the
 * activity publishes itself in Commons.cartActivity; back and onDestroy set it to null again.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.CartItemListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.database.DBManager;
import com.selvirex.selvirex.models.CartItem;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;

public class CartActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    ListView list;
    EditText edt_search;
    /**
     * Built with this activity as its context; it holds the cart rows and applies the search
     * filter.
     */
    CartItemListAdapter adapter = new CartItemListAdapter(this);
    private DBManager dbManager;
    /**
     * Static and shared; always renders two decimals, so 12.5 becomes "12.50".
     */
    public static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Written only by getCarts and read by checkOut, so it reflects the last reload.
     */
    double total = 0.0;
    SwipyRefreshLayout ui_RefreshLayout;
    AVLoadingIndicatorView progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Commons.cartActivity = this;

        dbManager = new DBManager(this);
        // Must be opened before getCarts runs its query below; onDestroy closes it.
        dbManager.open();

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
        // Only a pull from the bottom edge starts a refresh.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        list = findViewById(R.id.list);
        edt_search = findViewById(R.id.edt_search);
        edt_search.setFocusable(true);
        edt_search.requestFocus();

        edt_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Trimmed so leading or trailing spaces do not change the filter result.
                String text = edt_search.getText().toString().trim();
                adapter.filter(text);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        Typeface myfont = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Quicksand-Bold.otf");
        TextView title = findViewById(R.id.title);
        title.setTypeface(myfont);

        Typeface myfont1 = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Quicksand-Regular.otf");
        getCarts();
    }

    public void back(View v) {
        onBackPressed();
        // Runs after onBackPressed and clears the static reference to this activity.
        Commons.cartActivity = null;
    }

    /**
     * Swaps the title and search icon for the search bar and cancel icon, then focuses the text
     * field.
     */
    public void search(View v) {
        ((ImageView) findViewById(R.id.cancelButton)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.searchButton)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.search_bar)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.edt_search)).setCursorVisible(true);
        ((EditText) findViewById(R.id.edt_search)).setFocusable(true);
        ((EditText) findViewById(R.id.edt_search)).requestFocus();
    }

    /**
     * Restores the title view but leaves the typed text, so the adapter keeps its current filter.
     */
    public void cancelSearch(View v) {
        ((ImageView) findViewById(R.id.cancelButton)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.searchButton)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.search_bar)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }

    private void getCarts() {

        // Clearing and refilling keeps the same shared list object, so any other holder of
        // Commons.carts sees the new contents.
        Commons.carts.clear();
        Commons.carts.addAll(dbManager.getCartItems());

        if (Commons.carts.isEmpty()) {
            ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        adapter.setDatas(Commons.carts);
        adapter.notifyDataSetChanged();

        list.setAdapter(adapter);
        // Reset before summing price times quantity. For example, 2.50 × 3 plus 1.25 × 2 gives
        // 10.00, displayed as the total label followed by "10.00USD".
        total = 0.0;
        for (int i = 0; i < Commons.carts.size(); i++) {
            total += Commons.carts.get(i).getPrice() * Commons.carts.get(i).getQuantity();
        }
        ((TextView) findViewById(R.id.total_price)).setText(getString(R.string.total) + " " + df.format(total) + "USD");
    }

    public void deleteCart(CartItem item) {
        // Deletes the item by its id, then reloads so the list and the total match the database.
        dbManager.delete(item.getId());
        getCarts();
    }

    public void checkOut(View v) {
        // A positive total serves as the non-empty check, and the amount reaches
        // OrderConfirmActivity through Commons.selectedPrice.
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
        // Clears the static reference and releases the database opened in onCreate.
        Commons.cartActivity = null;
        dbManager.close();
    }
}
