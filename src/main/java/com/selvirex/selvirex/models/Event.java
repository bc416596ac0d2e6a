package com.selvirex.selvirex.models;

import com.google.android.gms.maps.model.LatLng;

public class Event {
    int idx = 0;
    int userId = 0;
    String userName = "";
    String userPictureUrl = "";
    int calendarId = 0;
    String eventAddress = "";
    int calEventId = 0;
    String calOwner = "";
    String title = "";
    String eventPicture = "";
    String postedDateTime = "";
    boolean allDay = false;
    long startTimestamp = 0;
    String startDateTime = "";
    long endTimestamp = 0;
    String endDateTime = "";
    String timeZone = "";
    double eventLat = 0;
    double eventLng = 0;
    LatLng eventLocation = null;
    int reminderTimeCount = 0;
    String reminderTimeUnit = "";
    int views = 0;
    String description = "";
    boolean favorite = false;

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

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setCalEventId(int calEventId) {
        this.calEventId = calEventId;
    }

    public void setCalOwner(String calOwner) {
        this.calOwner = calOwner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setEventPicture(String eventPicture) {
        this.eventPicture = eventPicture;
    }

    public String getEventPicture() {
        return eventPicture;
    }

    public void setPostedDateTime(String postedDateTime) {
        this.postedDateTime = postedDateTime;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setEventLat(double eventLat) {
        this.eventLat = eventLat;
    }

    public double getEventLat() {
        return eventLat;
    }

    public void setEventLng(double eventLng) {
        this.eventLng = eventLng;
    }

    public double getEventLng() {
        return eventLng;
    }

    public void setEventLocation(LatLng eventLocation) {
        this.eventLocation = eventLocation;
    }

    public LatLng getEventLocation() {
        return eventLocation;
    }

    public void setReminderTimeCount(int reminderTimeCount) {
        this.reminderTimeCount = reminderTimeCount;
    }

    public void setReminderTimeUnit(String reminderTimeUnit) {
        this.reminderTimeUnit = reminderTimeUnit;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
