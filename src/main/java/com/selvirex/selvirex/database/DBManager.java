/*
 * Gives callers insert, update, delete and two read paths over the cart table that DatabaseHelper
 * defines. Construct it with a Context, call open() to create the helper and a writable database,
 * run the cart operations, then call close(). Every operation goes through the database field that
 * open() sets, so none of them works before it. fetchCart returns a raw cursor, while getCartItems
 * turns every row into a CartItem, parsing the text columns into numbers.
 */
package com.selvirex.selvirex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selvirex.selvirex.models.CartItem;

import java.util.ArrayList;

public class DBManager {
    private DatabaseHelper dbHelper;

    private Context context;

    private SQLiteDatabase database;

    public DBManager(Context c) {
        context = c;
    }

    /**
     * Returns this so opening can be chained onto construction, e.g. new DBManager(ctx).open().
     */
    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Every column is TEXT NOT NULL, so a null argument makes the insert fail.
     * SQLiteDatabase.insert signals that by returning -1 instead of throwing, and this method does
     * not pass that value back.
     */
    public void insertToCart(String userId, String sellerId, String productId, String productName, String category, String subCategory,
                             String price, String unit, String date, String quantity, String picture) {
        ContentValues contentValue = new ContentValues();

        contentValue.put(DatabaseHelper.USER_ID, userId);
        contentValue.put(DatabaseHelper.SELLER_ID, sellerId);
        contentValue.put(DatabaseHelper.PRODUCT_ID, productId);
        contentValue.put(DatabaseHelper.PRODUCT_NAME, productName);
        contentValue.put(DatabaseHelper.CATEGORY, category);
        contentValue.put(DatabaseHelper.SUBCATEGORY, subCategory);
        contentValue.put(DatabaseHelper.PRICE, price);
        contentValue.put(DatabaseHelper.UNIT, unit);
        contentValue.put(DatabaseHelper.DATE, date);
        contentValue.put(DatabaseHelper.QUANTITY, quantity);
        contentValue.put(DatabaseHelper.PICTURE, picture);

        database.insert(DatabaseHelper.TABLE_NAME_CART, null, contentValue);
    }

    public Cursor fetchCart() {
        String[] columns =
                new String[]{DatabaseHelper._ID, DatabaseHelper.USER_ID, DatabaseHelper.SELLER_ID, DatabaseHelper.PRODUCT_ID, DatabaseHelper.PRODUCT_NAME,
                        DatabaseHelper.CATEGORY, DatabaseHelper.SUBCATEGORY, DatabaseHelper.PRICE, DatabaseHelper.UNIT, DatabaseHelper.DATE, DatabaseHelper.QUANTITY,
                        DatabaseHelper.PICTURE};
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME_CART, columns, null, null, null, null, null);

        // On an empty table moveToFirst returns false and there is no row to read, so callers
        // should check the count first. Closing the returned cursor is left to the caller.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public int updateCart(long _id, String userId, String sellerId, String productId, String productName, String category,
                          String subCategory, String price, String unit, String date, String quantity, String picture) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseHelper.USER_ID, userId);
        contentValues.put(DatabaseHelper.SELLER_ID, sellerId);
        contentValues.put(DatabaseHelper.PRODUCT_ID, productId);
        contentValues.put(DatabaseHelper.PRODUCT_NAME, productName);
        contentValues.put(DatabaseHelper.CATEGORY, category);
        contentValues.put(DatabaseHelper.SUBCATEGORY, subCategory);
        contentValues.put(DatabaseHelper.PRICE, price);
        contentValues.put(DatabaseHelper.UNIT, unit);
        contentValues.put(DatabaseHelper.DATE, date);
        contentValues.put(DatabaseHelper.QUANTITY, quantity);
        contentValues.put(DatabaseHelper.PICTURE, picture);

        // Overwrites all eleven data columns of the row with this _id and returns the number of
        // rows changed: 1 for an existing id and 0 otherwise, since _id is the primary key.
        return database.update(DatabaseHelper.TABLE_NAME_CART, contentValues, DatabaseHelper._ID + " = " + _id, null);
    }

    public void delete(long _id) {
        // Removes at most one row; an unknown id changes nothing.
        database.delete(DatabaseHelper.TABLE_NAME_CART, DatabaseHelper._ID + "=" + _id, null);
    }

    public ArrayList<CartItem> getCartItems() {
        ArrayList<CartItem> cartItemList = new ArrayList<CartItem>();

        String[] columns =
                new String[]{DatabaseHelper._ID, DatabaseHelper.USER_ID, DatabaseHelper.SELLER_ID, DatabaseHelper.PRODUCT_ID,
                DatabaseHelper.PRODUCT_NAME, DatabaseHelper.CATEGORY, DatabaseHelper.SUBCATEGORY, DatabaseHelper.PRICE, DatabaseHelper.UNIT,
                DatabaseHelper.DATE, DatabaseHelper.QUANTITY, DatabaseHelper.PICTURE};
        // The getString indexes below follow this array's order, so adding or moving a column
        // means shifting them.
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME_CART, columns, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                CartItem item = new CartItem();
                // Numbers come back from TEXT columns and are parsed here, so a non-numeric stored
                // value, such as an empty quantity, throws NumberFormatException. A price stored
                // as "12.50" parses to 12.5.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setUser_id(Integer.parseInt(cursor.getString(1)));
                item.setSeller_id(Integer.parseInt(cursor.getString(2)));
                item.setProduct_id(Integer.parseInt(cursor.getString(3)));
                item.setProduct_name(cursor.getString(4));
                item.setCategory(cursor.getString(5));
                item.setSubcategory(cursor.getString(6));
                item.setPrice(Double.parseDouble(cursor.getString(7)));
                item.setUnit(cursor.getString(8));
                item.setDate(cursor.getString(9));
                item.setQuantity(Integer.parseInt(cursor.getString(10)));
                item.setPicture(cursor.getString(11));

                // Adding at index 0 reverses the cursor order, e.g. rows read as A, B, C give the
                // list C, B, A. An empty table gives an empty list.
                cartItemList.add(0, item);
            } while (cursor.moveToNext());
        }
        // close cursor
        cursor.close();

        return cartItemList;
    }
}
