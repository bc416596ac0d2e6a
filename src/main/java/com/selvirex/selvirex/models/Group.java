package com.selvirex.selvirex.models;

import com.google.android.gms.maps.model.LatLng;

public class Group {
    int idx = 0;
    int userId = 0;
    String name = "";
    String logo_url = "";
    String category = "";
    String address = "";
    double lat = 0;
    double lng = 0;
    LatLng latLng = null;
    String registered_time = "";
    String schedules = "";
    String story = "";
    int contacts = 0;
    String email = "";
    String phone_number = "";
    String website_url = "";
    String birth_date = "";
    boolean like = false;

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {
        return lng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setRegistered_time(String registered_time) {
        this.registered_time = registered_time;
    }

    public void setSchedules(String schedules) {
        this.schedules = schedules;
    }

    public String getSchedules() {
        return schedules;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getStory() {
        return story;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public int getContacts() {
        return contacts;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isLike() {
        return like;
    }
}
