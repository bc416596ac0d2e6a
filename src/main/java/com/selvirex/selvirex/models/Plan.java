/*
 * Holds one plan's id, price and view count as plain fields that default to zero, with a getter
 * and setter for each.
 */
package com.selvirex.selvirex.models;

public class Plan {
    int idx = 0;
    double price = 0;
    int view_count = 0;

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getIdx() {
        return idx;
    }

    public double getPrice() {
        return price;
    }

    public int getView_count() {
        return view_count;
    }
}
