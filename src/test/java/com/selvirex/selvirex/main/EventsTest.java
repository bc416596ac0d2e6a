/*
 * Drives the events screens end to end against the test server that AppTest's call() reaches.
 * Events are seeded through registerEvent and read back through allEvents, while the screens are
 * started, tapped and checked through their lists. Times are built from today's local clock by
 * at(), so the date-tab cases hold on any weekday. Lists are compared as sorted title strings
 * through titles(), so adapter order does not matter. The nearby case sets the device's last known
 * network location before the screen is built, and keeps the controller so it can destroy the
 * screen at the end.
 */
package com.selvirex.selvirex.main;

import static com.selvirex.selvirex.main.CommunityTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Event;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Events: tabs, nearby radius, my events, add / edit, detail, map, calendar. */
public class EventsTest extends AppTest {
    @Test
    public void anEventWithoutATitleIsRefusedThenMyNewEventIsRegisteredAndEdited() throws Exception {
        signIn("ann@example.org");
        EventActivity events = start(EventActivity.class, null);
        events.findViewById(R.id.lyt_myevents).performClick();
        events.findViewById(R.id.addButton).performClick();
        AddEventActivity form = next(events, AddEventActivity.class);
        // No current event in Commons means the form opened to add an event, not to edit one.
        assertNull(Commons.event);

        form.findViewById(R.id.picture).performClick();
        pickAndCrop(form, pictureFile(0xCC3333));
        type(form, R.id.startBox, "2030-05-01 10:00");
        type(form, R.id.endBox, "2030-05-01 12:30");
        tapText(form, "Pick");
        pickPlace(form, "Dog park", 48.1, 2.1);
        tapText(form, "Save");
        // Everything but the title is filled, so the refusal toast is for the title alone. An
        // empty allEvents answer shows that nothing reached the server.
        assertEquals(form.getString(R.string.enter_event_title), lastToast());
        assertEquals(0, events().length());

        type(form, R.id.titleBox, "Puppy meetup");
        tapText(form, "Save");
        // events() is read only after the form finishes, which is when the test expects the save
        // to be on the server.
        waitFor(form::isFinishing);
        JSONObject stored = events().getJSONObject(0);
        // The stored start is epoch milliseconds of the typed text, read in the local time zone.
        // The same pattern and the default zone are used here, so the two values agree.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2030-05-01 10:00").getTime();
        assertEquals(String.valueOf(start), stored.getString("start_time"));
        assertEquals("Dog park", stored.getString("address"));
        String photo = stored.getString("event_photo");
        // The cropped picture replaced the default image, so the stored photo is not the
        // placeholder.
        assertFalse(photo.endsWith("placeholder.png"));

        EventActivity again = start(EventActivity.class, null);
        ListView list = again.findViewById(R.id.list);
        // Tabs are tapped only after the loading bar hides, so the count below is of fetched
        // events.
        waitFor(() -> !shown(again, R.id.loading_bar));
        // lyt_myevents switches to the member's own events, and lyt_all then lists all of them.
        // Here that is just the one Ann saved.
        again.findViewById(R.id.lyt_myevents).performClick();
        again.findViewById(R.id.lyt_all).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Tapping her own row opens the add form again, filled in for editing, with the end time
        // written back in the typed pattern.
        tapRow(list, 0);
        AddEventActivity edit = next(again, AddEventActivity.class);
        assertEquals("2030-05-01 12:30", ((TextView) edit.findViewById(R.id.endBox)).getText().toString());
        type(edit, R.id.titleBox, "Puppy meetup II");
        tapText(edit, "Save");
        waitFor(edit::isFinishing);
        assertEquals("Puppy meetup II", events().getJSONObject(0).getString("title"));
        // No new picture was picked during the edit, so the photo URL stays the one stored at
        // creation.
        assertEquals(photo, events().getJSONObject(0).getString("event_photo"));
    }

    @Test
    public void searchFindsAnothersEventWhoseRowOpensItsDetailAndTheMapHandsItsPlaceOn() throws Exception {
        // Both events start at noon today and end an hour later, as event() sets. Only the title
        // and place differ.
        long noon = at(0, 12, 0);
        event(bob(), "Dog walk", noon, 48.0, 2.0);
        event(bob(), "Cat show", noon, 48.5, 2.25);
        signIn("cat@example.org");
        EventActivity events = start(EventActivity.class, null);
        ListView list = events.findViewById(R.id.list);
        // The count of 2 is reached only once the fetch has filled the adapter. The signed-in
        // member owns neither event.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        events.findViewById(R.id.searchButton).performClick();
        // Lowercase "cat" matches "Cat show" but not "Dog walk", so the search ignores case.
        type(events, R.id.edt_search, "cat");
        assertEquals("[Cat show]", titles(list));
        TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.event_txt_date);
        // The row shows start and end through DateMain.getDateStr, joined by " - ". The end is
        // noon plus 3 600 000 ms, which is one hour.
        assertEquals(DateMain.getDateStr(noon) + " - " + DateMain.getDateStr(noon + 3600_000), date.getText().toString());

        tapRow(list, 0);
        EventDetailActivity detail = next(events, EventDetailActivity.class);
        assertEquals("Cat show", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The detail names the event's owner, Bob, not the signed-in member.
        assertEquals("bob", ((TextView) detail.findViewById(R.id.nameBox)).getText().toString());

        // Map is tapped on the list screen, not on the detail, and it opens the map screen.
        tapText(events, "Map");
        EventMapActivity map = next(events, EventMapActivity.class);
        ((ListView) map.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent geo = shadowOf(map).getNextStartedActivity();
        // The first map row gives Cat show's place: coordinates with six decimals, then the title
        // with its space encoded as %20.
        assertEquals("geo:48.500000,2.250000?q=48.500000,2.250000(Cat%20show)", geo.getDataString());
        tapText(events, "Calendar");
        String calendar = shadowOf(events).getNextStartedActivity().getDataString();
        // The calendar intent ends in epoch milliseconds, and the check only needs that value
        // within a minute of now.
        long shownAt = Long.parseLong(calendar.replace("content://com.android.calendar/time/", ""));
        assertTrue(Math.abs(System.currentTimeMillis() - shownAt) < 60_000);
    }

    /** Today, tomorrow and this week (Sunday 00:00 to Saturday 23:59) follow the clock; all shows every other's. */
    @Test
    public void theDateTabsShowTheEventsOfTheirDays() throws Exception {
        int bob = bob();
        // Days since the last Sunday, since DAY_OF_WEEK counts Sunday as 1. On a Wednesday (4) it
        // is 3, so week start is at(-3, 0, 30), week end at(3, 23, 30), last week at(-4, 23, 30)
        // and next week at(4, 0, 30).
        int sinceSunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Each title sits just inside or just outside a tab's edge. The 00:30 and 23:30 times test
        // the ends of a day, and the Sunday and Saturday events test the ends of the week.
        event(bob, "today early", at(0, 0, 30), 0, 0);
        event(bob, "today late", at(0, 23, 30), 0, 0);
        event(bob, "yesterday", at(-1, 23, 30), 0, 0);
        event(bob, "tomorrow", at(1, 12, 0), 0, 0);
        event(bob, "week start", at(-sinceSunday, 0, 30), 0, 0);
        event(bob, "week end", at(6 - sinceSunday, 23, 30), 0, 0);
        event(bob, "last week", at(-sinceSunday - 1, 23, 30), 0, 0);
        event(bob, "next week", at(7 - sinceSunday, 0, 30), 0, 0);
        // signIn answers with the member it signed in, so this event is Eve's own. It is kept out
        // of the today tab and out of the count under all.
        event(signIn("eve@example.org").get_idx(), "mine today", at(0, 12, 0), 0, 0);

        EventActivity events = start(EventActivity.class, null);
        ListView list = events.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTab(list, "today early, today late", "yesterday", "tomorrow", "mine today");
        events.findViewById(R.id.lyt_tomorrow).performClick();
        assertTab(list, "tomorrow", "today early", "yesterday");
        events.findViewById(R.id.lyt_thisweek).performClick();
        assertTab(list, "today early, today late, week end, week start", "last week", "next week");
        events.findViewById(R.id.lyt_all).performClick();
        // Eight is Bob's events only; Eve's own event is not counted under all.
        assertEquals(8, list.getAdapter().getCount());
        events.findViewById(R.id.lyt_myevents).performClick();
        assertEquals("[mine today]", titles(list));
    }

    /** Nearby: others' events within 1000 m of the device; the radius slider narrows and widens that. */
    @Test
    public void nearbyShowsTheEventsAroundTheDeviceWithinTheRadius() throws Exception {
        // Latitude offsets from 48.0 give the distances in the titles, at about 111 km per degree:
        // 0.00027° is about 30 m, 0.0054° about 600 m and 0.045° about 5 km.
        int bob = bob();
        long noon = at(0, 12, 0);
        event(bob, "30 m", noon, 48.00027, 2.0);
        event(bob, "80 m", noon, 48.00072, 2.0);
        event(bob, "600 m", noon, 48.0054, 2.0);
        event(bob, "5 km", noon, 48.045, 2.0);
        event(signIn("fay@example.org").get_idx(), "mine 200 m", noon, 48.0018, 2.0);
        placeDeviceAt(48.0, 2.0);

        // Built through a controller rather than start() so the same controller can pause, stop
        // and destroy the screen at the end.
        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class).setup();
        EventActivity events = screen.get();
        ListView list = events.findViewById(R.id.list);
        // Four rows are Bob's four events; Fay's own event is left out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        events.findViewById(R.id.lyt_nearby).performClick();
        // Within 1000 m the 5 km event drops out. Titles sort as strings, so "600 m" comes before
        // "80 m".
        assertEquals("[30 m, 600 m, 80 m]", titles(list));
        SeekBar radius = events.findViewById(R.id.seekBar);
        // Progress 10 admits 30 m but not 80 m, and progress 20 admits 80 m but not 600 m.
        radius.setProgress(10);
        assertEquals("[30 m]", titles(list));
        radius.setProgress(20);
        assertEquals("[30 m, 80 m]", titles(list));

        events.findViewById(R.id.lyt_nearbyevents).performClick();
        events.findViewById(R.id.lyt_today).performClick();
        // After lyt_nearbyevents the today tab again lists all three events within 1000 m, not
        // just the two the slider last admitted. The 5 km event stays out even though it is also
        // today.
        assertEquals("[30 m, 600 m, 80 m]", titles(list));
        events.findViewById(R.id.lyt_myevents).performClick();
        events.findViewById(R.id.lyt_nearby).performClick();
        // With lyt_myevents chosen, nearby lists Fay's own 200 m event.
        assertEquals("[mine 200 m]", titles(list));
        radius.setProgress(50);
        radius.setProgress(0);
        assertEquals("[mine 200 m]", titles(list));   // the slider keeps to my events

        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The screen listens for location updates while it is alive and has removed its listener
        // once destroyed.
        assertFalse(shadowOf(device).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(device).getLocationUpdateListeners().isEmpty());
    }

    private int bob() throws Exception {
        // The login answer's data.id is taken as Bob's member id.
        return call("login", "email", "bob@example.org", "password", "pw").getJSONObject("data").getInt("id");
    }

    /** Today plus days, at that local time. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so at(1, ...) on a month's last day gives
        // the next month's first day.
        c.add(Calendar.DATE, days);
        return DateMain.getDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0).getTime();
    }

    private void event(int member, String title, long start, double lat, double lng) throws Exception {
        // Every seeded event lasts exactly one hour, which the date row and the tab edges rely on.
        call("registerEvent", "member_id", "" + member, "title", title, "address", "here", "start_time", "" + start,
                "end_time", "" + (start + 3600_000), "latitude", "" + lat, "longitude", "" + lng);
    }

    private JSONArray events() throws Exception {
        return call("allEvents").getJSONArray("data");
    }

    private static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so the screen may read the location. The fix is the network
        // provider's last known one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The titles the list shows, sorted. */
    private static String titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Event) list.getAdapter().getItem(i)).getTitle());
        // Sorting makes the result independent of adapter order. Strings sort character by
        // character.
        Collections.sort(out);
        return out.toString();
    }

    /** The tab shows these (comma-separated) and none of the others. */
    private static void assertTab(ListView list, String in, String... out) {
        // Each check is a substring test on the joined list, so titles must not contain one
        // another.
        for (String t : in.split(", ")) assertTrue(t + " missing from " + titles(list), titles(list).contains(t));
        for (String t : out) assertFalse(t + " wrongly in " + titles(list), titles(list).contains(t));
    }
}
