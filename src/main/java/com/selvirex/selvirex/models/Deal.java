package com.selvirex.selvirex.models;

public class Deal {
    String title = "";
    String company = "";
    String phoneNumber = "";
    String address = "";
    String couponCode = "";
    String websiteUrl = "";
    String description = "";
    double lat = 0;
    double lng = 0;
    int quantity = 0;
    String pictureUrl = "";
    int viewed_count = 0;
    int grabbed_count = 0;
    int userId = 0;
    String category = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getViewed_count() {
        return viewed_count;
    }

    public int getGrabbed_count() {
        return grabbed_count;
    }

    public int getUserId() {
        return userId;
    }

    public String getCategory() {
        return category;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
