/*
 * Robolectric tests that drive MarketPlaceActivity against the test server, using call, server,
 * signIn, start and waitFor from the base classes. Each test first seeds data through server
 * calls. It then opens the market, clicks its tabs or calls its click handlers directly, and
 * checks views, toasts and started intents. Loads and notifications arrive asynchronously, so
 * every check on fetched data sits behind waitFor. The tests also share the static Commons fields
 * with the app, so the guide and the signed-in user are set before an activity starts.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Order;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MarketPlaceActivityTest extends MarketTestBase {

    private MarketPlaceActivity openMarket() {
        // Commons.animallistguide is static and other screens change it, for example to
        // "useranimals", so it is set again before every start.
        Commons.animallistguide = "marketanimals";
        return start(MarketPlaceActivity.class, null);
    }

    /** The notification card whose text contains the words, once the realtime poll brought it. */
    private View card(MarketPlaceActivity market, String words) {
        LinearLayout cards = market.findViewById(R.id.notiLayout);
        // A one-element array lets the lambda below store its result, since a lambda cannot assign
        // a local variable.
        View[] found = new View[1];
        waitFor(() -> {
            // Every poll rescans all the cards. If several cards contain the words, the last one
            // wins.
            for (int i = 0; i < cards.getChildCount(); i++) {
                TextView text = cards.getChildAt(i).findViewById(R.id.notiText);
                if (text.getText().toString().contains(words)) found[0] = cards.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Posts one order whose items are a single toy (price 5, quantity 1) per seller. For sellers
     * (me, third) the JSON is {"orderItems":[{…me…},{…third…}]}.
     */
    private void order(int buyer, String orderId, int... sellers) throws Exception {
        StringBuilder items = new StringBuilder();
        for (int seller : sellers) {
            // A comma goes before every item except the first, because the builder is still empty
            // only then.
            items.append(items.length() == 0 ? "" : ",").append("{\"seller_id\":\"").append(seller)
                    .append("\",\"product_id\":\"1\",\"product_name\":\"toy\",\"price\":\"5\",\"quantity\":\"1\"}");
        }
        call("uploadOrder", "member_id", "" + buyer, "orderID", orderId, "price", "6", "unit", "USD",
                "shipping", "1", "date_time", "" + System.currentTimeMillis(),
                "orderItems", "{\"orderItems\":[" + items + "]}");
    }

    @Test
    public void othersAnimalsInTheMarketShowAndSearchAndAnEmptyCartIsNotCheckedOut() throws Exception {
        // Two animals are uploaded, but only Rex is sent to market, so the market must show
        // exactly one entry and never Kept.
        int seller = member("seller@example.org");
        String id = call("uploadAnimalInfo", "member_id", "" + seller, "name", "Rex", "category", "Dogs",
                "price", "120", "inventory", "1").getString("animal_id");
        call("sendToMarket", "animal_id", id);
        call("uploadAnimalInfo", "member_id", "" + seller, "name", "Kept", "price", "1", "inventory", "1");
        signIn("buyer@example.org");

        MarketPlaceActivity market = openMarket();
        GridView grid = market.findViewById(R.id.list);
        market.findViewById(R.id.lyt_purchase).performClick();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertFalse(shown(market, R.id.no_result));
        // The search filters at once: no name contains "zzz", so the grid empties without any
        // wait.
        type(market, R.id.edt_search, "zzz");
        assertEquals(0, grid.getAdapter().getCount());

        market.findViewById(R.id.lyt_cart).performClick();
        assertTrue(shown(market, R.id.cartFrame));
        // Checking out an empty cart only shows the cart_empty toast and starts no activity.
        market.checkOut(null);
        assertEquals(market.getString(R.string.cart_empty), toastText());
        assertNull(shadowOf(market).getNextStartedActivity());
    }

    @Test
    public void notificationsLeadWhereTheySayAndOrderedShowsOrdersToMeWithMyItemsOnlyOrderingMine() throws Exception {
        int friend = member("friend@example.org");
        int third = member("third@example.org");
        int me = signIn("me@example.org").get_idx();
        server.follow(me, friend);
        MarketPlaceActivity market = openMarket();
        // This second market is destroyed before the friend request is sent. It must stay empty
        // after a full poll period, which shows that a closed screen stops receiving
        // notifications.
        MarketPlaceActivity closed = Robolectric.buildActivity(MarketPlaceActivity.class).setup().pause().stop().destroy().get();

        call("requestFriend", "member_id", "" + friend, "friend_id", "" + me);
        View request = card(market, "friend request");
        // Waits a little over 1.5 s after the card appeared, so the realtime poll has had time to
        // reach the closed activity too.
        long polled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > polled);
        assertEquals(0, ((LinearLayout) closed.findViewById(R.id.notiLayout)).getChildCount());   // listens no more
        request.findViewById(R.id.acceptButton).performClick();
        // Accepting is asynchronous, so this polls the server until the friend sees the
        // friendship. The checked exception from call is wrapped because a lambda cannot throw it.
        waitFor(() -> {
            try {
                return call("getMember", "member_id", "" + friend, "me_id", "" + me)
                        .getJSONObject("data").getString("is_friend").equals("yes");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A friend's new accessory produces a card naming it, and its OK button opens that
        // friend's products.
        call("uploadAccessory", "member_id", "" + friend, "name", "Ball", "category", "Leisure");
        card(market, "Ball").findViewById(R.id.btn_ok).performClick();
        assertEquals(MarketAnimalProductsActivity.class.getName(),
                shadowOf(market).getNextStartedActivity().getComponent().getClassName());

        order(third, "NOTME", friend);
        order(me, "MINE", friend);
        order(friend, "TOME", me, third);
        card(market, "TOME").findViewById(R.id.btn_ok).performClick();
        assertTrue(shown(market, R.id.ordersFrame));
        ListView orders = market.findViewById(R.id.list_orders);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        Order toMe = (Order) orders.getAdapter().getItem(0);
        assertEquals("TOME", toMe.getOrder_id());
        assertEquals(1, toMe.getItems().size());
        assertEquals(me, toMe.getItems().get(0).getSeller_id());
        market.selordering(null);
        waitFor(() -> ((Order) orders.getAdapter().getItem(0)).getOrder_id().equals("MINE")
                && orders.getAdapter().getCount() == 1);
    }

    @Test
    public void sellerOnboardingIsRefusedByTheBillingStandInUntilTheMemberIsCompleted() throws Exception {
        int me = signIn("seller@example.org").get_idx();
        MarketPlaceActivity market = openMarket();
        // Opens the sell tab, then the payment verification page. Its error toast is awaited
        // because the page reaches the billing backend asynchronously.
        market.findViewById(R.id.lyt_sell).performClick();
        market.findViewById(R.id.lyt_verify_payment).performClick();
        assertTrue(shown(market, R.id.lyt_register_payment));
        waitFor(() -> "Stripe error!".equals(toastText()));

        // With every field empty, the bank number is the first one checked.
        market.submitPaymentInfo(null);
        assertEquals(market.getString(R.string.enter_bank_number), toastText());
        int[] fields = {R.id.bankNumber, R.id.routing, R.id.city, R.id.addressLine, R.id.postalCode, R.id.state,
                R.id.ssnLastFour, R.id.day, R.id.month, R.id.year};
        // All ten text fields get "12" and the country is set directly. The form then passes local
        // checks and is refused by the server, so the account status stays "".
        for (int field : fields) type(market, field, "12");
        ((TextView) market.findViewById(R.id.countryContainer)).setText("US");
        market.submitPaymentInfo(null);
        waitFor(() -> market.getString(R.string.error).equals(toastText()));
        assertEquals("", Commons.thisUser.get_acc_status());

        // Once the server reports onboarding as completed, the same submission sets the status to
        // "completed" and the tab shows payment_verified.
        server.setOnboardingCompleted(me, true);
        market.submitPaymentInfo(null);
        waitFor(() -> "completed".equals(Commons.thisUser.get_acc_status()));
        assertEquals(market.getString(R.string.payment_verified),
                ((TextView) market.findViewById(R.id.verifyTabText)).getText().toString());
    }
}
