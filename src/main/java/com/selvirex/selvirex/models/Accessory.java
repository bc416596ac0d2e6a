/*
 * Holds one accessory listing as plain mutable fields, each with a getter and setter, and no
 * checks or logic of its own. UserProfileActivity reads its photo URL to fill the pet picture.
 * Text fields default to "", numbers to zero, flags to false and the photo list to an empty list,
 * so unset text reads as "" rather than null. The image file is the exception and stays null until
 * set.
 */
package com.selvirex.selvirex.models;

import java.io.File;
import java.util.ArrayList;

public class Accessory {
        int _idx = 0;
        int _userId = 0;
        String _name = "";
        String _photoUrl = "";
        /**
         * Null until a local file is attached, alongside the separate photo URL.
         */
        File _imageFile = null;
        String _phone_number = "";
        String _category = "";
        /**
         * Price as a double, with no currency or rounding applied here.
         */
        double _price = 0;
        int _inventory = 0;
        String _websiteUrl = "";

        String _description = "";
        String _instructions = "";
        String _warranty = "";
        String _status = "";

        /**
         * Time kept as a long; the unit is whatever the caller stores.
         */
        long _registered_time = 0;

        /**
         * _ratings and reviews are separate stored values; nothing here recomputes one from the
         * other.
         */
        float _ratings = 0;
        /**
         * Unlike the other fields it has no leading underscore, and its accessors are setReviews
         * and getReviews.
         */
        int reviews = 0;
        boolean _like = false;
        /**
         * Starts as an empty list. It is null only if null is passed to set_photoList.
         */
        ArrayList<String> _photoList = new ArrayList<String>();

        public void set_websiteUrl(String _websiteUrl) {
                this._websiteUrl = _websiteUrl;
        }

        public String get_websiteUrl() {
                return _websiteUrl;
        }

        public void setReviews(int reviews) {
                this.reviews = reviews;
        }

        public int getReviews() {
                return reviews;
        }

        public void set_idx(int _idx) {
                this._idx = _idx;
        }

        public void set_userId(int _userId) {
                this._userId = _userId;
        }

        public void set_name(String _name) {
                this._name = _name;
        }

        public void set_photoUrl(String _photoUrl) {
                this._photoUrl = _photoUrl;
        }

        public void set_imageFile(File _imageFile) {
                this._imageFile = _imageFile;
        }

        public void set_phone_number(String _phone_number) {
                this._phone_number = _phone_number;
        }

        public void set_category(String _category) {
                this._category = _category;
        }

        public void set_price(double _price) {
                this._price = _price;
        }

        public void set_inventory(int _inventory) {
                this._inventory = _inventory;
        }

        public void set_description(String _description) {
                this._description = _description;
        }

        public void set_instructions(String _instructions) {
                this._instructions = _instructions;
        }

        public void set_warranty(String _warranty) {
                this._warranty = _warranty;
        }

        public void set_status(String _status) {
                this._status = _status;
        }

        public void set_registered_time(long _registered_time) {
                this._registered_time = _registered_time;
        }

        public void set_ratings(float _ratings) {
                this._ratings = _ratings;
        }

        public void set_like(boolean _like) {
                this._like = _like;
        }

        public void set_photoList(ArrayList<String> _photoList) {
                // Keeps the caller's list object itself, so later changes to that list show up
                // here. Animal.set_photoList copies elements instead.
                this._photoList = _photoList;
        }

        public int get_idx() {
                return _idx;
        }

        public int get_userId() {
                return _userId;
        }

        public String get_name() {
                return _name;
        }

        public String get_photoUrl() {
                return _photoUrl;
        }

        public File get_imageFile() {
                return _imageFile;
        }

        public String get_phone_number() {
                return _phone_number;
        }

        public String get_category() {
                return _category;
        }

        public double get_price() {
                return _price;
        }

        public int get_inventory() {
                return _inventory;
        }

        public String get_description() {
                return _description;
        }

        public String get_instructions() {
                return _instructions;
        }

        public String get_warranty() {
                return _warranty;
        }

        public String get_status() {
                return _status;
        }

        public long get_registered_time() {
                return _registered_time;
        }

        public float get_ratings() {
                return _ratings;
        }

        public boolean is_like() {
                return _like;
        }

        public ArrayList<String> get_photoList() {
                // Returns the live list, so a caller can change this accessory's photos in place.
                return _photoList;
        }
}
