/*
 * Covers the cart, ordering and order follow-up screens against the test server. Cart rows are
 * written straight to the local cart table and orders are seeded with uploadOrder requests; each
 * next screen is started from the intent the previous one started, so extras pass along as they
 * would on a device. Results are checked in the shown totals, the payment page address and the
 * orders the server returns.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.database.DBManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class CartOrderTest extends MarketTestBase {

    /** An item the detail screens put in the device's cart. */
    private void inCart(int me, int seller, String name, String price, String quantity) {
        // Product id, category, subcategory and unit are fixed; the current time is the row's date
        // and the picture is left empty.
        new DBManager(RuntimeEnvironment.getApplication()).open().insertToCart("" + me, "" + seller, "1", name,
                "accessory", "Leisure", price, "USD", "" + System.currentTimeMillis(), quantity, "");
    }

    private JSONObject myOrder(int me) throws Exception {
        // Returns the first order the server lists for the member.
        return call("getUserOrders", "me_id", "" + me).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void theCartTotalsPriceTimesQuantityAndIsOrderedThroughConfirmAndTheShippingForm() throws Exception {
        int seller = member("seller@example.org");
        int me = signIn("me@example.org").get_idx();
        inCart(me, seller, "Ball", "4.1", "2");
        inCart(me, seller, "Bone", "2.5", "3");
        // Taken before any screen starts, so the stored order time can be checked to be no
        // earlier.
        long before = System.currentTimeMillis();
        CartActivity cart = start(CartActivity.class, null);
        TextView total = cart.findViewById(R.id.total_price);
        // 4.1 times 2 is 8.20 and 2.5 times 3 is 7.50, totalling 15.70 with the unit appended.
        assertEquals(cart.getString(R.string.total) + " 15.70USD", total.getText().toString());
        ListView list = cart.findViewById(R.id.list);
        // Row 0 is Bone, the newer row, so deleting it leaves Ball's 8.20.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        assertEquals(cart.getString(R.string.total) + " 8.20USD", total.getText().toString());
        cart.checkOut(null);
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The confirm screen shows 9.20, one more than the cart's 8.20.
        assertEquals("9.20USD", ((TextView) confirm.findViewById(R.id.total_price)).getText().toString());
        confirm.checkOut(null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("order", pay.getStringExtra("type"));
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, pay).setup().get();
        waitFor(() -> shown(checkout, R.id.lyt_shipping));
        String payment = shadowOf((WebView) checkout.findViewById(R.id.webview)).getLastLoadedUrl();
        // The payment page address carries both amounts as whole cents: 9.20 as price=920 and 8.20
        // as prices=820.
        assertTrue(payment, payment.contains("price=920&") && payment.endsWith("&prices=820"));   // whole cents

        type(checkout, R.id.emailBox, "me@example.org");
        type(checkout, R.id.addressBox, "1 Main St");
        type(checkout, R.id.cityBox, "Springfield");
        checkout.ordering(null);
        // Ordering is refused while the country is empty; email, address and city alone are not
        // enough.
        assertEquals(checkout.getString(R.string.enter_country_name), toastText());
        type(checkout, R.id.countryBox, "US");
        type(checkout, R.id.phoneBox, "555");
        checkout.ordering(null);
        // A completed order hides the shipping form.
        waitFor(() -> !shown(checkout, R.id.lyt_shipping));

        JSONObject order = myOrder(me);
        assertEquals(9.2, order.getDouble("price"), 0.001);
        assertTrue(order.getLong("date_time") >= before);
        // The stored item keeps the seller taken from the cart row.
        assertEquals(seller, order.getJSONArray("items").getJSONObject(0).getInt("seller_id"));
    }

    @Test
    public void anOrderIsConfirmedShippedReorderedAndItsSellersContacted() throws Exception {
        int seller = member("seller@example.org");
        // Naming the seller lets the sellers list below be checked by name.
        call("updateMember", "member_id", "" + seller, "name", "Sam");
        int me = signIn("me@example.org").get_idx();
        // The items go as a JSON string whose orderItems array holds one Ball line, quantity 2 at
        // price 4, sold by the seller to me.
        call("uploadOrder", "member_id", "" + me, "orderID", "ORD1", "price", "9", "unit", "USD", "shipping", "1",
                "date_time", "" + System.currentTimeMillis(), "orderItems", "{\"orderItems\":[{\"member_id\":\"" + me
                        + "\",\"seller_id\":\"" + seller + "\",\"product_id\":\"1\",\"product_name\":\"Ball\","
                        + "\"price\":\"4\",\"quantity\":\"2\"}]}");
        Commons.animallistguide = "marketanimals";
        MarketPlaceActivity market = start(MarketPlaceActivity.class, null);
        market.findViewById(R.id.lyt_orders).performClick();
        waitForRequests();
        market.selordering(null);
        ListView orders = market.findViewById(R.id.list_orders);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        orders.getAdapter().getView(0, null, orders).performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().get();

        ListView items = detail.findViewById(R.id.list);
        // Confirming an item opens a support AlertDialog whose negative button goes ahead; the
        // server then marks that item shipped, which is polled for.
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> {
            try {
                return myOrder(me).getJSONArray("items").getJSONObject(0).getString("isShipped").equals("yes");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // For the buyer, reorder starts the payment flow with type order.
        detail.findViewById(R.id.btn_reorder).performClick();
        assertEquals("order", shadowOf(detail).getNextStartedActivity().getStringExtra("type"));
        detail.findViewById(R.id.btn_contact).performClick();
        // The contact screen lists the order's one seller; tapping the row opens that seller's
        // profile and sets Commons.user to the seller.
        SellersActivity sellers = Robolectric.buildActivity(SellersActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        LinearLayout rows = sellers.findViewById(R.id.list);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Sam", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(sellers).getNextStartedActivity().getComponent().getClassName());
        assertEquals(seller, Commons.user.get_idx());
    }

    @Test
    public void theSellerContactsTheBuyerWithoutTheBuyersRecordInTheLog() throws Exception {
        int buyer = member("buyer@example.org");
        int me = signIn("seller@example.org").get_idx();
        // Here the seller is signed in and the buyer placed the order; its item line carries no
        // member id.
        call("uploadOrder", "member_id", "" + buyer, "orderID", "ORD2", "price", "5", "unit", "USD", "shipping", "1",
                "date_time", "" + System.currentTimeMillis(), "orderItems", "{\"orderItems\":[{\"seller_id\":\"" + me
                        + "\",\"product_id\":\"1\",\"product_name\":\"Ball\",\"price\":\"4\",\"quantity\":\"1\"}]}");
        Commons.animallistguide = "marketanimals";
        MarketPlaceActivity market = start(MarketPlaceActivity.class, null);
        market.findViewById(R.id.lyt_orders).performClick();
        ListView orders = market.findViewById(R.id.list_orders);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        orders.getAdapter().getView(0, null, orders).performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().get();

        // For the seller the same button leads to the buyer: some time after the tap, hence the
        // wait, a screen is started and Commons.user becomes the buyer.
        detail.findViewById(R.id.btn_reorder).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(buyer, Commons.user.get_idx());
        // No message logged during the flow may contain auth_code.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("auth_code")));
    }
}
