/*
 * Mutable holder for one comment together with its author's id, name and picture url, using plain
 * setters and getters. Strings start as "" and ids as 0, so unset fields are never null.
 */
package com.selvirex.selvirex.models;

public class Comment {
    int idx = 0;
    int userId = 0;
    String userName = "";
    String userPictureUrl = "";
    String comment = "";
    /**
     * The date is stored as text exactly as given; this class does no parsing or formatting.
     */
    String date = "";

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
