/*
 * Holds one animal listing as mutable fields with getters and setters. UserProfileActivity reads
 * its owner id and photo URL to choose a member's picture. Text fields default to "", numbers to
 * zero, flags to false, and the file and LatLng fields to null. The location is stored twice, as a
 * LatLng and as separate lat and lng doubles, and no setter links them, so a caller setting one
 * form must set the other itself. The photo list is owned by the object, and its setter copies
 * elements into the existing list.
 */
package com.selvirex.selvirex.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

public class Animal {
        /**
         * _userId is the owner. UserProfileActivity matches it against a member's id to find that
         * member's animal.
         */
        int _idx = 0;
        int _userId = 0;
        String _name = "";
        String _photoUrl = "";
        /**
         * The local image, video and thumbnail files stay null until set, beside their URL fields,
         * which start as "".
         */
        File _imageFile = null;

        String _videoUrl = "";
        File _videoFile = null;
        String _videoThumbUrl = "";
        File _videoThumbFile = null;

        String _phone_number = "";
        String _category = "";
        String _birthday = "";
        String _sex = "";
        /**
         * Price as a double with no currency attached; _inventory is a separate stored count.
         */
        double _price = 0;
        int _inventory = 0;
        String _races = "";
        String _address = "";

        /**
         * Neither _latLng nor _lat/_lng is updated from the other. Either form can be stale if
         * only the other one was set.
         */
        LatLng _latLng = null;
        double _lat = 0;
        double _lng = 0;
        /**
         * Weight and height carry no unit here.
         */
        double _weight = 0;
        double _height = 0;

        String _fav_food = "";
        String _eyes = "";

        String _veterinary = "";
        String _websiteUrl = "";
        String _fertile = "";
        String _breeding = "";
        String _status = "";
        /**
         * Time kept as a long, in whatever unit the caller stores.
         */
        long _registered_time = 0;
        /**
         * _views and _ratings are stored as given; nothing here counts views or averages ratings.
         */
        int _views = 0;
        float _ratings = 0;
        String _option = "";

        /**
         * Both flags start false and only record what was set; this class attaches no behaviour to
         * them.
         */
        boolean _like = false;
        boolean _market = false;
        /**
         * Created once and never replaced, because set_photoList refills it in place. It never
         * becomes null.
         */
        ArrayList<String> _photoList = new ArrayList<String>();

        public void set_inventory(int _inventory) {
                this._inventory = _inventory;
        }

        public int get_inventory() {
                return _inventory;
        }

        public void set_market(boolean _market) {
                this._market = _market;
        }

        public boolean is_market() {
                return _market;
        }

        public void set_like(boolean _like) {
                this._like = _like;
        }

        public boolean is_like() {
                return _like;
        }

        public void set_option(String _option) {
                this._option = _option;
        }

        public String get_option() {
                return _option;
        }

        public void set_registered_time(long _registered_time) {
                this._registered_time = _registered_time;
        }

        public long get_registered_time() {
                return _registered_time;
        }

        public void set_price(double _price) {
                this._price = _price;
        }

        public double get_price() {
                return _price;
        }

        public void set_category(String _category) {
                this._category = _category;
        }

        public String get_category() {
                return _category;
        }

        public void set_ratings(float _ratings) {
                this._ratings = _ratings;
        }

        public float get_ratings() {
                return _ratings;
        }

        public void set_views(int _views) {
                this._views = _views;
        }

        public int get_views() {
                return _views;
        }

        public void set_userId(int _userId) {
                this._userId = _userId;
        }

        public int get_userId() {
                return _userId;
        }

        public void set_sex(String _sex) {
                this._sex = _sex;
        }

        public String get_sex() {
                return _sex;
        }

        public void set_videoThumbUrl(String _videoThumbUrl) {
                this._videoThumbUrl = _videoThumbUrl;
        }

        public void set_videoThumbFile(File _videoThumbFile) {
                this._videoThumbFile = _videoThumbFile;
        }

        public String get_videoThumbUrl() {
                return _videoThumbUrl;
        }

        public File get_videoThumbFile() {
                return _videoThumbFile;
        }


        public void set_idx(int _idx) {
                this._idx = _idx;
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

        public void set_videoUrl(String _videoUrl) {
                this._videoUrl = _videoUrl;
        }

        public void set_videoFile(File _videoFile) {
                this._videoFile = _videoFile;
        }

        public void set_phone_number(String _phone_number) {
                this._phone_number = _phone_number;
        }

        public void set_birthday(String _birthday) {
                this._birthday = _birthday;
        }

        public void set_races(String _races) {
                this._races = _races;
        }

        public void set_address(String _address) {
                this._address = _address;
        }

        public void set_latLng(LatLng _latLng) {
                this._latLng = _latLng;
        }

        public void set_lat(double _lat) {
                this._lat = _lat;
        }

        public void set_lng(double _lng) {
                this._lng = _lng;
        }

        public void set_weight(double _weight) {
                this._weight = _weight;
        }

        public void set_height(double _height) {
                this._height = _height;
        }

        public void set_fav_food(String _fav_food) {
                this._fav_food = _fav_food;
        }

        public void set_eyes(String _eyes) {
                this._eyes = _eyes;
        }

        public void set_veterinary(String _veterinary) {
                this._veterinary = _veterinary;
        }

        public void set_websiteUrl(String _websiteUrl) {
                this._websiteUrl = _websiteUrl;
        }

        public void set_fertile(String _fertile) {
                this._fertile = _fertile;
        }

        public void set_breeding(String _breeding) {
                this._breeding = _breeding;
        }

        public void set_status(String _status) {
                this._status = _status;
        }

        /**
         * Copies the elements with clear and then addAll, so later edits to the caller's list do
         * not reach this animal. A list reference obtained earlier from get_photoList shows the
         * new contents. Passing null throws from addAll after the list has been cleared.
         */
        public void set_photoList(ArrayList<String> _photoList) {
                this._photoList.clear();
                this._photoList.addAll(_photoList);
        }

        public int get_idx() {
                return _idx;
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

        public String get_videoUrl() {
                return _videoUrl;
        }

        public File get_videoFile() {
                return _videoFile;
        }

        public String get_phone_number() {
                return _phone_number;
        }

        public String get_birthday() {
                return _birthday;
        }

        public String get_races() {
                return _races;
        }

        public String get_address() {
                return _address;
        }

        public LatLng get_latLng() {
                // Can be null while _lat and _lng hold coordinates, because each is set
                // separately.
                return _latLng;
        }

        public double get_lat() {
                return _lat;
        }

        public double get_lng() {
                return _lng;
        }

        public double get_weight() {
                return _weight;
        }

        public double get_height() {
                return _height;
        }

        public String get_fav_food() {
                return _fav_food;
        }

        public String get_eyes() {
                return _eyes;
        }

        public String get_veterinary() {
                return _veterinary;
        }

        public String get_websiteUrl() {
                return _websiteUrl;
        }

        public String get_fertile() {
                return _fertile;
        }

        public String get_breeding() {
                return _breeding;
        }

        public String get_status() {
                return _status;
        }

        public ArrayList<String> get_photoList() {
                // Returns the live list, so edits made through it change this animal's photos.
                return _photoList;
        }
}
