/*
 * Holds one paid-ad record: its id, the paying user's id, the amount, a quantity and the payment
 * time kept as text rather than parsed. Every field defaults to zero or an empty string.
 */
package com.selvirex.selvirex.models;

public class AdPaid {
    int idx = 0;
    int userId = 0;
    double paidAmount = 0;
    int quantity = 0;
    String paidTime = "";

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public int getIdx() {
        return idx;
    }

    public int getUserId() {
        return userId;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPaidTime() {
        return paidTime;
    }
}
