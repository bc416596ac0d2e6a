/*
 * Drives the accessory market screens against the test server: accessories are seeded with
 * requests, a market list is opened, and its row is tapped to reach the buyer's or the owner's
 * detail screen. The tests then check the cart panel's total and what the server stored after
 * liking, adding and editing. Each check of server state goes through stored, which reads the
 * first accessory the server returns for a viewer.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccessoryMarketTest extends MarketTestBase {

    /**
     * Every seeded accessory costs 4 with an inventory of 3; only the owner, name and category
     * vary between calls.
     */
    private void accessory(int owner, String name, String category) throws Exception {
        call("uploadAccessory", "member_id", "" + owner, "name", name, "category", category, "price", "4",
                "inventory", "3", "phone_number", "555", "description", "d", "instructions", "i");
    }

    /**
     * Reads the first product as seen by the given member id, which is where per-viewer fields
     * such as isLike come from.
     */
    private JSONObject stored(int viewer) throws Exception {
        return call("getAccessories", "member_id", "" + viewer, "category", "products").getJSONArray("data").getJSONObject(0);
    }

    /** Taps row 0 of the market's list and opens the screen it starts. */
    private <T extends Activity> T openRow(Activity market, Class<T> screen) {
        ListView list = market.findViewById(R.id.list);
        // The adapter fills in after the screen starts, so wait for exactly one row before
        // tapping; the class check ties the tap to the expected screen, which is then started with
        // the tap's own intent.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(market).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void aProductIsFoundLikedAndPutInTheCartPanelAndFoodStaysInTheFoodMarket() throws Exception {
        int seller = member("seller@example.org");
        accessory(seller, "Ball", "Leisure");
        accessory(seller, "Kibble", "Food");
        int me = signIn("me@example.org").get_idx();
        Commons.animal = null;

        // Of the two seeded items only Kibble, in the Food category, shows here, and the products
        // market below likewise holds only Ball.
        MarketFoodActivity food = start(MarketFoodActivity.class, null);
        ListView foodList = food.findViewById(R.id.list);
        waitFor(() -> foodList.getAdapter() != null && foodList.getAdapter().getCount() == 1);
        food.finish();

        MarketAnimalProductsActivity products = start(MarketAnimalProductsActivity.class, null);
        AccessoryDetailActivity detail = openRow(products, AccessoryDetailActivity.class);
        assertEquals("Ball", detail.getTitle().toString());
        detail.findViewById(R.id.btn_like).performClick();
        // The like is stored on the server, so poll until the viewer's isLike reads yes; checked
        // exceptions are rethrown unchecked because the condition cannot throw them.
        waitFor(() -> {
            try {
                return stored(me).getString("isLike").equals("yes");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // One increase before adding makes the quantity two, so the cart panel total below is the
        // price 4 times 2, 8.00.
        detail.increaseCount(null);
        detail.addToCart(null);
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        products.findViewById(R.id.lyt_cart).performClick();
        ListView cart = products.findViewById(R.id.list_cart);
        assertEquals(1, cart.getAdapter().getCount());
        assertTrue(((TextView) products.findViewById(R.id.total_price)).getText().toString().contains("8.00"));
        // Deleting the only row through its own delete button empties the panel's list.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, cart.getAdapter().getCount());
    }

    @Test
    public void anAccessoryIsAddedWithAPictureAfterAFieldLeftEmptyIsAskedFor() throws Exception {
        int me = signIn("me@example.org").get_idx();
        NewAccessoryActivity add = start(NewAccessoryActivity.class, null);
        // The next button stays hidden until a picture has been picked and cropped.
        assertFalse(shown(add, R.id.nextButton));
        add.showOptions(null);
        pickAndCrop(add, pictureFile(0x44AA44));
        add.btn_next.performClick();
        assertTrue(shown(add, R.id.newAccessoriesFrame));

        // Submitting with every text field empty is refused with the product name prompt.
        add.submit(null);
        assertEquals(add.getString(R.string.enter_product_name), toastText());
        type(add, R.id.nameBox, "Leash");
        type(add, R.id.priceBox, "9.5");
        type(add, R.id.inventoryBox, "2");
        type(add, R.id.phoneBox, "555");
        ((TextView) add.findViewById(R.id.categoryBox)).setText("Objects");
        type(add, R.id.descriptionBox, "red");
        type(add, R.id.instructionsBox, "walk");
        add.submit(null);
        // A successful submit finishes the screen, so waiting for that means the upload is done.
        waitFor(add::isFinishing);

        JSONObject leash = stored(me);
        assertEquals("Leash", leash.getString("name"));
        assertEquals(me, leash.getInt("member_id"));
        // The uploaded picture is stored under the test server's files path.
        assertTrue(leash.getString("photo_url").startsWith(server.url() + "files/"));
    }

    @Test
    public void myAccessoryOpensTheOwnersViewWhoseEditSavesTheNewDetails() throws Exception {
        int me = signIn("me@example.org").get_idx();
        accessory(me, "Collar", "Clothing");
        MarketAnimalProductsActivity products = start(MarketAnimalProductsActivity.class, null);
        MyAccessoryDetailActivity mine = openRow(products, MyAccessoryDetailActivity.class);
        assertFalse(shown(mine, R.id.btn_like));
        assertFalse(shown(mine, R.id.lyt_add_cart));

        mine.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // The edit intent tells the editor it works on an accessory.
        assertEquals("accessory", edit.getStringExtra("category"));
        EditPicturesActivity editor = Robolectric.buildActivity(EditPicturesActivity.class, edit).setup().get();
        editor.next(null);
        editor.onBackPressed();   // slides the details out, stays on the pictures
        assertFalse(editor.isFinishing() || shown(editor, R.id.newAccessoriesFrame));
        editor.next(null);
        type(editor, R.id.nameBox, "Blue collar");
        // Eleven digits exceed the int range, whose top is 2147483647, and the editor refuses this
        // count with the inventory prompt.
        type(editor, R.id.inventoryBox, "99999999999");
        editor.submit(null);
        assertEquals(editor.getString(R.string.enter_inventory), toastText());
        type(editor, R.id.inventoryBox, "3");
        editor.submit(null);
        waitFor(editor::isFinishing);
        assertEquals("Blue collar", stored(me).getString("name"));
    }
}
