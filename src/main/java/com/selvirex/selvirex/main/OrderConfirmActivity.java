/*
 * Turns the current cart into an order summary and hands it to checkout. onCreate copies
 * Commons.carts into the shared Commons.orderItems list, shows a random 12-character upper-case
 * order id and today's date, and totals each item's price times quantity plus
 * Constants.SHIPPING_PRICE into Commons.selectedPrice. checkOut then packs the shown id, that
 * total and the item list into a new Order in Commons.order and opens CheckoutActivity with type
 * "order". The activity is reachable through Commons.orderConfirmActivity from onCreate until
 * onDestroy.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.CartItemListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.models.Order;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;

public class OrderConfirmActivity extends BaseActivity
        implements SwipyRefreshLayout.OnRefreshListener {

    SwipyRefreshLayout ui_RefreshLayout;
    ListView list;
    /**Adapter*/
    CartItemListAdapter orderItemListAdapter = new CartItemListAdapter(this);

    /**
     * Pattern "0.00" always prints two decimals, so 12.5 becomes "12.50".
     */
    public static DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        // Published so other screens can reach this instance; onDestroy sets it back to null.
        Commons.orderConfirmActivity = this;

        // Clearing and refilling keeps the same list object, so anything already holding
        // Commons.orderItems sees this cart snapshot. The items themselves are the same objects as
        // in the cart.
        Commons.orderItems.clear();
        Commons.orderItems.addAll(Commons.carts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        ui_RefreshLayout.setOnRefreshListener(this);
        // Only a pull from the bottom edge reaches onRefresh.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        list = findViewById(R.id.list);

        ((TextView) findViewById(R.id.orderid)).setText(RandomStringUtils.randomAlphanumeric(12).toUpperCase());
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // Get todays date.
        Date today = new Date();
        // Convert the date today to String format
        String dateString = sdf.format(today.getTime());
        ((TextView) findViewById(R.id.date)).setText(dateString);

        // Subtotal, e.g. items 2.50 × 3 and 4.00 × 1 give 11.5, shown as "11.50USD".
        double price = 0;
        for(int i = 0; i< Commons.orderItems.size(); i++){
            price += Commons.orderItems.get(i).getPrice()*Commons.orderItems.get(i).getQuantity();
        }

        ((TextView) findViewById(R.id.items_price)).setText(df.format(price) + "USD");
        // Shipping goes through String.valueOf rather than df, so a value of 5 shows as "5.0USD".
        double shipping = Constants.SHIPPING_PRICE;
        ((TextView) findViewById(R.id.shipping_price)).setText(String.valueOf(shipping) + "USD");
        price += shipping;
        ((TextView) findViewById(R.id.total_price)).setText(df.format(price) + "USD");
        // The total with shipping is kept here because checkOut reads it back for the order price.
        Commons.selectedPrice = price;

        // The empty-cart placeholder is only ever shown here, never hidden again.
        if(Commons.orderItems.isEmpty()){
            ((FrameLayout) findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        orderItemListAdapter.setDatas(Commons.orderItems);
        orderItemListAdapter.notifyDataSetChanged();
        list.setAdapter(orderItemListAdapter);

    }

    public static String getRandomNumberString() {
        // Random number from 0 to 999999998.
        Random rnd = new Random();
        int number = rnd.nextInt(999999999);

        // Zero-padded to 9 characters.
        return String.format("%09d", number);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }

    public void back(View view){
        onBackPressed();
    }

    /**
     * The order id is read from the TextView so the submitted id matches the one on screen. The
     * date is stored as epoch milliseconds, which OrderDetailActivity parses back with
     * Long.parseLong. Items share the Commons.orderItems list, not a copy.
     */
    public void checkOut(View view){
        Order order = new Order();
        order.setUser_id(Commons.thisUser.get_idx());
        order.setOrder_id(((TextView) findViewById(R.id.orderid)).getText().toString());
        order.setDate(String.valueOf(new Date().getTime()));
        order.setUnit("USD");
        order.setShipping(Constants.SHIPPING_PRICE);
        order.setPrice(Commons.selectedPrice);
        order.setItems(Commons.orderItems);
        Commons.order = order;
        Intent it = new Intent(getApplicationContext(), CheckoutActivity.class);
        it.putExtra("type","order");
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the finished activity is no longer reachable.
        Commons.orderConfirmActivity = null;
    }
}
