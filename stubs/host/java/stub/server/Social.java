// Stand-in for the app's backend server, which cannot be had here; this file answers the
// endpoints about people and what they share: sign-in and members, friends and followers, chat,
// feeds, the forum with its comments, groups and events.
package stub.server;

import stub.server.StubServer.Req;
import stub.server.Store.Row;
import stub.server.Store.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes the social endpoints by name: the constructor puts one handler per name into the shared
 * endpoint map. Most handlers first check that the members and items named in the request exist.
 * They then read or change this class's own tables and feed like and save relations, or the
 * members, messages and friend, request and follow relations held in the Store. Each handler
 * answers with Store.ok, whose result_code is 0, or with Store.fail and a nonzero code. Friend
 * requests, chat messages and new feeds also add realtime notices through Store.push.
 */
final class Social {
    private static final String[] GROUP_KEYS = {"name", "address", "latitude", "longitude", "schedules",
            "category", "story", "email", "phone_number", "website_url", "birth_date"};
    private static final String[] EVENT_KEYS = {"title", "description", "address", "latitude", "longitude",
            "start_time", "end_time", "allday", "timezone", "calendar_id", "calevent_id", "calowner",
            "reminder_count", "reminder_unit"};

    private final Store db;
    final Store.Rel feedLikes = new Store.Rel();
    final Store.Rel feedSaves = new Store.Rel();
    private final Table feeds = new Table();
    private final Table articles = new Table();
    private final Table comments = new Table();
    private final Table groups = new Table();
    private final Table events = new Table();

    Social(Store db, Map<String, StubServer.Endpoint> api) {
        this.db = db;
        api.put("login", this::login);
        api.put("getMember", r -> member(r.i("member_id"), r.i("me_id")));
        api.put("updateMember", this::updateMember);
        api.put("uploadMemberPicture", this::uploadMemberPicture);
        api.put("getAllMembers", this::getAllMembers);
        api.put("getContacts", this::getContacts);
        api.put("getFollowedMembers", this::getFollowedMembers);
        api.put("requestFriend", this::requestFriend);
        api.put("acceptFriendRequest", this::acceptFriendRequest);
        api.put("removeFriend", this::removeFriend);
        api.put("sendMessage", this::sendMessage);
        api.put("getMessages", this::getMessages);
        api.put("postFeed", this::postFeed);
        api.put("getFeeds", r -> feedList(feeds.newestFirst(), r.i("member_id")));
        api.put("getUserFeeds", r -> feedList(feeds.where("member_id", r.i("member_id")),
                r.has("me_id") ? r.i("me_id") : r.i("member_id")));
        api.put("getLikedFeeds", r -> feedList(rows(feeds, feedLikes.of(r.i("member_id"), 0)), r.i("member_id")));
        api.put("getSavedFeeds", r -> feedList(rows(feeds, feedSaves.of(r.i("member_id"), 0)), r.i("member_id")));
        api.put("getArticles", this::getArticles);
        api.put("postArticle", this::postArticle);
        api.put("updateArticle", this::updateArticle);
        api.put("deleteArticle", this::deleteArticle);
        api.put("viewArticle", this::viewArticle);
        api.put("getComments", this::getComments);
        api.put("addComment", this::addComment);
        api.put("deleteComment", this::deleteComment);
        api.put("getGroups", this::getGroups);
        api.put("registerGroup", r -> saveGroup(r, null));
        api.put("updateGroup", r -> saveGroup(r, groups.get(r.i("group_id"))));
        api.put("allEvents", this::allEvents);
        api.put("registerEvent", r -> saveEvent(r, null));
        api.put("updateEvent", r -> saveEvent(r, events.get(r.i("event_id"))));
    }

    /** The rows of a table with the given ids, in that order, skipping deleted ones. */
    static List<Row> rows(Table table, List<Integer> ids) {
        List<Row> out = new ArrayList<>();
        for (int id : ids) {
            if (table.get(id) != null) out.add(table.get(id));
        }
        return out;
    }

    // ---- sign-in and members ----

    private Map<String, Object> login(Req r) {
        String email = r.p("email");
        String password = r.p("password");
        if (email.isEmpty() || password.isEmpty()) return Store.fail(1);
        Row m = db.memberByEmail(email);
        if (m == null) {
            m = new Row();
            m.put("name", r.p("name").isEmpty() ? email.replaceAll("@.*", "") : r.p("name"));
            m.put("email", email);
            m.put("password", password);
            m.put("registered_time", Store.now());
            db.members.add(m);
        } else if (!m.s("password").equals(password)) {
            return Store.fail(1);
        }
        return Store.ok("data", db.user(m, m.id()));
    }

    private Map<String, Object> member(int id, int viewer) {
        Row m = db.member(id);
        return m == null ? Store.fail(1) : Store.ok("data", db.user(m, viewer));
    }

    private Map<String, Object> updateMember(Req r) {
        Row m = db.member(r.i("member_id"));
        if (m == null) return Store.fail(1);
        m.take(r, true, "name", "address", "phone_number", "birthday", "what_on_mind");
        if (!r.p("password").isEmpty()) m.put("password", r.p("password"));
        return Store.ok("member_id", m.s("id"), "data", db.user(m, m.id()));
    }

    private Map<String, Object> uploadMemberPicture(Req r) {
        Row m = db.member(r.i("member_id"));
        if (m == null || r.file("file").isEmpty()) return Store.fail(1);
        m.put("photo_url", r.file("file"));
        return Store.ok("data", db.user(m, m.id()));
    }

    private Map<String, Object> getAllMembers(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row m : db.members.all()) data.add(db.user(m, r.i("member_id")));
        return Store.ok("data", data);
    }

    /** Members I exchanged messages with, latest conversation first. */
    private Map<String, Object> getContacts(Req r) {
        int me = r.i("me_id");
        Map<Integer, String> last = new LinkedHashMap<>();
        for (Row msg : db.messages.newestFirst()) {
            int other = msg.i("sender_id") == me ? msg.i("receiver_id") : msg.i("receiver_id") == me ? msg.i("sender_id") : -1;
            if (other >= 0 && !last.containsKey(other)) last.put(other, msg.s("time"));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<Integer, String> e : last.entrySet()) {
            Row m = db.member(e.getKey());
            if (m == null) continue;
            Map<String, Object> u = db.user(m, me);
            u.put("contacted_time", e.getValue());
            data.add(u);
        }
        return Store.ok("data", data);
    }

    private Map<String, Object> getFollowedMembers(Req r) {
        int me = r.i("member_id");
        List<Object> data = new ArrayList<>();
        for (Row m : rows(db.members, db.follows.of(me, 0))) {
            Map<String, Object> u = db.user(m, me);
            u.put("followed_time", db.follows.time(me, m.id()));
            data.add(u);
        }
        return Store.ok("data", data);
    }

    // ---- friends: a request makes the sender follow; accepting makes friends who follow each other ----

    private Map<String, Object> requestFriend(Req r) {
        Row me = db.member(r.i("member_id"));
        Row friend = db.member(r.i("friend_id"));
        if (me == null || friend == null || me == friend) return Store.fail(1);
        db.follows.put(me.id(), friend.id());
        if (!db.friends.has(me.id(), friend.id()) && !db.requests.has(me.id(), friend.id())) {
            db.requests.put(me.id(), friend.id());
            db.push("requestfriend/" + friend.id(), db.fromNote(me, me.s("name") + " sent you a friend request"));
        }
        return Store.ok();
    }

    private Map<String, Object> acceptFriendRequest(Req r) {
        Row sender = db.member(r.i("member_id"));
        Row me = db.member(r.i("me_id"));
        if (sender == null || me == null) return Store.fail(1);
        if (!db.requests.has(sender.id(), me.id()) && !db.friends.has(me.id(), sender.id())) return Store.fail(2);
        db.requests.remove(sender.id(), me.id());
        db.requests.remove(me.id(), sender.id());
        db.friends.put(sender.id(), me.id());
        db.friends.put(me.id(), sender.id());
        db.follows.put(me.id(), sender.id());
        return Store.ok();
    }

    private Map<String, Object> removeFriend(Req r) {
        int me = r.i("member_id");
        int friend = r.i("friend_id");
        if (db.member(me) == null || db.member(friend) == null) return Store.fail(1);
        db.friends.remove(me, friend);
        db.friends.remove(friend, me);
        db.requests.remove(me, friend);
        db.requests.remove(friend, me);
        db.follows.remove(me, friend);
        return Store.ok();
    }

    // ---- chat ----

    private Map<String, Object> sendMessage(Req r) {
        Row sender = db.member(r.i("member_id"));
        Row receiver = db.member(r.i("receiver_id"));
        if (sender == null || receiver == null || r.p("message").isEmpty()) return Store.fail(1);
        Row msg = new Row();
        msg.put("sender_id", sender.s("id"));
        msg.put("receiver_id", receiver.s("id"));
        msg.put("message", r.p("message"));
        msg.put("time", Store.now());
        db.messages.add(msg);
        Map<String, String> n = new LinkedHashMap<>();
        n.put("message", msg.s("message"));
        n.put("time", msg.s("time"));
        n.put("sender_id", sender.s("id"));
        n.put("sender_name", sender.s("name"));
        n.put("sender_photo", db.pic(sender.s("photo_url")));
        db.push("notification/user" + receiver.id() + "/" + sender.id(), n);
        return Store.ok("message_id", msg.id());
    }

    /** The messages between two members, oldest first. */
    private Map<String, Object> getMessages(Req r) {
        int a = r.i("member_id");
        int b = r.i("receiver_id");
        List<Object> data = new ArrayList<>();
        for (Row msg : db.messages.all()) {
            int s = msg.i("sender_id");
            int t = msg.i("receiver_id");
            if ((s == a && t == b) || (s == b && t == a)) {
                data.add(Json.obj("id", msg.id(), "sender_id", s, "receiver_id", t,
                        "message", msg.s("message"), "time", msg.s("time")));
            }
        }
        return Store.ok("data", data);
    }

    // ---- feeds ----

    private Map<String, Object> postFeed(Req r) {
        Row m = db.member(r.i("member_id"));
        List<String> pictures = r.files("pictures");
        if (m == null || (pictures.isEmpty() && r.file("video").isEmpty() && r.p("note").isEmpty())) {
            return Store.fail(1);
        }
        Row f = new Row();
        f.put("member_id", m.s("id"));
        f.put("note", r.p("note"));
        f.put("video_url", r.file("video"));
        f.put("thumb_url", r.file("thumb"));
        f.put("posted_time", Store.now());
        feeds.add(f);
        db.pictures("feed", f.id()).addAll(pictures);
        db.notifyFollowers(m, "feed", f.id(), "a new feed");
        return Store.ok("feed_id", f.id());
    }

    private Map<String, Object> feedList(List<Row> list, int viewer) {
        List<Object> data = new ArrayList<>();
        for (Row f : list) {
            int id = f.id();
            Map<String, Object> out = Json.obj("id", id, "member_id", f.i("member_id"));
            db.author(out, f);
            List<String> pictures = db.pictures("feed", id);
            // the adapters show picture_url when set, else thumb_url: a video-only feed leaves it ""
            out.put("picture_url", !pictures.isEmpty() ? pictures.get(0) : f.s("thumb_url").isEmpty() ? db.placeholder() : "");
            out.put("pictures", new ArrayList<>(pictures));
            out.put("video_url", f.s("video_url"));
            out.put("thumb_url", f.s("thumb_url"));
            out.put("note", f.s("note"));
            out.put("posted_time", f.s("posted_time"));
            out.put("likes", feedLikes.of(id, 1).size());
            out.put("comments", 0);
            out.put("liked_time", feedLikes.time(viewer, id));
            out.put("saved_time", feedSaves.time(viewer, id));
            data.add(out);
        }
        return Store.ok("data", data);
    }

    // ---- forum ----

    private Map<String, Object> getArticles(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row a : articles.newestFirst()) {
            Map<String, Object> out = Json.obj("id", a.id(), "member_id", a.i("member_id"));
            db.author(out, a);
            out.put("category", a.s("category"));
            out.put("article", a.s("article"));
            out.put("date_time", a.s("date_time"));
            out.put("views_count", a.i("views_count"));
            out.put("comments_count", comments.where("article_id", a.id()).size());
            data.add(out);
        }
        return Store.ok("data", data);
    }

    private Map<String, Object> postArticle(Req r) {
        if (db.member(r.i("member_id")) == null || r.p("article").isEmpty()) return Store.fail(1);
        Row a = new Row().take(r, false, "article", "category");
        a.put("member_id", String.valueOf(r.i("member_id")));
        a.put("date_time", Store.now());
        a.put("views_count", "0");
        return Store.ok("article_id", articles.add(a).id());
    }

    private Map<String, Object> updateArticle(Req r) {
        Row a = articles.get(r.i("article_id"));
        if (a == null || r.p("article").isEmpty()) return Store.fail(1);
        a.take(r, true, "article", "category");
        return Store.ok();
    }

    private Map<String, Object> deleteArticle(Req r) {
        Row a = articles.get(r.i("article_id"));
        if (a == null) return Store.fail(1);
        articles.remove(a.id());
        for (Row c : comments.where("article_id", a.id())) comments.remove(c.id());
        return Store.ok();
    }

    private Map<String, Object> viewArticle(Req r) {
        Row a = articles.get(r.i("article_id"));
        if (a == null) return Store.fail(1);
        a.put("views_count", String.valueOf(a.i("views_count") + 1));
        return Store.ok("views_count", a.i("views_count"));
    }

    private Map<String, Object> getComments(Req r) {
        if (articles.get(r.i("article_id")) == null) return Store.fail(1);
        List<Object> data = new ArrayList<>();
        for (Row c : comments.where("article_id", r.i("article_id"))) {
            Map<String, Object> out = Json.obj("id", c.id(), "member_id", c.i("member_id"));
            db.author(out, c);
            out.put("comment", c.s("comment"));
            out.put("date_time", c.s("date_time"));
            data.add(out);
        }
        return Store.ok("data", data);
    }

    /** One comment per member and article: a second call edits it. */
    private Map<String, Object> addComment(Req r) {
        int article = r.i("article_id");
        if (articles.get(article) == null || db.member(r.i("member_id")) == null || r.p("comment").isEmpty()) {
            return Store.fail(1);
        }
        Row c = myComment(article, r.i("member_id"));
        if (c == null) {
            c = comments.add(new Row());
            c.put("article_id", String.valueOf(article));
            c.put("member_id", String.valueOf(r.i("member_id")));
        }
        c.put("comment", r.p("comment"));
        c.put("date_time", Store.now());
        return Store.ok("comment_id", c.id());
    }

    private Map<String, Object> deleteComment(Req r) {
        Row c = myComment(r.i("article_id"), r.i("member_id"));
        if (c == null) return Store.fail(1);
        comments.remove(c.id());
        return Store.ok();
    }

    private Row myComment(int article, int member) {
        for (Row c : comments.where("article_id", article)) {
            if (c.i("member_id") == member) return c;
        }
        return null;
    }

    // ---- groups ----

    private Map<String, Object> getGroups(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row g : groups.newestFirst()) {
            Map<String, Object> out = Json.obj("id", g.id(), "member_id", g.i("member_id"), "name", g.s("name"),
                    "logo_url", db.pic(g.s("logo_url")), "category", g.s("category"), "address", g.s("address"),
                    "latitude", Store.dbl(g.s("latitude")), "longitude", Store.dbl(g.s("longitude")),
                    "registered_time", g.s("registered_time"), "schedules", g.s("schedules"), "story", g.s("story"),
                    "contacts", 0, "email", g.s("email"), "phone_number", g.s("phone_number"),
                    "website_url", g.s("website_url"), "birth_date", g.s("birth_date"), "isLike", "no");
            data.add(out);
        }
        return Store.ok("data", data);
    }

    /** registerGroup (group == null) or updateGroup of the member's own group; the logo is optional. */
    private Map<String, Object> saveGroup(Req r, Row group) {
        int member = r.i("member_id");
        if (db.member(member) == null) return Store.fail(1);
        if (group == null) {
            if (r.has("group_id") || r.p("name").isEmpty()) return Store.fail(1);
            group = new Row().take(r, false, GROUP_KEYS);
            group.put("member_id", String.valueOf(member));
            group.put("registered_time", Store.now());
            groups.add(group);
        } else if (group.i("member_id") != member) {
            return Store.fail(1);
        } else {
            group.take(r, true, GROUP_KEYS);
        }
        if (!r.file("logo").isEmpty()) group.put("logo_url", r.file("logo"));
        return Store.ok("group_id", group.id());
    }

    // ---- events ----

    private Map<String, Object> allEvents(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row e : events.newestFirst()) {
            Map<String, Object> out = Json.obj("id", e.id(), "member_id", e.s("member_id"));
            db.author(out, e);
            out.put("calendar_id", Store.integer(e.s("calendar_id")));
            out.put("address", e.s("address"));
            out.put("calevent_id", Store.integer(e.s("calevent_id")));
            out.put("calowner", e.s("calowner"));
            out.put("title", e.s("title"));
            out.put("event_photo", db.pic(e.s("event_photo")));
            out.put("posted_time", e.s("posted_time"));
            out.put("allday", e.s("allday").matches("(?i)yes|true|1") ? "yes" : "no");
            out.put("start_time", e.s("start_time"));
            out.put("end_time", e.s("end_time"));
            out.put("timezone", e.s("timezone"));
            out.put("latitude", Store.dbl(e.s("latitude")));
            out.put("longitude", Store.dbl(e.s("longitude")));
            out.put("reminder_count", Store.integer(e.s("reminder_count")));
            out.put("reminder_unit", e.s("reminder_unit"));
            out.put("viewed_count", "0");
            out.put("description", e.s("description"));
            data.add(out);
        }
        return Store.ok("data", data);
    }

    /** registerEvent (event == null) or updateEvent of the member's own event; the photo is optional. */
    private Map<String, Object> saveEvent(Req r, Row event) {
        int member = r.i("member_id");
        if (db.member(member) == null) return Store.fail(1);
        if (event == null) {
            if (r.has("event_id") || r.p("title").isEmpty()) return Store.fail(1);
            event = new Row().take(r, false, EVENT_KEYS);
            event.put("member_id", String.valueOf(member));
            event.put("posted_time", Store.now());
            events.add(event);
        } else if (event.i("member_id") != member) {
            return Store.fail(1);
        } else {
            event.take(r, true, EVENT_KEYS);
        }
        event.put("start_time", Store.millis(event.s("start_time")));
        event.put("end_time", Store.millis(event.s("end_time")));
        if (!r.file("photo").isEmpty()) event.put("event_photo", r.file("photo"));
        return Store.ok("event_id", event.id());
    }
}
