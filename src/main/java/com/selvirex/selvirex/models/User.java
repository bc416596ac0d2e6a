package com.selvirex.selvirex.models;

import com.google.android.gms.maps.model.LatLng;

public class User {
    int _idx = 0;
    String _name = "";
    String _email = "";
    String _password = "";
    String _photoUrl = "";
    String _address = "";
    String _phone_number = "";
    String _birthday = "";
    String _auth_code = "";
    String _auth_status = "";
    String _registered_time = "";
    String _paid_time = "";
    String _paid_price = "";
    String _acc_id = "";
    String _acc_status = "";
    String _yearly_paid = "";
    String _on_mind = "";
    int _followings = 0;
    int _followers = 0;
    int _friends = 0;
    String _followedTime = "";
    String _contactedTime = "";
    boolean _isFriend = false;
    LatLng latLng = null;

    public void set_idx(int _idx) {
        this._idx = _idx;
    }

    public int get_idx() {
        return _idx;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_name() {
        return _name;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_email() {
        return _email;
    }

    public void set_password(String _password) {
        this._password = _password;
    }

    public String get_password() {
        return _password;
    }

    public void set_photoUrl(String _photoUrl) {
        this._photoUrl = _photoUrl;
    }

    public String get_photoUrl() {
        return _photoUrl;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public String get_address() {
        return _address;
    }

    public void set_phone_number(String _phone_number) {
        this._phone_number = _phone_number;
    }

    public String get_phone_number() {
        return _phone_number;
    }

    public void set_birthday(String _birthday) {
        this._birthday = _birthday;
    }

    public void set_auth_code(String _auth_code) {
        this._auth_code = _auth_code;
    }

    public void set_auth_status(String _auth_status) {
        this._auth_status = _auth_status;
    }

    public void set_registered_time(String _registered_time) {
        this._registered_time = _registered_time;
    }

    public String get_registered_time() {
        return _registered_time;
    }

    public void set_paid_time(String _paid_time) {
        this._paid_time = _paid_time;
    }

    public String get_paid_time() {
        return _paid_time;
    }

    public void set_paid_price(String _paid_price) {
        this._paid_price = _paid_price;
    }

    public void set_acc_id(String _acc_id) {
        this._acc_id = _acc_id;
    }

    public String get_acc_id() {
        return _acc_id;
    }

    public void set_acc_status(String _acc_status) {
        this._acc_status = _acc_status;
    }

    public String get_acc_status() {
        return _acc_status;
    }

    public void set_yearly_paid(String _yearly_paid) {
        this._yearly_paid = _yearly_paid;
    }

    public String get_yearly_paid() {
        return _yearly_paid;
    }

    public void set_on_mind(String _on_mind) {
        this._on_mind = _on_mind;
    }

    public void set_followings(int _followings) {
        this._followings = _followings;
    }

    public int get_followings() {
        return _followings;
    }

    public void set_followers(int _followers) {
        this._followers = _followers;
    }

    public int get_followers() {
        return _followers;
    }

    public void set_friends(int _friends) {
        this._friends = _friends;
    }

    public int get_friends() {
        return _friends;
    }

    public void set_followedTime(String _followedTime) {
        this._followedTime = _followedTime;
    }

    public String get_followedTime() {
        return _followedTime;
    }

    public void set_contactedTime(String _contactedTime) {
        this._contactedTime = _contactedTime;
    }

    public String get_contactedTime() {
        return _contactedTime;
    }

    public void set_isFriend(boolean _isFriend) {
        this._isFriend = _isFriend;
    }

    public boolean is_isFriend() {
        return _isFriend;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
