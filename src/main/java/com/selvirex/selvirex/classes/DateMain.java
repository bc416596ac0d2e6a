/*
 * Converts between calendar fields and millisecond timestamps using the default time zone of
 * Calendar.getInstance. One method builds a Date from separate fields, one formats a timestamp as
 * English text with a 12-hour clock, and one splits a timestamp into a TimeObj.
 */
package com.selvirex.selvirex.classes;

import com.selvirex.selvirex.models.TimeObj;

import java.util.Calendar;
import java.util.Date;

public class DateMain {
    /**
     * The month is zero-based, as in Calendar.MONTH, so 0 is January. The default calendar is
     * lenient, so day 32 of month 0 rolls over to February 1. Milliseconds are zeroed, so two
     * calls with the same arguments give equal Dates.
     */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second){
        Calendar calendar = Calendar.getInstance() ;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getDateStr(long ms){
        String dateStr ="";
        // Indexed by the zero-based Calendar.MONTH value, so the names are always English,
        // whatever language is set in Commons.lang.
        String[] monthArr = { "January", "February", "March", "April", "May",
                "June", "July", "August", "September", "October", "November",
                "December" };
        Calendar calendar = Calendar.getInstance() ;
        calendar.setTimeInMillis(ms);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String monthStr = monthArr[month];
        String time = "";
        // Hours 12 to 23 take PM, so 12:30 prints as "12:30 PM", and 00:05 as "12:05 AM".
        if(hour >= 12){
            // For example, hour 14 becomes 2, which is then padded to "02"; hour 12 stays 12.
            int curHour = hour > 12 ? hour - 12 : hour;
            // On this branch curHour runs from 1 to 12, and values below 10 get a leading zero.
            if(curHour < 10){
                if(minute<10){
                    time = " 0" + curHour + ":0" + minute + " PM";
                }else {
                    time = " 0" + curHour + ":" + minute + " PM";
                }
            }else {
                // Minutes below 10 are padded, so 11:05 PM prints as "11:05" and not "11:5".
                if(minute<10){
                    time = " " + curHour + ":0" + minute + " PM";
                }else if(curHour < 10 && minute < 10){
                    time = " 0" + curHour + ":0" + minute + " PM";
                }else if(minute < 10) {
                    time = " " + curHour + ":0" + minute + " PM";
                }else {
                    time = " " + curHour + ":" + minute + " PM";
                }
            }
        }else {
            // Midnight is shown as 12 AM, because the hour 0 is replaced before padding.
            if(hour == 0){
                hour = 12;
            }
            // Hours 1 to 9 are padded to two digits, so 09:30 prints as " 09:30 AM".
            if(hour < 10){
                if(minute<10){
                    time = " 0" + hour + ":0" + minute + " AM";
                }else {
                    time = " 0" + hour + ":" + minute + " AM";
                }
            }else {
                if(minute<10){
                    time = " " + hour + ":0" + minute + " AM";
                }else if(hour < 10 && minute < 10){
                    time = " 0" + hour + ":0" + minute + " AM";
                }else if(minute < 10) {
                    time = " " + hour + ":0" + minute + " AM";
                }else {
                    time = " " + hour + ":" + minute + " AM";
                }
            }
        }
        // The day is padded to two digits. For example, day 5 of month 2 at 14:07 gives "March 05,
        // <year> 02:07 PM", with one space between the year and the time.
        if(day < 10){
            dateStr = monthStr + " 0" + day + ", " + year + time;
        }else {
            dateStr = monthStr + " " + day + ", " + year + time;
        }
        return dateStr;
    }

    /**
     * Fills the TimeObj with the zero-based month exactly as Calendar returns it, and drops the
     * seconds and milliseconds.
     */
    public static TimeObj getTime(long ms){
        TimeObj timeObj = new TimeObj();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timeObj.setYear(year);
        timeObj.setMonth(month);
        timeObj.setDay(day);
        timeObj.setHour(hour);
        timeObj.setMinute(minute);
        return timeObj;
    }
}
