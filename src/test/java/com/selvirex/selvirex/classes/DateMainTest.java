package com.selvirex.selvirex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class DateMainTest {

    private static boolean sameDay(Date a, Date b) {
        // the comparison EventActivity makes between an event's start and today / tomorrow
        return a.getDay() == b.getDay() && a.getMonth() == b.getMonth() && a.getYear() == b.getYear();
    }

    @Test
    public void timeObjAnswersTheTimestampsOwnDayMonthAndYear() {
        Date date = DateMain.getDate(2026, Calendar.MARCH, 5, 14, 7, 0);
        Date time = DateMain.getTime(date.getTime());
        assertEquals(5, time.getDay());
        assertEquals(Calendar.MARCH, time.getMonth());
        assertEquals(2026, time.getYear());
        assertEquals("March 05, 2026 02:07 PM", DateMain.getDateStr(date.getTime()));
        assertEquals("March 05, 2026 12:07 PM", DateMain.getDateStr(DateMain.getDate(2026, Calendar.MARCH, 5, 12, 7, 0).getTime()));
        assertEquals("March 05, 2026 12:07 AM", DateMain.getDateStr(DateMain.getDate(2026, Calendar.MARCH, 5, 0, 7, 0).getTime()));
    }

    @Test
    public void todayAndTomorrowCompareAsDifferentDaysAndAWeekApartMatchesNeither() {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.DECEMBER, 31, 9, 0, 0);
        long today = cal.getTimeInMillis();
        long laterToday = today + 12 * 3600 * 1000L;
        long tomorrow = today + 24 * 3600 * 1000L;
        long nextWeek = today + 7 * 24 * 3600 * 1000L;

        assertTrue(sameDay(DateMain.getTime(today), DateMain.getTime(laterToday)));
        assertFalse(sameDay(DateMain.getTime(today), DateMain.getTime(tomorrow)));
        assertEquals(2027, DateMain.getTime(tomorrow).getYear());
        assertEquals(Calendar.JANUARY, DateMain.getTime(tomorrow).getMonth());
        // the same weekday a week on is another day
        assertFalse(sameDay(DateMain.getTime(today), DateMain.getTime(nextWeek)));
    }
}
