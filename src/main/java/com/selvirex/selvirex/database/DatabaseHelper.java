/*
 * Defines the cart table's name, column names and schema for the database file CARTS.DB.
 * SQLiteOpenHelper creates that table on first open and rebuilds it when the version rises, and
 * DBManager uses these constants for every query.
 */
package com.selvirex.selvirex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME_CART = "CART";
    public static final String _ID = "_id";
    public static final String USER_ID = "user_id";
    public static final String SELLER_ID = "seller_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String CATEGORY = "category";
    public static final String SUBCATEGORY = "subcategory";
    public static final String PRICE = "price";
    public static final String UNIT = "unit";
    public static final String DATE = "date";
    public static final String QUANTITY = "quantity";
    public static final String PICTURE = "picture";

    static final String DB_NAME = "CARTS.DB";

    /**
     * Raising this number makes the next open call onUpgrade.
     */
    static final int DB_VERSION = 1;

    /**
     * Only _id is an integer; every other column, including price and quantity, is TEXT NOT NULL,
     * so readers must parse numbers back. AUTOINCREMENT keeps deleted ids from being reused.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME_CART + "(" + _ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + USER_ID + " TEXT NOT NULL, " + SELLER_ID + " TEXT NOT NULL, "
                    + PRODUCT_ID + " TEXT NOT NULL, " + PRODUCT_NAME + " TEXT NOT NULL, "
                    + CATEGORY + " TEXT NOT NULL, " + SUBCATEGORY + " TEXT NOT NULL, "
                    + PRICE + " TEXT NOT NULL, " + UNIT + " TEXT NOT NULL, "
                    + DATE + " TEXT NOT NULL, " + QUANTITY + " TEXT NOT NULL, "
                    + PICTURE + " TEXT NOT NULL" + ");";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table, with every cart row in it, before recreating it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CART);
        onCreate(db);
    }

}
