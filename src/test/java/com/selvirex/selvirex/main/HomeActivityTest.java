/*
 * Checks the sign-in and home screen of HomeActivity against the test server. signInAs() starts
 * the screen and taps sign in without waiting, so each case then waits for the sign-in frame to
 * hide or for a toast. Data the screen must show is prepared through call() and the server's
 * follow, like and save helpers. Each home tab is read from the list that appears inside the
 * fragment frame, found by waitForList().
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.widget.GridView;
import android.widget.ListView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Feed;
import com.selvirex.selvirex.models.User;
import com.selvirex.selvirex.preference.Preference;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

    private HomeActivity signInAs(String email, String password) {
        HomeActivity home = start(HomeActivity.class, null);
        type(home, R.id.emailBox, email);
        type(home, R.id.passwordBox, password);
        home.findViewById(R.id.signInButton).performClick();
        return home;
    }

    @Test
    public void aNewEmailSignsInAndLandsOnHomeWithTheDrawerLeadingToTheMarket() {
        HomeActivity home = signInAs("ann@example.org", "secret");
        // The sign-in frame hiding marks that the server's answer has been handled.
        waitFor(() -> !shown(home, R.id.signInFrame));

        assertEquals("ann@example.org", Commons.thisUser.get_email());
        assertTrue(Commons.thisUser.get_idx() > 0);
        // The typed password is kept in preferences after sign-in.
        assertEquals("secret", Preference.getInstance().getValue(home, "password", ""));
        assertTrue(shown(home, R.id.homeFrame));

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Drawer items are triggered through the menu, and each one starts its screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_market, 0);
        assertEquals(MarketPlaceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_animals, 0);
        assertEquals(AnimalListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("allanimals", Commons.animallistguide);   // the list shows nothing for another guide
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedAndTheFormStays() throws Exception {
        // Bob is logged in with "right" first, so the later attempt with "wrong" is answered with
        // the wrong-password toast.
        call("login", "email", "bob@example.org", "password", "right");

        HomeActivity home = signInAs("bob@example.org", "");
        // An empty password is refused with a toast.
        assertEquals(home.getString(R.string.enter_email_password), lastToast());

        type(home, R.id.passwordBox, "wrong");
        home.findViewById(R.id.signInButton).performClick();
        waitFor(() -> home.getString(R.string.wrong_password).equals(lastToast()));
        assertTrue(shown(home, R.id.signInFrame));
        // No member is set after a refused sign-in.
        assertEquals(0, Commons.thisUser.get_idx());
    }

    @Test
    public void aPostedFeedShowsInTheHomeGrid() throws Exception {
        HomeActivity home = signInAs("cat@example.org", "pw");
        waitFor(() -> !shown(home, R.id.signInFrame));
        GridView grid = home.findViewById(R.id.grid);

        home.findViewById(R.id.pickButton).performClick();
        pickAndCrop(home, pictureFile(0x3366CC));
        // Picking a picture shows the post section.
        assertTrue(shown(home, R.id.postSection));
        type(home, R.id.noteBox, "my cat");
        home.findViewById(R.id.postButton).performClick();

        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        Feed feed = (Feed) grid.getAdapter().getItem(0);
        assertEquals(Commons.thisUser.get_idx(), feed.getUserId());
        // The feed picture URL points at the test server.
        assertTrue(feed.getPictureUrl().startsWith(server.url()));
        assertFalse(shown(home, R.id.postSection));
    }

    @Test
    public void eachTabShowsWhatTheServerHoldsForTheMember() throws Exception {
        JSONObject other = call("login", "email", "dan@example.org", "password", "pw").getJSONObject("data");
        int otherId = other.getInt("id");
        call("postFeed", "member_id", String.valueOf(otherId), "note", "dog");
        // Dan's first feed is the one just posted.
        int feedId = call("getUserFeeds", "member_id", String.valueOf(otherId))
                .getJSONArray("data").getJSONObject(0).getInt("id");

        HomeActivity home = signInAs("eve@example.org", "pw");
        waitFor(() -> !shown(home, R.id.signInFrame));
        int me = Commons.thisUser.get_idx();
        // Follow, like and save are set straight on the server after Eve signs in, so each tab's
        // fetch must find them.
        server.follow(me, otherId);
        server.likeFeed(me, feedId);
        server.saveFeed(me, feedId);

        home.findViewById(R.id.tab_following).performClick();
        ListView following = waitForList(home);
        assertEquals("dan", ((User) following.getAdapter().getItem(0)).get_name());
        assertEquals("", ((User) following.getAdapter().getItem(0)).get_password());   // not kept for others

        home.findViewById(R.id.tab_likes).performClick();
        ListView likes = waitForList(home);
        assertEquals(feedId, ((Feed) likes.getAdapter().getItem(0)).getIdx());

        home.findViewById(R.id.tab_saves).performClick();
        ListView saves = waitForList(home);
        assertEquals(feedId, ((Feed) saves.getAdapter().getItem(0)).getIdx());
        // The saves tab is marked selected.
        assertTrue(home.findViewById(R.id.tab_saves).isSelected());
    }

    private ListView waitForList(HomeActivity home) {
        // Idling the main looper first lets the tab's fragment be placed before the list is
        // searched for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> {
            // The list is looked up again inside fragmentFrame on each poll, since the tab's view
            // may not exist yet.
            ListView list = home.findViewById(R.id.fragmentFrame).findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        return home.findViewById(R.id.fragmentFrame).findViewById(R.id.list);
    }

    private static String lastToast() {
        // Null when no toast has been shown, so a wait that compares a string with it just gets
        // false and keeps polling.
        return ShadowToast.getLatestToast() == null ? null
                : ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
