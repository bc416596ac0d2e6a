/*
 * Checks the group screens against the test server. Groups are seeded with registerGroup and read
 * back with getGroups, and the grid, search, detail and add/edit form are driven by taps. The
 * first case covers what another member sees. The second builds a group through the form, passing
 * its refusals, then edits the group and keeps the uploaded logo.
 */
package com.selvirex.selvirex.main;

import static com.selvirex.selvirex.main.CommunityTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Group;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Groups: others' groups by category with search and detail; my groups: new and edit. */
public class GroupsTest extends AppTest {

    @Test
    public void othersGroupsOfTheTabShowSearchNarrowsThemAndATileOpensItsDetail() throws Exception {
        int bob = call("login", "email", "bob@example.org", "password", "pw").getJSONObject("data").getInt("id");
        group(bob, "Paws Center", "center");
        group(bob, "Happy Tails", "center");
        group(bob, "Vet One", "veterinary");
        group(signIn("ann@example.org").get_idx(), "Ann's Center", "center");

        GroupsActivity groups = start(GroupsActivity.class, null);
        GridView grid = groups.findViewById(R.id.list);
        // Two tiles are Bob's two centers on the opening tab. Ann's own center and Bob's
        // veterinary group stay out.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        groups.findViewById(R.id.searchButton).performClick();
        // Lowercase "paws" finds "Paws Center", so the search ignores case.
        type(groups, R.id.edt_search, "paws");
        assertEquals(1, grid.getAdapter().getCount());

        tapRow(grid, 0);
        GroupDetailActivity detail = next(groups, GroupDetailActivity.class);
        assertEquals("Paws Center", ((TextView) detail.findViewById(R.id.nameBox)).getText().toString());
        // "9-17" is the schedule each group seeded by group() gets.
        assertEquals("9-17", ((TextView) detail.findViewById(R.id.scheduleBox)).getText().toString());

        tapTab(groups, R.id.indicator_veterinary);
        waitFor(() -> grid.getAdapter().getCount() == 1 && "Vet One".equals(((Group) grid.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void aGroupWithoutANameIsRefusedThenMyNewGroupIsRegisteredAndEdited() throws Exception {
        signIn("cat@example.org");
        MyGroupsActivity mine = start(MyGroupsActivity.class, null);
        // The hospital tab chosen here carries into the new form's category box.
        tapTab(mine, R.id.indicator_hospital);
        tapText(mine, "Add group");
        NewGroupActivity form = next(mine, NewGroupActivity.class);
        // No current group in Commons means the form opened to add a group.
        assertNull(Commons.group);
        assertEquals("hospital", ((TextView) form.findViewById(R.id.categoryBox)).getText().toString());

        form.findViewById(R.id.picture).performClick();
        pickAndCrop(form, pictureFile(0x33AA33));
        type(form, R.id.emailBox, "vet@example.org");
        type(form, R.id.phoneBox, "555 0100");
        type(form, R.id.scheduleBox, "8-20");
        type(form, R.id.storyBox, "Since 1999");
        type(form, R.id.locationBox, "1 Main St");   // typed, not picked
        tapText(form, "Save");
        // The name is checked before the location, so this toast comes first even though the
        // location is also missing.
        assertEquals(form.getString(R.string.enter_association_name), lastToast());
        type(form, R.id.nameBox, "Animal Care");
        tapText(form, "Save");
        // With a name but a location only typed, the form refuses until a place is picked.
        assertEquals(form.getString(R.string.enter_location), lastToast());
        assertEquals(0, groups().length());

        tapText(form, "Pick");
        pickPlace(form, "1 Main St", 48.85, 2.35);
        // The picked address fills the location box.
        assertEquals("1 Main St", ((TextView) form.findViewById(R.id.locationBox)).getText().toString());
        tapText(form, "Save");
        waitFor(form::isFinishing);
        JSONObject stored = groups().getJSONObject(0);
        assertEquals("hospital", stored.getString("category"));
        // The stored latitude is the one given to the picker, not anything parsed from the typed
        // text.
        assertEquals(48.85, stored.getDouble("latitude"), 1e-9);
        String logo = stored.getString("logo_url");
        // The logo was uploaded to the test server, so its URL starts with the server's.
        assertTrue(logo.startsWith(server.url()));

        MyGroupsActivity again = start(MyGroupsActivity.class, null);
        GridView grid = again.findViewById(R.id.list);
        tapTab(again, R.id.indicator_hospital);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        tapRow(grid, 0);
        NewGroupActivity edit = next(again, NewGroupActivity.class);
        assertEquals("Animal Care", ((TextView) edit.findViewById(R.id.nameBox)).getText().toString());
        type(edit, R.id.nameBox, "Animal Care Plus");
        tapText(edit, "Save");
        waitFor(edit::isFinishing);
        assertEquals("Animal Care Plus", groups().getJSONObject(0).getString("name"));
        // Editing without a new picture keeps the logo URL stored at creation.
        assertEquals(logo, groups().getJSONObject(0).getString("logo_url"));
    }

    private void group(int member, String name, String category) throws Exception {
        call("registerGroup", "member_id", String.valueOf(member), "name", name, "category", category,
                "schedules", "9-17", "address", "2 High St", "latitude", "48.8", "longitude", "2.3");
    }

    private JSONArray groups() throws Exception {
        return call("getGroups", "member_id", "0").getJSONArray("data");
    }
}
