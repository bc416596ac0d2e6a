/*
 * Mutable holder for one cart entry, holding its product, owner and seller ids, name, category,
 * price, quantity, picture and shipped flag. Fields start as "", 0 or false, and each setter
 * stores its value as given, without checks.
 */
package com.selvirex.selvirex.models;

public class CartItem {
    int id = 0;
    int user_id = 0;
    int seller_id = 0;
    int product_id = 0;
    String product_name = "";
    String category = "";
    String subcategory = "";
    /**
     * The price is a plain double with no currency or rounding applied here, and the unit text is
     * kept separately.
     */
    double price = 0;
    String unit = "";
    /**
     * The date is held as text and is not parsed.
     */
    String date = "";
    /**
     * The setter accepts any int, including 0 or negative values, and no total is computed from
     * quantity and price in this class.
     */
    int quantity = 0;
    String picture = "";
    /**
     * Stays false until setShipped(true); the getter follows the is-prefix used for booleans.
     */
    boolean shipped = false;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    public void setShipped(boolean shipped) {
        this.shipped = shipped;
    }

    public boolean isShipped() {
        return shipped;
    }
}
