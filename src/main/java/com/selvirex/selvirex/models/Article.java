/*
 * Mutable holder for one article and its author, with a getter and setter for each field and no
 * other logic. Strings start as "" and numbers as 0, so a field that was never set reads as empty
 * rather than null.
 */
package com.selvirex.selvirex.models;

public class Article {
    int idx = 0;
    int userId = 0;
    String userName = "";
    String userPictureUrl = "";
    String category = "";
    String article = "";
    /**
     * The date is kept as text exactly as it was set; nothing here parses or formats it.
     */
    String date = "";
    /**
     * The view and comment counts are only stored here; nothing in this class increments them.
     */
    int views = 0;
    int comments = 0;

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

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticle() {
        return article;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getViews() {
        return views;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getComments() {
        return comments;
    }
}
