// Stand-in for the app's backend server, which cannot be had here; this file answers the
// endpoints of the market: animals and accessories with their pictures, likes and ratings,
// orders, deals, and the billing and seller onboarding service, which takes no payment here:
// it answers unpaid / not completed unless a test marks a member through the Java methods.
package stub.server;

import stub.server.StubServer.Req;
import stub.server.Store.Row;
import stub.server.Store.Table;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Market {
    private static final String[] ANIMAL_KEYS = {"name", "phone_number", "category", "sex", "birthday", "price",
            "inventory", "races", "address", "latitude", "longitude", "fav_food", "weight", "height", "eyes",
            "website_url", "veterinary", "fertile", "breeding", "option", "status"};
    private static final String[] ACCESSORY_KEYS = {"name", "description", "instructions", "warranty",
            "phone_number", "website_url", "price", "inventory", "category", "status"};
    private static final String[] ORDER_KEYS = {"orderID", "unit", "email", "address", "city", "country",
            "phone_number", "extra_info"};
    private static final String[] ITEM_KEYS = {"seller_id", "product_id", "product_name", "category",
            "subcategory", "price", "price_unit", "quantity", "date_time", "picture_url"};
    private static final String[] DEAL_KEYS = {"title", "company", "phone_number", "address", "coupon_code",
            "website_url", "description", "category", "latitude", "longitude", "quantity"};

    private final Store db;
    private final Table animals = new Table();
    private final Table accessories = new Table();
    private final Table ratings = new Table();
    private final Table orders = new Table();
    private final Table orderItems = new Table();
    private final Table adPaid = new Table();
    private final Table deals = new Table();
    private final Store.Rel animalLikes = new Store.Rel();
    private final Store.Rel accessoryLikes = new Store.Rel();

    Market(Store db, Map<String, StubServer.Endpoint> api) {
        this.db = db;
        api.put("getAllAnimals", r -> animalList(animals.newestFirst(), r.i("member_id")));
        api.put("getFavoriteAnimals", r -> animalList(Social.rows(animals, animalLikes.of(r.i("member_id"), 0)),
                r.i("member_id")));
        api.put("uploadAnimalInfo", r -> saveAnimal(r, null));
        api.put("updateAnimalInfo", r -> saveAnimal(r, animals.get(r.i("animal_id"))));
        api.put("loadAnimalPictures", this::animalMedia);
        api.put("editAnimalPictures", this::animalMedia);
        api.put("animalPictures", r -> pictures("animal", animals.get(r.i("animal_id"))));
        api.put("viewAnimal", this::viewAnimal);
        api.put("likeAnimal", r -> like(animalLikes, animals, r.i("member_id"), r.i("animal_id"), true));
        api.put("delFavoriteAnimal", r -> like(animalLikes, animals, r.i("member_id"), r.i("animal_id"), false));
        api.put("delAnimal", this::delAnimal);
        api.put("sendToMarket", r -> market(r, "yes"));
        api.put("removeMarket", r -> market(r, "no"));
        api.put("delPicture", this::delPicture);
        api.put("getAccessories", this::getAccessories);
        api.put("uploadAccessory", r -> saveAccessory(r, null));
        api.put("editAccessory", r -> saveAccessory(r, accessories.get(r.i("accessory_id"))));
        api.put("likeAccessory", r -> like(accessoryLikes, accessories, r.i("member_id"), r.i("accessory_id"), true));
        api.put("delFavoriteAccessory",
                r -> like(accessoryLikes, accessories, r.i("member_id"), r.i("accessory_id"), false));
        api.put("accessoryPictures", r -> pictures("accessory", accessories.get(r.i("accessory_id"))));
        api.put("addRating", this::addRating);
        api.put("getRatings", this::getRatings);
        api.put("uploadOrder", this::uploadOrder);
        api.put("getUserOrders", r -> orderList(orders.where("member_id", r.i("me_id")), -1));
        api.put("ordersToUser", r -> orderList(orders.all(), r.i("me_id")));
        api.put("confirmShipped", this::confirmShipped);
        api.put("getPaidStatus", this::getPaidStatus);
        api.put("getPaid", r -> answer(!billing(r.i("buyer_id"), "paid_time").isEmpty()));
        api.put("newpayment", r -> answer(!billing(r.i("member_id"), "acc_id").isEmpty()));
        api.put("completepayment", r -> answer(billing(r.i("member_id"), "acc_status").equals("completed")));
        api.put("getMyAdPaid", this::getMyAdPaid);
        api.put("uploadDeal", this::uploadDeal);
        api.put("getDeals", this::getDeals);
    }

    // ---- animals ----

    private Map<String, Object> animalList(List<Row> list, int viewer) {
        List<Object> data = new ArrayList<>();
        for (Row a : list) {
            int id = a.id();
            Map<String, Object> out = Json.obj("id", id, "member_id", a.i("member_id"), "name", a.s("name"),
                    "address", a.s("address"), "latitude", Store.dbl(a.s("latitude")),
                    "longitude", Store.dbl(a.s("longitude")), "phone_number", a.s("phone_number"),
                    "category", a.s("category"), "birthday", a.s("birthday"), "photo_url", db.cover("animal", id),
                    "video_thumb_url", db.pic(a.s("video_thumb_url")), "video_url", a.s("video_url"),
                    "races", a.s("races"), "eyes", a.s("eyes"), "price", Store.dbl(a.s("price")),
                    "inventory", Store.integer(a.s("inventory")), "height", Store.dbl(a.s("height")),
                    "weight", Store.dbl(a.s("weight")), "website_url", a.s("website_url"),
                    "veterinary", a.s("veterinary"), "sex", a.s("sex"), "fertile", a.s("fertile"),
                    "breeding", a.s("breeding"), "fav_food", a.s("fav_food"),
                    "registered_time", a.s("registered_time"), "views", Store.integer(a.s("views")),
                    "status", a.s("status"), "ratings", average("animal", id), "option", a.s("option"),
                    "isLike", animalLikes.has(viewer, id) ? "yes" : "no", "market", a.s("market"));
            data.add(out);
        }
        return Store.ok("data", data);
    }

    /** uploadAnimalInfo (animal == null) or updateAnimalInfo; 1 = the owner has another animal of that name. */
    private Map<String, Object> saveAnimal(Req r, Row animal) {
        Row owner = db.member(animal == null ? r.i("member_id") : animal.i("member_id"));
        if (owner == null || r.p("name").isEmpty() || (animal == null && r.has("animal_id"))) return Store.fail(2);
        for (Row other : animals.where("member_id", owner.id())) {
            if (other != animal && other.s("name").equalsIgnoreCase(r.p("name"))) return Store.fail(1);
        }
        if (animal == null) {
            animal = new Row().take(r, false, ANIMAL_KEYS);
            animal.put("member_id", owner.s("id"));
            animal.put("registered_time", Store.now());
            animal.put("views", "0");
            animal.put("market", "no");
            animals.add(animal);
            db.notifyFollowers(owner, "animal", animal.id(), "a new animal: " + animal.s("name"));
        } else {
            animal.take(r, true, ANIMAL_KEYS);
        }
        return Store.ok("animal_id", animal.s("id"));
    }

    /** loadAnimalPictures / editAnimalPictures: adds the pictures, replaces video and thumb when sent. */
    private Map<String, Object> animalMedia(Req r) {
        Row a = animals.get(r.i("animal_id"));
        if (a == null || a.i("member_id") != r.i("member_id")) return Store.fail(1);
        db.pictures("animal", a.id()).addAll(r.files("pictures"));
        if (!r.file("video").isEmpty()) a.put("video_url", r.file("video"));
        if (!r.file("thumb").isEmpty()) a.put("video_thumb_url", r.file("thumb"));
        return Store.ok("animal_id", a.s("id"));
    }

    /** animalPictures / accessoryPictures: the item's pictures and its seller. */
    private Map<String, Object> pictures(String kind, Row item) {
        if (item == null) return Store.fail(1);
        return Store.ok("data", pictureList(kind, item.id()), "user", db.seller(item.i("member_id")));
    }

    private List<Object> pictureList(String kind, int id) {
        List<Object> data = new ArrayList<>();
        for (String url : db.pictures(kind, id)) data.add(Json.obj("picture_url", url));
        return data;
    }

    private Map<String, Object> viewAnimal(Req r) {
        Row a = animals.get(r.i("animal_id"));
        if (a == null) return Store.fail(1);
        a.put("views", String.valueOf(a.i("views") + 1));
        return Store.ok();
    }

    private Map<String, Object> like(Store.Rel likes, Table items, int member, int item, boolean on) {
        if (db.member(member) == null || items.get(item) == null) return Store.fail(1);
        if (on) likes.put(member, item);
        else likes.remove(member, item);
        return Store.ok();
    }

    private Map<String, Object> delAnimal(Req r) {
        Row a = animals.get(r.i("animal_id"));
        if (a == null) return Store.fail(1);
        animals.remove(a.id());
        animalLikes.removeAll(a.id());
        db.pictures.remove("animal:" + a.id());
        for (Row rating : ratingsOf("animal", a.id())) ratings.remove(rating.id());
        return Store.ok();
    }

    private Map<String, Object> market(Req r, String flag) {
        Row a = animals.get(r.i("animal_id"));
        if (a == null) return Store.fail(1);
        a.put("market", flag);
        if (!r.p("price").isEmpty()) a.put("price", r.p("price"));
        if (!r.p("inventory").isEmpty()) a.put("inventory", r.p("inventory"));
        return Store.ok();
    }

    /** Removes one picture of an animal or accessory; answers the pictures left. */
    private Map<String, Object> delPicture(Req r) {
        String kind = r.p("category");
        Table items = kind.equals("animal") ? animals : kind.equals("accessory") ? accessories : null;
        if (items == null || items.get(r.i("product_id")) == null) return Store.fail(1);
        String url = r.p("picture_url").replaceAll("[\\[\\]\"]", "");
        if (!db.pictures(kind, r.i("product_id")).remove(url)) return Store.fail(1);
        return Store.ok("data", pictureList(kind, r.i("product_id")));
    }

    // ---- accessories ----

    /** category "" or "all": every accessory; "products": all but food; else that category. */
    private Map<String, Object> getAccessories(Req r) {
        String category = r.p("category");
        int viewer = r.i("member_id");
        List<Object> data = new ArrayList<>();
        for (Row a : accessories.newestFirst()) {
            String c = a.s("category");
            boolean keep = category.isEmpty() || category.equalsIgnoreCase("all")
                    || (category.equalsIgnoreCase("products") ? !c.equalsIgnoreCase("food") : c.equalsIgnoreCase(category));
            if (!keep) continue;
            int id = a.id();
            data.add(Json.obj("id", id, "member_id", a.i("member_id"), "name", a.s("name"),
                    "photo_url", db.cover("accessory", id), "phone_number", a.s("phone_number"), "category", c,
                    "price", Store.dbl(a.s("price")), "inventory", Store.integer(a.s("inventory")),
                    "website_url", a.s("website_url"), "description", a.s("description"),
                    "instructions", a.s("instructions"), "warranty", a.s("warranty"), "status", a.s("status"),
                    "registered_time", a.s("registered_time"), "ratings", average("accessory", id),
                    "reviews", ratingsOf("accessory", id).size(),
                    "isLike", accessoryLikes.has(viewer, id) ? "yes" : "no"));
        }
        return Store.ok("data", data);
    }

    /** uploadAccessory, or editAccessory (which creates one when accessory_id names none). */
    private Map<String, Object> saveAccessory(Req r, Row item) {
        Row owner = db.member(r.i("member_id"));
        if (owner == null) return Store.fail(1);
        if (item == null) {
            if (r.p("name").isEmpty()) return Store.fail(1);
            item = new Row().take(r, false, ACCESSORY_KEYS);
            item.put("member_id", owner.s("id"));
            item.put("registered_time", Store.now());
            accessories.add(item);
            db.pictures("accessory", item.id()).addAll(r.files("pictures"));
            db.notifyFollowers(owner, "product", item.id(), "a new product: " + item.s("name"));
        } else {
            if (item.i("member_id") != owner.id()) return Store.fail(1);
            item.take(r, true, ACCESSORY_KEYS);
            db.pictures("accessory", item.id()).addAll(r.files("pictures"));
        }
        return Store.ok("accessory_id", item.id());
    }

    // ---- ratings: one per member and item; the items' ratings are their average ----

    private List<Row> ratingsOf(String category, int productId) {
        List<Row> list = new ArrayList<>();
        for (Row rating : ratings.where("product_id", productId)) {
            if (rating.s("category").equals(category)) list.add(rating);
        }
        return list;
    }

    private String average(String category, int productId) {
        List<Row> list = ratingsOf(category, productId);
        double sum = 0;
        for (Row rating : list) sum += Double.parseDouble(rating.s("rating"));
        return String.valueOf(list.isEmpty() ? 0f : (float) (sum / list.size()));
    }

    private Map<String, Object> addRating(Req r) {
        String category = r.p("category");
        Table items = category.equals("animal") ? animals : category.equals("accessory") ? accessories : null;
        int member = r.i("member_id");
        if (items == null || items.get(r.i("product_id")) == null || db.member(member) == null) return Store.fail(1);
        Row rating = null;
        for (Row old : ratingsOf(category, r.i("product_id"))) {
            if (old.i("member_id") == member) rating = old;
        }
        if (rating == null) {
            rating = ratings.add(new Row().take(r, false, "category"));
            rating.put("member_id", String.valueOf(member));
            rating.put("product_id", String.valueOf(r.i("product_id")));
        }
        double stars = Math.max(0, Math.min(5, Double.parseDouble(Store.dbl(r.p("rating")))));
        rating.put("rating", String.valueOf(stars));
        rating.put("comment", r.p("comment"));
        rating.put("date_time", Store.now());
        return Store.ok("rating_id", rating.id(), "ratings", average(category, r.i("product_id")));
    }

    private Map<String, Object> getRatings(Req r) {
        List<Object> data = new ArrayList<>();
        List<Row> list = ratingsOf(r.p("category"), r.i("product_id"));
        for (int i = list.size() - 1; i >= 0; i--) {
            Row rating = list.get(i);
            Map<String, Object> out = Json.obj("id", rating.id(), "member_id", rating.i("member_id"));
            db.author(out, rating);
            out.put("rating", Double.parseDouble(rating.s("rating")));
            out.put("comment", rating.s("comment"));
            out.put("date_time", rating.s("date_time"));
            data.add(out);
        }
        return Store.ok("data", data);
    }

    // ---- orders ----

    private Map<String, Object> uploadOrder(Req r) {
        Row buyer = db.member(r.i("member_id"));
        if (buyer == null) return Store.fail(1);
        List<?> items;
        try {
            Object parsed = Json.parse(r.p("orderItems"));
            items = (List<?>) (parsed instanceof Map ? ((Map<?, ?>) parsed).get("orderItems") : parsed);
        } catch (RuntimeException e) {
            return Store.fail(1);
        }
        if (items == null || items.isEmpty()) return Store.fail(1);
        Row order = new Row().take(r, false, ORDER_KEYS);
        order.put("member_id", buyer.s("id"));
        order.put("price", Store.dbl(r.p("price")));
        order.put("shipping", Store.dbl(r.p("shipping")));
        order.put("date_time", Store.millis(r.p("date_time")));
        orders.add(order);
        Set<Integer> sellers = new LinkedHashSet<>();
        for (Object o : items) {
            Map<?, ?> in = o instanceof Map ? (Map<?, ?>) o : Map.of();
            Row item = new Row();
            item.put("order_id", order.s("id"));
            item.put("member_id", buyer.s("id"));
            for (String k : ITEM_KEYS) item.put(k, text(in.get(k)));
            item.put("date_time", Store.millis(item.s("date_time")));
            item.put("isShipped", "no");
            orderItems.add(item);
            if (item.i("seller_id") != buyer.id() && db.member(item.i("seller_id")) != null) {
                sellers.add(item.i("seller_id"));
            }
        }
        for (int seller : sellers) {
            db.push("order/" + seller, db.fromNote(buyer,
                    buyer.s("name") + " placed order #" + order.s("orderID")));
        }
        return Store.ok("order_id", order.id());
    }

    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    /** Orders (given oldest first, answered newest first) with their items; seller >= 0 keeps the orders to that seller, with only their items. */
    private Map<String, Object> orderList(List<Row> list, int seller) {
        List<Object> data = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Row o = list.get(i);
            List<Object> items = new ArrayList<>();
            for (Row it : orderItems.where("order_id", o.id())) {
                if (seller >= 0 && it.i("seller_id") != seller) continue;
                items.add(Json.obj("id", it.id(), "member_id", it.i("member_id"), "seller_id", it.i("seller_id"),
                        "product_id", it.i("product_id"), "product_name", it.s("product_name"),
                        "category", it.s("category"), "subcategory", it.s("subcategory"),
                        "price", Store.dbl(it.s("price")), "price_unit", it.s("price_unit"),
                        "quantity", it.i("quantity"), "date_time", it.s("date_time"),
                        "picture_url", db.pic(it.s("picture_url")), "isShipped", it.s("isShipped")));
            }
            if (seller >= 0 && items.isEmpty()) continue;
            Map<String, Object> out = Json.obj("id", o.id(), "member_id", o.i("member_id"), "orderID", o.s("orderID"),
                    "price", o.s("price"), "unit", o.s("unit"), "shipping", o.s("shipping"),
                    "date_time", o.s("date_time"));
            for (String k : new String[] {"email", "address", "city", "country", "phone_number", "extra_info"}) {
                out.put(k, o.s(k));
            }
            out.put("items", items);
            data.add(out);
        }
        return Store.ok("data", data);
    }

    private Map<String, Object> confirmShipped(Req r) {
        Row item = orderItems.get(r.i("orderItem_id"));
        if (item == null) return Store.fail(1);
        item.put("isShipped", "yes");
        return Store.ok();
    }

    // ---- billing and seller onboarding: unpaid / not completed unless a test says otherwise ----

    /** A billing field of a member ("" for an unknown member). */
    private String billing(int memberId, String key) {
        Row m = db.member(memberId);
        return m == null ? "" : m.s(key);
    }

    private static Map<String, Object> answer(boolean done) {
        return done ? Store.ok() : Store.fail(1);
    }

    void setPaid(int memberId, boolean paid) {
        Row m = db.member(memberId);
        if (m == null) throw new IllegalArgumentException("no member " + memberId);
        m.put("paid_time", paid ? Store.now() : "");
        m.put("yearly_paid", paid ? Store.now() : "");
    }

    void setOnboardingCompleted(int memberId, boolean done) {
        Row m = db.member(memberId);
        if (m == null) throw new IllegalArgumentException("no member " + memberId);
        m.put("acc_id", done ? "acct_" + memberId : "");
        m.put("acc_status", done ? "completed" : "");
    }

    void addAdPaid(int memberId, double amountCents, int quantity) {
        Row row = new Row();
        row.put("member_id", String.valueOf(memberId));
        row.put("paid_amount", String.valueOf(amountCents));
        row.put("quantity", String.valueOf(quantity));
        row.put("paid_time", Store.now());
        adPaid.add(row);
    }

    private Map<String, Object> getPaidStatus(Req r) {
        Row m = db.memberByEmail(r.p("email"));
        return m == null ? Store.fail(1) : Store.ok("data", db.user(m, m.id()), "current", Store.now());
    }

    private Map<String, Object> getMyAdPaid(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row row : adPaid.where("member_id", r.i("me_id"))) {
            data.add(Json.obj("id", row.id(), "member_id", row.i("member_id"),
                    "paid_amount", Double.parseDouble(row.s("paid_amount")), "quantity", row.i("quantity"),
                    "paid_time", row.s("paid_time")));
        }
        return Store.ok("data", data);
    }

    /** The page the checkout's web view opens: no card can be charged here. */
    String payByCardPage(Req r) {
        String amount = String.format("%.2f", Double.parseDouble(Store.dbl(r.p("price"))) / 100);
        String what = r.p("type").replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + "<h2>No payment was made</h2><p>Card payments cannot be taken here: the billing service "
                + "is a stand-in that charges nothing.</p><p>Amount asked: " + amount + " (" + what + ")</p>"
                + "</body></html>";
    }

    // ---- deals: posting one uses up the member's oldest paid advertisement package, if any ----

    private Map<String, Object> uploadDeal(Req r) {
        Row owner = db.member(r.i("member_id"));
        if (owner == null || r.p("title").isEmpty()) return Store.fail(1);
        Row deal = new Row().take(r, false, DEAL_KEYS);
        deal.put("member_id", owner.s("id"));
        deal.put("picture_url", r.file("picture"));
        deal.put("posted_time", Store.now());
        deals.add(deal);
        List<Row> packages = adPaid.where("member_id", owner.id());
        if (!packages.isEmpty()) adPaid.remove(packages.get(0).id());
        return Store.ok("deal_id", deal.id());
    }

    private Map<String, Object> getDeals(Req r) {
        List<Object> data = new ArrayList<>();
        for (Row d : deals.newestFirst()) {
            Map<String, Object> out = Json.obj("id", d.id(), "member_id", d.i("member_id"));
            for (String k : DEAL_KEYS) out.put(k, d.s(k));
            out.put("latitude", Store.dbl(d.s("latitude")));
            out.put("longitude", Store.dbl(d.s("longitude")));
            out.put("quantity", d.i("quantity"));
            out.put("viewed_count", 0);
            out.put("grabbed_count", 0);
            out.put("picture_url", db.pic(d.s("picture_url")));
            out.put("posted_time", d.s("posted_time"));
            data.add(out);
        }
        return Store.ok("data", data);
    }
}
