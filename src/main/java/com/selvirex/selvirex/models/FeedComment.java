package com.selvirex.selvirex.models;

public class FeedComment {
    String userName = "";
    String commented_time = "";
    String comment = "";
    String userPhoto = "";

    public String getUserName() {
        return userName;
    }

    public String getCommented_time() {
        return commented_time;
    }

    public String getComment() {
        return comment;
    }

    public String getUserPhoto() {
        return userPhoto;
    }
}
