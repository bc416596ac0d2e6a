/*
 * Exercises the local cart table through DBManager: two rows go in as strings, come back from
 * getCartItems as typed CartItem fields, then follow an update and two deletes until the table is
 * empty. The manager is opened before any call and closed last, and the row ids read back are what
 * updateCart and delete take.
 */
package com.selvirex.selvirex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvirex.selvirex.models.CartItem;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void cartRowsComeBackAsStoredNewestFirstAndFollowUpdateAndDelete() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        db.insertToCart("1", "2", "30", "Rex", "animal", "dog", "120.5", "USD", "1700000000000", "1", "http://h/p.png");
        db.insertToCart("1", "3", "31", "Bowl", "accessory", "food", "6", "USD", "1700000001000", "4", "http://h/b.png");

        // Bowl, inserted second with the later date, is read back first, so index 0 is Bowl and
        // index 1 is Rex.
        ArrayList<CartItem> items = db.getCartItems();
        assertEquals(2, items.size());
        CartItem bowl = items.get(0);
        CartItem rex = items.get(1);
        assertEquals("Bowl", bowl.getProduct_name());
        assertEquals(3, bowl.getSeller_id());
        assertEquals(31, bowl.getProduct_id());
        assertEquals("accessory", bowl.getCategory());
        assertEquals("food", bowl.getSubcategory());
        // Numeric strings come back parsed: the price "6" reads 6.0 and the quantity "4" reads 4.
        assertEquals(6.0, bowl.getPrice(), 0);
        assertEquals(4, bowl.getQuantity());
        assertEquals("1700000001000", bowl.getDate());
        assertEquals("http://h/b.png", bowl.getPicture());
        assertEquals(1, rex.getUser_id());
        assertEquals(120.5, rex.getPrice(), 0);
        assertEquals("USD", rex.getUnit());

        // Every field matches the insert except the quantity, "1" becoming "3", and the row keeps
        // its id.
        db.updateCart(rex.getId(), "1", "2", "30", "Rex", "animal", "dog", "120.5", "USD", "1700000000000", "3", "http://h/p.png");
        db.delete(bowl.getId());
        items = db.getCartItems();
        assertEquals(1, items.size());
        assertEquals(rex.getId(), items.get(0).getId());
        assertEquals(3, items.get(0).getQuantity());

        db.delete(rex.getId());
        assertTrue(db.getCartItems().isEmpty());
        db.close();
    }
}
