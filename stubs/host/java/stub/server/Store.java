// Stand-in for the app's backend server, which cannot be had here; this file holds its data in
// memory (tables of rows, relations between ids, the realtime tree) and the pieces every answer
// shares: members as the app reads them, picture URLs, numbers, realtime notifications.
package stub.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** One stored record: string values by key, "id" assigned by its table. */
    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }

        int i(String key) {
            return toInt(s(key));
        }

        int id() {
            return i("id");
        }

        /** Copies the given parameters of a request (all of them, or only those sent). */
        Row take(StubServer.Req req, boolean onlySent, String... keys) {
            for (String k : keys) {
                if (!onlySent || req.has(k)) put(k, req.p(k));
            }
            return this;
        }
    }

    static final class Table {
        private final Map<Integer, Row> rows = new LinkedHashMap<>();
        private int next = 1;

        Row add(Row row) {
            row.put("id", String.valueOf(next));
            rows.put(next++, row);
            return row;
        }

        Row get(int id) {
            return rows.get(id);
        }

        void remove(int id) {
            rows.remove(id);
        }

        List<Row> all() {
            return new ArrayList<>(rows.values());
        }

        List<Row> newestFirst() {
            List<Row> list = all();
            Collections.reverse(list);
            return list;
        }

        List<Row> where(String key, Object value) {
            List<Row> list = new ArrayList<>();
            for (Row r : rows.values()) {
                if (r.s(key).equals(String.valueOf(value))) list.add(r);
            }
            return list;
        }
    }

    /** Pairs of ids (a, b) with the time each pair was made, in the order they were made. */
    static final class Rel {
        private final Map<String, String> pairs = new LinkedHashMap<>();

        void put(int a, int b) {
            if (!has(a, b)) pairs.put(a + ":" + b, now());
        }

        boolean has(int a, int b) {
            return pairs.containsKey(a + ":" + b);
        }

        String time(int a, int b) {
            String t = pairs.get(a + ":" + b);
            return t == null ? "" : t;
        }

        void remove(int a, int b) {
            pairs.remove(a + ":" + b);
        }

        /** The b of every pair (a, b), newest first; side 1 gives the a of every pair (a, b). */
        List<Integer> of(int id, int side) {
            List<Integer> out = new ArrayList<>();
            for (String key : pairs.keySet()) {
                String[] ab = key.split(":");
                if (toInt(ab[side]) == id) out.add(0, toInt(ab[1 - side]));
            }
            return out;
        }

        void removeAll(int id) {
            pairs.keySet().removeIf(k -> k.startsWith(id + ":") || k.endsWith(":" + id));
        }
    }

    final String baseUrl;
    final Table members = new Table();
    final Table messages = new Table();
    final Rel friends = new Rel();     // both directions once accepted
    final Rel requests = new Rel();    // sender -> receiver, pending
    final Rel follows = new Rel();     // follower -> followed
    /** Picture URLs of an item, keyed "animal:3", "accessory:5", "feed:2". */
    final Map<String, List<String>> pictures = new HashMap<>();
    private final Map<String, Object> realtime = new LinkedHashMap<>();
    private long lastKey;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    static int toInt(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A decimal number as a string the app's Double.parseDouble takes; "0" when not a number. */
    static String dbl(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? "0" : String.valueOf(d);
        } catch (RuntimeException e) {
            return "0";
        }
    }

    static String integer(String s) {
        return String.valueOf(toInt(s));
    }

    /** Epoch milliseconds as a string: kept when numeric, read from "MM/dd/yyyy" dates, else now. */
    static String millis(String s) {
        try {
            return String.valueOf((long) Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            try {
                return String.valueOf(new SimpleDateFormat("MM/dd/yyyy").parse(s.trim()).getTime());
            } catch (ParseException | RuntimeException e2) {
                return now();
            }
        }
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = Json.obj("result_code", 0);
        answer.putAll(Json.obj(keysAndValues));
        return answer;
    }

    static Map<String, Object> fail(int code) {
        return Json.obj("result_code", code);
    }

    String placeholder() {
        return baseUrl + "files/placeholder.png";
    }

    String pic(String url) {
        return url == null || url.isEmpty() ? placeholder() : url;
    }

    List<String> pictures(String kind, int id) {
        return pictures.computeIfAbsent(kind + ":" + id, k -> new ArrayList<>());
    }

    /** The first picture of an item, or the placeholder. */
    String cover(String kind, int id) {
        List<String> list = pictures(kind, id);
        return list.isEmpty() ? placeholder() : list.get(0);
    }

    Row member(int id) {
        return members.get(id);
    }

    Row memberByEmail(String email) {
        for (Row m : members.all()) {
            if (m.s("email").equalsIgnoreCase(email.trim())) return m;
        }
        return null;
    }

    /** A member with every key the app reads from one, counts and friend state as seen by viewer;
     *  the password goes to the member alone. */
    Map<String, Object> user(Row m, int viewer) {
        int id = m.id();
        Map<String, Object> u = Json.obj("id", id);
        for (String k : new String[] {"name", "email"}) u.put(k, m.s(k));
        if (viewer == id) u.put("password", m.s("password"));
        u.put("photo_url", pic(m.s("photo_url")));
        for (String k : new String[] {"address", "phone_number", "birthday", "auth_code", "auth_status"}) {
            u.put(k, m.s(k));
        }
        u.put("registered_time", m.s("registered_time"));
        u.put("paid_time", m.s("paid_time"));
        u.put("paid_price", dbl(m.s("paid_price")));
        for (String k : new String[] {"acc_id", "acc_status", "yearly_paid", "what_on_mind"}) u.put(k, m.s(k));
        u.put("followings", follows.of(id, 0).size());
        u.put("followers", follows.of(id, 1).size());
        u.put("friends", friends.of(id, 0).size());
        u.put("is_friend", friends.has(viewer, id) ? "yes" : "no");
        return u;
    }

    /** The seller object of accessoryPictures / animalPictures. */
    Map<String, Object> seller(int memberId) {
        Row m = member(memberId);
        if (m == null) m = new Row();
        return Json.obj("member_id", memberId, "member_name", m.s("name"), "member_email", m.s("email"),
                "member_address", m.s("address"), "member_phone", m.s("phone_number"),
                "member_photo", pic(m.s("photo_url")), "member_registered", millis(m.s("registered_time")));
    }

    /** Adds member_name and member_photo of the row's member_id to an answer object. */
    void author(Map<String, Object> out, Row row) {
        Row m = member(row.i("member_id"));
        out.put("member_name", m == null ? "" : m.s("name"));
        out.put("member_photo", pic(m == null ? "" : m.s("photo_url")));
    }

    // ---- realtime tree: nested maps, leaves are maps of strings ----

    /** Adds a child under a unique, time-ordered key at path (e.g. "newpost/4"). */
    void push(String path, Map<String, String> child) {
        Map<String, Object> node = realtime;
        for (String part : path.split("/")) node = childMap(node, part);
        long key = Math.max(System.currentTimeMillis(), lastKey + 1);
        lastKey = key;
        node.put("-" + key, new LinkedHashMap<>(child));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> childMap(Map<String, Object> node, String key) {
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            child = new LinkedHashMap<String, Object>();
            node.put(key, child);
        }
        return (Map<String, Object>) child;
    }

    /** The node at a path (parts), or an empty object. */
    @SuppressWarnings("unchecked")
    Map<String, Object> realtimeNode(List<String> parts) {
        Object node = realtime;
        for (String part : parts) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
        }
        return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
    }

    /** Removes the node at a path and any parent left empty; false if there was none. */
    boolean realtimeRemove(List<String> parts) {
        if (parts.isEmpty()) return false;
        Map<String, Object> parent = realtimeNode(parts.subList(0, parts.size() - 1));
        if (parent.remove(parts.get(parts.size() - 1)) == null) return false;
        if (parent.isEmpty() && parts.size() > 1) realtimeRemove(parts.subList(0, parts.size() - 1));
        return true;
    }

    /** A realtime child in the shape of requestfriend / newpost / order: msg, date, fromid, ... */
    Map<String, String> fromNote(Row from, String msg) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("msg", msg);
        n.put("date", now());
        n.put("fromid", from.s("id"));
        n.put("fromname", from.s("name"));
        n.put("fromphoto", pic(from.s("photo_url")));
        return n;
    }

    /** Tells every follower of the author about a new feed / animal / product. */
    void notifyFollowers(Row author, String opt, int itemId, String what) {
        for (int follower : follows.of(author.id(), 1)) {
            Map<String, String> n = fromNote(author, author.s("name") + " posted " + what);
            n.put("opt", opt);
            n.put("id", String.valueOf(itemId));
            push("newpost/" + follower, n);
        }
    }
}
