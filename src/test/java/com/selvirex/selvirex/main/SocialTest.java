/*
 * Robolectric tests of profiles, the member list, a member's profile, chat and friendship, each
 * run against the test server. Members are made through the server's login call, and the test then
 * signs in or goes through HomeActivity's form. Screens open either from the drawer or directly
 * with Commons.userlistguide choosing the list. The open helper takes the intent a screen actually
 * started and launches its target, so screen chains follow the app's real navigation. Results are
 * checked on views and toasts, and on the server through getMember. A friendship needs a request
 * and then an acceptance, which befriend performs in that order.
 */
package com.selvirex.selvirex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.User;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5 and 7: my profile, members, a member's profile, chat; and the friend rules. */
public class SocialTest extends AppTest {

    @Test
    public void myProfileEditsNameAddressPhoneAndPictureAndTheDrawerFollows() throws Exception {
        HomeActivity home = home("ann@example.org");
        MyProfileActivity profile = fromDrawer(home, R.id.nav_profile, MyProfileActivity.class);
        assertFalse(shown(profile, R.id.paymentFrame)); // a new member: no membership prompt in the first month

        profile.findViewById(R.id.btn_edit).performClick();
        // An empty name fails validation with a toast, and no confirmation dialog appears, so
        // nothing is saved.
        type(profile, R.id.edt_name, "");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals(profile.getString(R.string.enter_full_name), lastToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Picking an address opens PickLocationActivity and hands over the address field through
        // Commons.addressView.
        profile.findViewById(R.id.btn_pick).performClick();
        assertEquals(PickLocationActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertSame(profile.findViewById(R.id.edt_address), Commons.addressView);
        type(profile, R.id.edt_name, "Ann Lee");
        type(profile, R.id.edt_phone, "555 0101");
        type(profile, R.id.edt_address, "1 Main St");
        profile.findViewById(R.id.edt_picture).performClick();
        pickAndCrop(profile, pictureFile(0xCC3333));
        // Saving asks for confirmation first. Only after the positive button does the screen save
        // and finish.
        profile.findViewById(R.id.btn_save).performClick();
        confirm();
        waitFor(profile::isFinishing);

        JSONObject me = member(Commons.thisUser.get_idx());
        assertEquals("Ann Lee|555 0101|1 Main St", me.getString("name") + "|" + me.getString("phone_number") + "|" + me.getString("address"));
        // The cropped picture replaces the placeholder photo on the server and in the signed-in
        // user. The drawer header shows the new name too.
        assertFalse(me.getString("photo_url").endsWith("placeholder.png"));
        assertEquals(me.getString("photo_url"), Commons.thisUser.get_photoUrl());
        View header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theMembershipPromptShowsAfterTheFirstMonthUnlessPaid() throws Exception {
        int me = signIn("ann@example.org").get_idx();
        Commons.thisUser.set_photoUrl(member(me).getString("photo_url")); // as the sign-in leaves it
        // Registered 40 days ago: 40 × 86,400,000 = 3,456,000,000 ms. That exceeds the int range,
        // so the L suffixes keep the product a long.
        Commons.thisUser.set_registered_time(String.valueOf(System.currentTimeMillis() - 40L * 86400000L));
        assertTrue(shown(start(MyProfileActivity.class, null), R.id.paymentFrame));
        // A yearly payment time hides the prompt even past the first month.
        Commons.thisUser.set_yearly_paid(String.valueOf(System.currentTimeMillis()));
        assertFalse(shown(start(MyProfileActivity.class, null), R.id.paymentFrame));
    }

    @Test
    public void membersListsEveryoneButMeSearchesAndSendsAndRemovesFriendRequests() throws Exception {
        int bob = login("bob@example.org");
        int cat = login("cat@example.org");
        HomeActivity home = home("ann@example.org");
        int me = Commons.thisUser.get_idx();
        // Only bob becomes a friend, which lets the list show one friend and one non-friend.
        befriend(bob, me);
        UserListActivity screen = fromDrawer(home, R.id.nav_members, UserListActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // The list leaves out the signed-in member, and bob comes before cat.
        waitFor(() -> names(list).equals(Arrays.asList("bob", "cat")));
        assertEquals("", user(list, 0).get_password());   // others' passwords are not kept

        screen.findViewById(R.id.searchButton).performClick();
        // The search "CA" still finds cat, so matching ignores case.
        type(screen, R.id.edt_search, "CA");
        assertEquals(Arrays.asList("cat"), names(list));
        row(list, 0).findViewById(R.id.addfriendButton).performClick();
        waitFor(() -> screen.getString(R.string.friend_request_sent).equals(lastToast()));
        // A sent request already counts as a follower of cat on the server.
        assertEquals(1, member(cat).getInt("followers"));

        type(screen, R.id.edt_search, "");
        // With the search cleared, row 0 is bob, the friend, so his remove button applies.
        row(list, 0).findViewById(R.id.removefriendButton).performClick();
        confirm();
        waitFor(() -> screen.getString(R.string.friend_removed).equals(lastToast()));
        // The list reloads after removal, so the test waits for two rows again with bob no longer
        // a friend.
        waitFor(() -> list.getAdapter().getCount() == 2 && !user(list, 0).is_isFriend());
        assertFalse(isFriend(bob, me));
        row(list, 0).performClick();
        // A row click opens the member's profile, and its animal list button is shown.
        assertTrue(shown(open(screen, UserProfileActivity.class), R.id.btn_animal_list));
    }

    @Test
    public void aMembersProfileRemovesTheFriendDialsShowsTheirAnimalsAndOpensTheChat() throws Exception {
        int bob = login("bob@example.org");
        // Gives bob a phone number so the dial intent can be checked.
        call("updateMember", "member_id", String.valueOf(bob), "phone_number", "555 0199");
        int me = signIn("ann@example.org").get_idx();
        befriend(bob, me);
        Commons.userlistguide = "followers"; // My profile -> Friends
        UserListActivity friends = start(UserListActivity.class, null);
        ListView list = friends.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        UserProfileActivity profile = open(friends, UserProfileActivity.class);
        // For a friend, the follow button reads remove_friend.
        assertEquals(profile.getString(R.string.remove_friend), ((TextView) profile.findViewById(R.id.btn_follow)).getText().toString());

        profile.findViewById(R.id.phoneBox).performClick();
        assertEquals("tel:555 0199", shadowOf(profile).getNextStartedActivity().getData().toString());
        profile.findViewById(R.id.btn_animal_list).performClick();
        assertEquals(AnimalListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals("useranimals", Commons.animallistguide);
        profile.findViewById(R.id.btn_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Removal asks for confirmation and then resets the button and the friend count, on screen
        // and on the server.
        profile.findViewById(R.id.btn_follow).performClick();
        confirm();
        waitFor(() -> profile.getString(R.string.add_friend).equals(((TextView) profile.findViewById(R.id.btn_follow)).getText().toString()));
        assertEquals(profile.getString(R.string.friends) + ": 0", ((TextView) profile.findViewById(R.id.friends)).getText().toString());
        assertEquals(0, member(me).getInt("friends"));
    }

    @Test
    public void chatShowsBothSidesRefusesAnEmptyMessageAndSendsWithANotification() throws Exception {
        int bob = login("bob@example.org");
        User me = signIn("ann@example.org");
        call("sendMessage", "member_id", String.valueOf(bob), "receiver_id", String.valueOf(me.get_idx()), "message", "hi Ann");
        // Commons.user is the chat partner the chat screen opens with, here bob.
        Commons.user = new User();
        Commons.user.set_idx(bob);
        Commons.user.set_name("bob");
        ChatActivity chat = start(ChatActivity.class, null);
        ListView list = chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(((String) list.getAdapter().getItem(0)).matches("bob \\(.*\\): hi Ann"));

        // A message of only spaces counts as empty and gets the type_message toast.
        type(chat, R.id.messageBox, "   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.type_message), lastToast());

        type(chat, R.id.messageBox, "hello Bob");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(((String) list.getAdapter().getItem(1)).matches("ann \\(.*\\): hello Bob"));
        // A sent message clears the box and is stored with the earlier one, giving two on the
        // server.
        assertEquals("", ((TextView) chat.findViewById(R.id.messageBox)).getText().toString());
        assertEquals(2, call("getMessages", "member_id", String.valueOf(bob), "receiver_id", String.valueOf(me.get_idx())).getJSONArray("data").length());
        // The \A delimiter makes the Scanner read the whole response as one token. The path names
        // bob, the receiver, and then me.
        String note = new Scanner(new URL(server.url() + "realtime/notification/user" + bob + "/" + me.get_idx()).openStream()).useDelimiter("\\A").next();
        assertTrue(note, note.contains("hello Bob"));
    }

    @Test
    public void aRequestIsNotAFriendshipUntilAcceptedAndRemovalEndsItForBoth() throws Exception {
        int bob = login("bob@example.org");
        int me = signIn("ann@example.org").get_idx();
        Commons.userlistguide = "allusers";
        UserListActivity screen = start(UserListActivity.class, null);
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Only a request is sent here, so neither side counts as a friend yet.
        row(list, 0).findViewById(R.id.addfriendButton).performClick();
        waitFor(() -> screen.getString(R.string.friend_request_sent).equals(lastToast()));
        assertFalse(isFriend(me, bob));
        assertFalse(isFriend(bob, me));

        // The member_id is the requester and me_id is the one accepting. After acceptance each
        // side sees the other as a friend.
        call("acceptFriendRequest", "member_id", String.valueOf(me), "me_id", String.valueOf(bob));
        assertTrue(isFriend(me, bob) && isFriend(bob, me));

        // Removal by either side ends the friendship for both.
        call("removeFriend", "member_id", String.valueOf(bob), "friend_id", String.valueOf(me));
        assertFalse(isFriend(me, bob) || isFriend(bob, me));
    }

    @Test
    public void contactsAreWhoIChattedWithLatestFirstAndFollowersAreMyFriendsOnly() throws Exception {
        int bob = login("bob@example.org");
        int cat = login("cat@example.org");
        int dan = login("dan@example.org");
        int me = signIn("ann@example.org").get_idx();
        call("sendMessage", "member_id", String.valueOf(bob), "receiver_id", String.valueOf(me), "message", "hi");
        call("sendMessage", "member_id", String.valueOf(me), "receiver_id", String.valueOf(cat), "message", "hey");
        // cat holds only a pending request, and dan is a full friend, so only dan counts among my
        // followers.
        call("requestFriend", "member_id", String.valueOf(me), "friend_id", String.valueOf(cat));
        befriend(dan, me);

        Commons.userlistguide = "chat";
        UserListActivity chat = start(UserListActivity.class, null);
        // Contacts fill list2, not list.
        ListView contacts = chat.findViewById(R.id.list2);
        waitFor(() -> contacts.getAdapter() != null);
        assertEquals(Arrays.asList("cat", "bob"), names(contacts));

        Commons.userlistguide = "followers";
        UserListActivity followers = start(UserListActivity.class, null);
        ListView list = followers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("dan"), names(list));
    }

    /**
     * Signs in through the home screen's form and waits until the sign-in frame hides, which marks
     * a finished login.
     */
    private HomeActivity home(String email) {
        HomeActivity home = start(HomeActivity.class, null);
        type(home, R.id.emailBox, email);
        type(home, R.id.passwordBox, "pw");
        home.findViewById(R.id.signInButton).performClick();
        waitFor(() -> !shown(home, R.id.signInFrame));
        return home;
    }

    private <T extends Activity> T fromDrawer(HomeActivity home, int item, Class<T> screen) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return open(home, screen);
    }

    private int login(String email) throws Exception {
        return call("login", "email", email, "password", "pw").getJSONObject("data").getInt("id");
    }

    /**
     * Looks the member up as themselves, giving their own counts and fields.
     */
    private JSONObject member(int id) throws Exception {
        return call("getMember", "member_id", String.valueOf(id), "me_id", String.valueOf(id)).getJSONObject("data");
    }

    /**
     * Friendship as the viewer sees the other member. The tests check both directions because a
     * request alone is one-sided.
     */
    private boolean isFriend(int viewer, int other) throws Exception {
        return call("getMember", "member_id", String.valueOf(other), "me_id", String.valueOf(viewer))
                .getJSONObject("data").getString("is_friend").equals("yes");
    }

    /**
     * The sender requests and the receiver accepts, the same argument roles as acceptFriendRequest
     * above.
     */
    private void befriend(int sender, int receiver) throws Exception {
        call("requestFriend", "member_id", String.valueOf(sender), "friend_id", String.valueOf(receiver));
        call("acceptFriendRequest", "member_id", String.valueOf(sender), "me_id", String.valueOf(receiver));
    }

    /**
     * Fails unless the last started intent targets the expected screen, then starts that screen
     * with the same intent so its extras are kept.
     */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view with no view to reuse, so its buttons carry the adapter's click
        // handlers.
        return list.getAdapter().getView(i, null, list);
    }

    private static User user(ListView list, int i) {
        return (User) list.getAdapter().getItem(i);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(user(list, i).get_name());
        return out;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String lastToast() {
        // Toasts show their text in a custom view, so the text is read from R.id.text. This
        // returns null when no toast has appeared.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
