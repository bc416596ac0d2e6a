/*
 * Runs the forum screens against the test server: articles and comments are seeded or read through
 * call() and checked against what the lists show. open() signs the member in, stores the photo URL
 * from a second login, and sets the shared Commons.articlelistguide before starting the screen.
 * That field chooses between the forum and the member's own posts. The read helpers go through
 * data(), which turns checked failures into runtime ones so they can sit inside waitFor
 * conditions. article() answers an empty object when no article has that id.
 */
package com.selvirex.selvirex.main;

import static com.selvirex.selvirex.main.CommunityTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Article;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Forum: articles by category, search, views; my posts; edit / delete my article; comments. */
public class ForumTest extends AppTest {

    @Test
    public void searchNarrowsTheListAndOpeningAnArticleCountsAView() throws Exception {
        post(member("bob@example.org"), "Cheers", "Happy birthday Rex");
        int walk = post(member("bob@example.org"), "Cheers", "Sunday walk");
        ForumActivity forum = open(ForumActivity.class, "ann@example.org");
        ListView list = forum.findViewById(R.id.list);
        // Both of Bob's articles are in Cheers, and the screen as opened lists both. Ann owns
        // neither.
        waitFor(() -> texts(list).size() == 2);
        forum.findViewById(R.id.searchButton).performClick();
        // Uppercase "WALK" still matches "Sunday walk", so the search ignores case.
        type(forum, R.id.edt_search, "WALK");
        assertEquals("[Sunday walk]", texts(list).toString());

        tapRow(list, 0);
        next(forum, CommentActivity.class);
        // Opening the article raises its view count on the server to 1. Until then optInt answers
        // 0 and the wait keeps polling.
        waitFor(() -> article(walk).optInt("views_count") == 1);
    }

    @Test
    public void anEmptyArticleIsRefusedAndAPostShowsUnderItsCategoryInMyPosts() throws Exception {
        MyForumActivity mine = open(MyForumActivity.class, "cat@example.org");
        ListView list = mine.findViewById(R.id.list);
        tapText(mine, "Write a new post");
        mine.findViewById(R.id.categoryBox).performClick();
        // confirm(1) picks the second category in the dialog, which is Food, as the stored article
        // shows.
        confirm(1);
        // Whitespace alone counts as empty: the toast appears and nothing is posted.
        type(mine, R.id.articleBox, "   ");
        tapText(mine, "Post");
        assertEquals(mine.getString(R.string.please_type_article), lastToast());
        assertEquals(0, articles().length());

        type(mine, R.id.articleBox, "Best kibble?");
        tapText(mine, "Post");
        waitFor(() -> texts(list).toString().equals("[Best kibble?]"));
        assertEquals("Food", articles().getJSONObject(0).getString("category"));
        // After a post the new-article frame closes.
        assertFalse(shown(mine, R.id.newArticleFrame));
    }

    @Test
    public void myArticleIsEditedThenDeleted() throws Exception {
        MyForumActivity mine = open(MyForumActivity.class, "dan@example.org");
        // Posted through the server after the screen opened; tapping the Food tab then fetches it.
        int id = post(Commons.thisUser.get_idx(), "Food", "Raw or cooked?");
        tapTab(mine, R.id.indicator_food);
        ListView list = mine.findViewById(R.id.list);
        waitFor(() -> texts(list).size() == 1);
        tapRow(list, 0);
        EditMyArticleActivity edit = next(mine, EditMyArticleActivity.class);
        type(edit, R.id.articleBox, "Cooked, always");
        edit.findViewById(R.id.btn_submit).performClick();
        confirm();
        waitFor(edit::isFinishing);
        assertEquals("Cooked, always", article(id).getString("article"));

        EditMyArticleActivity again = start(EditMyArticleActivity.class, null);
        tapText(again, "Delete post");
        confirm();
        waitFor(again::isFinishing);
        assertEquals(0, articles().length());
    }

    @Test
    public void myCommentIsAddedEditedAndDeleted() throws Exception {
        int id = post(member("eve@example.org"), "Vaccination", "Rabies shot age?");
        ForumActivity forum = open(ForumActivity.class, "fay@example.org");
        tapTab(forum, R.id.indicator_vaccination);
        ListView list = forum.findViewById(R.id.list);
        waitFor(() -> texts(list).size() == 1);
        tapRow(list, 0);
        CommentActivity comments = next(forum, CommentActivity.class);
        LinearLayout rows = comments.findViewById(R.id.lyt_comments);
        TextView button = comments.findViewById(R.id.btn_submit);
        type(comments, R.id.commentBox, "Three months");
        button.performClick();
        // The delete button shows once the posted comment is there and is Fay's own.
        waitFor(() -> rows.getChildCount() == 1 && shown(comments, R.id.deleteButton));

        // Pressing the button again with the comment in place starts editing that comment; the
        // next press sends the change.
        button.performClick();
        type(comments, R.id.commentBox, "Twelve weeks");
        button.performClick();
        waitFor(() -> comments(id).toString().contains("Twelve weeks"));
        // Still one comment, so the edit replaced the text instead of adding a second.
        assertEquals(1, comments(id).length());

        comments.findViewById(R.id.deleteButton).performClick();
        confirm();
        // Deleting removes both the row and the server comment.
        waitFor(() -> rows.getChildCount() == 0 && comments(id).length() == 0);
    }

    /** Each tab shows the others' articles of that category only; My posts shows only mine. */
    @Test
    public void eachCategoryShowsItsOwnArticles() throws Exception {
        String[] keys = {"Cheers", "Food", "Vaccination", "Activity"};
        // tabs[i] is the indicator for keys[i], so the two arrays must stay in the same order.
        int[] tabs = {R.id.indicator_cheers, R.id.indicator_food, R.id.indicator_vaccination, R.id.indicator_activity};
        for (String key : keys) post(member("gus@example.org"), key, "gus " + key);
        ForumActivity forum = open(ForumActivity.class, "hal@example.org");
        // Hal's own Food article is posted after the screen opens, yet the Food tab still shows
        // only Gus's article.
        post(Commons.thisUser.get_idx(), "Food", "mine");
        ListView list = forum.findViewById(R.id.list);
        for (int i = 0; i < keys.length; i++) {
            tapTab(forum, tabs[i]);
            // expected is a fresh local on each pass so the lambda can capture it.
            String expected = "[gus " + keys[i] + "]";
            waitFor(() -> texts(list).toString().equals(expected));
        }

        MyForumActivity mine = open(MyForumActivity.class, "hal@example.org");
        ListView myList = mine.findViewById(R.id.list);
        tapTab(mine, R.id.indicator_food);
        waitFor(() -> texts(myList).toString().equals("[mine]"));
        tapTab(mine, R.id.indicator_cheers);
        // An empty tab shows the no_result view.
        waitFor(() -> texts(myList).isEmpty() && shown(mine, R.id.no_result));
    }

    /** Signs in (with the photo the server answers, as the start screen does) and opens the screen. */
    private <T extends android.app.Activity> T open(Class<T> screen, String email) throws Exception {
        signIn(email);
        // A second login fetches the photo_url for the signed-in member.
        Commons.thisUser.set_photoUrl(call("login", "email", email, "password", "pw").getJSONObject("data").getString("photo_url"));
        // Set before start() so the screen is created with it: "myarticles" for the member's own
        // posts screen, empty for the forum.
        Commons.articlelistguide = screen == MyForumActivity.class ? "myarticles" : "";
        return start(screen, null);
    }

    private int member(String email) throws Exception {
        return call("login", "email", email, "password", "pw").getJSONObject("data").getInt("id");
    }

    private int post(int member, String category, String text) throws Exception {
        return call("postArticle", "member_id", "" + member, "category", category, "article", text).getInt("article_id");
    }

    private JSONArray articles() {
        return data("getArticles");
    }

    private JSONObject article(int id) {
        // Each articles() call asks the server again. An absent id gives an empty object, so opt
        // reads return their defaults.
        for (int i = 0; i < articles().length(); i++) if (articles().optJSONObject(i).optInt("id") == id) return articles().optJSONObject(i);
        return new JSONObject();
    }

    private JSONArray comments(int article) {
        return data("getComments", "article_id", "" + article);
    }

    private JSONArray data(String endpoint, String... keyValues) {
        try {
            return call(endpoint, keyValues).getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter, before the first fetch, gives an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((Article) list.getAdapter().getItem(i)).getArticle());
        }
        return out;
    }
}
