/*
 * Part of the backend stand-in (see BackendServer): the Home and Discovery tabs' calls: adverts, the
 * store list, articles and their comments, code lists, the new-user gift, favourites and messages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HomeApi {
    /** Favourite and track types: service store, article, mall store. */
    static final int TYPE_STORE = 1;
    static final int TYPE_ARTICLE = 2;
    static final int TYPE_MALLSTORE = 3;
    /** gifttype of the new-user gift. */
    static final int GIFT_NEWUSER = 1;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Now as the server writes times: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static long uid(JsonObject user) {
        return user.get("id").getAsLong();
    }

    static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** Whether the user keeps a favourite of one of the types for refid. */
    static boolean isCollected(Db db, JsonObject user, long refid, int... types) {
        if (user == null) {
            return false;
        }
        for (JsonObject f : db.where("favorites", "_uid", uid(user))) {
            for (int type : types) {
                if (f.get("type").getAsInt() == type && f.get("refid").getAsLong() == refid) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records a visit: the user's track row for (type, refid) moves to the end with the time now. */
    static void track(Db db, JsonObject user, int type, long refid) {
        if (user == null) {
            return;
        }
        Iterator<JsonObject> it = db.table("tracks").iterator();
        while (it.hasNext()) {
            JsonObject t = it.next();
            if (t.get("_uid").getAsLong() == uid(user) && t.get("type").getAsInt() == type
                    && t.get("refid").getAsLong() == refid) {
                it.remove();
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", db.nextId());
        t.addProperty("_uid", uid(user));
        t.addProperty("type", type);
        t.addProperty("refid", refid);
        t.addProperty("time", now());
        db.table("tracks").add(t);
    }

    /** Straight-line distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether a comma list such as "1,2,7" holds value. */
    static boolean listHas(String list, String value) {
        for (String s : list.split(",")) {
            if (s.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adverts of the given AdTypes that are on (Status 1), by AdType and Sort. */
    static JsonArray adverts(Db db, int... adTypes) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ad : db.table("adverts")) {
            for (int type : adTypes) {
                if (ad.get("AdType").getAsInt() == type && ad.get("Status").getAsInt() == 1) {
                    found.add(ad);
                }
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byType = Integer.compare(a.get("AdType").getAsInt(), b.get("AdType").getAsInt());
                return byType != 0 ? byType : Integer.compare(a.get("Sort").getAsInt(), b.get("Sort").getAsInt());
            }
        });
        return Db.array(found);
    }

    /** An article as NewsItemInfo reads it, IsCollect for the user. */
    static JsonObject article(Db db, JsonObject row, JsonObject user) {
        JsonObject a = Db.pub(row);
        a.addProperty("IsCollect", isCollected(db, user, row.get("ID").getAsLong(), TYPE_ARTICLE) ? 1 : 0);
        return a;
    }

    /** Sorts rows newest first by the time text under key, then by id under idKey. */
    static void newestFirst(List<JsonObject> rows, final String key, final String idKey) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = text(b, key).compareTo(text(a, key));
                return byTime != 0 ? byTime : Long.compare(b.get(idKey).getAsLong(), a.get(idKey).getAsLong());
            }
        });
    }

    /** A comment as NewsCommInfo reads it, CNum counting its replies. */
    static JsonObject comment(Db db, JsonObject row) {
        JsonObject c = Db.pub(row);
        c.addProperty("CNum", db.where("comments", "PID", row.get("ID").getAsLong()).size());
        return c;
    }

    static void register(final BackendServer server) {
        // getHomeAdverts: home carousel (1), store slots (2), home mall carousel (3).
        server.route("/api/Adver/GetIndexAdvers", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                return adverts(req.db, 1, 2, 3);
            }
        });

        // getMallAdverts: mall carousel (4) and mall hot goods (5).
        server.route("/api/Adver/GetIndexAdverForMall", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                return adverts(req.db, 4, 5);
            }
        });

        // getStores: service stores filtered by tag, name, project, flags and city, nearest first
        // when a position is given, one page as {"rdata":[StoreListInfo]}.
        server.route("/api/stores/list", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                String tag = String.valueOf(req.integer("TagId"));
                String name = req.str("storesname").trim();
                int project = req.integer("projectid");
                int attr = req.integer("stroesattr");
                int choice = req.integer("ischoiceness");
                String province = req.str("provinces").trim();
                String city = req.str("citys").trim();
                final double lat = req.dbl("lat");
                final double lng = req.dbl("lng");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : req.db.table("stores")) {
                    if (!"0".equals(tag) && !listHas(text(s, "tagids"), tag)) {
                        continue;
                    }
                    if (!name.isEmpty() && !text(s, "name").contains(name)) {
                        continue;
                    }
                    if (attr != 0 && s.get("storesattr").getAsInt() != attr) {
                        continue;
                    }
                    if (choice != 0 && s.get("ischoiceness").getAsInt() != choice) {
                        continue;
                    }
                    if (!province.isEmpty() && !text(s, "provinces").contains(province) && !province.contains(text(s, "provinces"))) {
                        continue;
                    }
                    if (!city.isEmpty() && !text(s, "citys").contains(city) && !city.contains(text(s, "citys"))) {
                        continue;
                    }
                    if (project != 0) {
                        boolean offers = false;
                        for (JsonElement p : s.getAsJsonArray("projects")) {
                            offers |= p.getAsJsonObject().get("id").getAsInt() == project;
                        }
                        if (!offers) {
                            continue;
                        }
                    }
                    found.add(s);
                }
                if (lat != 0 || lng != 0) {
                    Collections.sort(found, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Double.compare(
                                    distance(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                                    distance(lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble()));
                        }
                    });
                }
                JsonArray page = new JsonArray();
                for (JsonObject s : Db.page(found, req.page(), req.pageSize())) {
                    JsonObject item = Db.pub(s);
                    item.remove("projects");
                    item.remove("adimgs");
                    page.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // getHomeText: the top articles, newest first, as a bare list.
        server.route("/api/Article/GetIndexTopArticles", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> top = req.db.where("news", "IsTop", 1);
                newestFirst(top, "CreateTime", "ID");
                JsonArray answer = new JsonArray();
                for (JsonObject a : top) {
                    answer.add(article(req.db, a, req.user()));
                }
                return answer;
            }
        });

        // getNews: articles of AType (its name as NewsItemInfo shows it, or its CodeValue; empty
        // or "0" for all) whose Title holds the text, newest first, one page.
        server.route("/api/Article/GetArticleByPages", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                String type = req.str("AType").trim();
                if (type.equals("0")) {
                    type = "";
                }
                JsonObject code = null;
                for (JsonObject c : req.db.where("codes", "ParentCodeValue", "ArticleType")) {
                    if (text(c, "CodeValue").equals(type)) {
                        code = c;
                    }
                }
                String typeName = code != null ? text(code, "CodeName") : type;
                String title = req.str("Title").trim();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : req.db.table("news")) {
                    if ((typeName.isEmpty() || text(a, "AType").equals(typeName)) && text(a, "Title").contains(title)) {
                        found.add(a);
                    }
                }
                newestFirst(found, "CreateTime", "ID");
                JsonArray page = new JsonArray();
                for (JsonObject a : Db.page(found, req.page(), req.pageSize())) {
                    page.add(article(req.db, a, req.user()));
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // getCodeByParent / getStoresSearchType: the codes under ParentCodeValue by OrderNum.
        server.route("/api/Code/GetCodeByParentCodeValue", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> found = req.db.where("codes", "ParentCodeValue", req.str("ParentCodeValue"));
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(a.get("OrderNum").getAsLong(), b.get("OrderNum").getAsLong());
                    }
                });
                JsonArray answer = new JsonArray();
                for (JsonObject c : found) {
                    JsonObject item = new JsonObject();
                    item.add("CodeName", c.get("CodeName"));
                    item.add("CodeValue", c.get("CodeValue"));
                    item.add("OrderNum", c.get("OrderNum"));
                    answer.add(item);
                }
                return answer;
            }
        });

        // getGiftVoucher: the new-user voucher (seed "giftvoucher"), once per user.
        server.route("/api/voucher/gift", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                if (req.integer("gifttype") != GIFT_NEWUSER) {
                    throw new BackendServer.Fail("没有可领取的礼包");
                }
                for (JsonObject v : req.db.where("vouchers", "_uid", uid(user))) {
                    if (v.has("_gift") && v.get("_gift").getAsInt() == GIFT_NEWUSER) {
                        throw new BackendServer.Fail("您已领取过新人礼包");
                    }
                }
                JsonObject template = req.db.seed("giftvoucher").getAsJsonObject();
                JsonObject v = template.deepCopy();
                int days = v.remove("_validdays").getAsInt();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Calendar cal = Calendar.getInstance();
                v.addProperty("begintime", day.format(cal.getTime()));
                cal.add(Calendar.DAY_OF_MONTH, days);
                v.addProperty("endtime", day.format(cal.getTime()));
                v.addProperty("code", String.format("%06d%06d", RANDOM.nextInt(1000000), RANDOM.nextInt(1000000)));
                v.addProperty("status", 1);
                v.addProperty("useorderid", "");
                v.addProperty("usetime", "");
                v.addProperty("_uid", uid(user));
                v.addProperty("_gift", GIFT_NEWUSER);
                req.db.table("vouchers").add(v);
                return new BackendServer.Result(1, "领取成功", Db.pub(v));
            }
        });

        // getComm: an article's comments (AID, PID 0), newest first, or a comment's replies (PID),
        // oldest first. Opening an article's first page counts a hit and a track.
        server.route("/api/Article/GetReplyByPages", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                Db db = req.db;
                long aid = req.num("AID");
                long pid = req.num("PID");
                List<JsonObject> found;
                if (pid != 0) {
                    found = db.where("comments", "PID", pid);
                    newestFirst(found, "RTime", "ID");
                    Collections.reverse(found);
                } else {
                    found = new ArrayList<>();
                    for (JsonObject c : db.where("comments", "AID", aid)) {
                        if (c.get("PID").getAsLong() == 0) {
                            found.add(c);
                        }
                    }
                    newestFirst(found, "RTime", "ID");
                    JsonObject news = db.find("news", "ID", aid);
                    if (news != null && req.page() == 1) {
                        news.addProperty("hits", news.get("hits").getAsInt() + 1);
                        track(db, req.user(), TYPE_ARTICLE, aid);
                    }
                }
                JsonArray page = new JsonArray();
                for (JsonObject c : Db.page(found, req.page(), req.pageSize())) {
                    page.add(comment(db, c));
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // replyNews: a comment on article AID (PID 0) or a reply to comment PID, with the
        // nickname and head image sent.
        server.route("/api/Article/DoReply", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                String content = req.str("RContent").trim();
                if (content.isEmpty()) {
                    throw new BackendServer.Fail("评论内容不能为空");
                }
                long aid = req.num("AID");
                long pid = req.num("PID");
                if (pid != 0) {
                    JsonObject parent = db.find("comments", "ID", pid);
                    if (parent == null) {
                        throw new BackendServer.Fail("评论不存在");
                    }
                    aid = parent.get("AID").getAsLong();
                } else if (db.find("news", "ID", aid) == null) {
                    throw new BackendServer.Fail("文章不存在");
                }
                JsonObject c = new JsonObject();
                c.addProperty("ID", db.nextId());
                c.addProperty("AID", aid);
                c.addProperty("PID", pid);
                c.addProperty("RContent", content);
                c.addProperty("praise", 0);
                c.addProperty("nickname", req.has("nickname") ? req.str("nickname") : text(user, "nickname"));
                c.addProperty("headimg", req.has("headimg") ? req.str("headimg") : text(user, "headimg"));
                c.addProperty("RTime", now());
                c.addProperty("UserID", uid(user));
                c.add("_praisers", new JsonArray());
                db.table("comments").add(c);
                return new BackendServer.Result(1, pid != 0 ? "回复成功" : "评论成功", comment(db, c));
            }
        });

        // praiseComms: one praise per user and comment.
        server.route("/api/Article/DoReplyPraise", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                JsonObject c = req.db.find("comments", "ID", req.num("id"));
                if (c == null) {
                    throw new BackendServer.Fail("评论不存在");
                }
                if (!c.has("_praisers")) {
                    c.add("_praisers", new JsonArray());
                }
                JsonArray praisers = c.getAsJsonArray("_praisers");
                for (JsonElement p : praisers) {
                    if (p.getAsLong() == uid(user)) {
                        throw new BackendServer.Fail("您已经赞过了");
                    }
                }
                praisers.add(uid(user));
                c.addProperty("praise", c.get("praise").getAsLong() + 1);
                return new BackendServer.Result(1, "点赞成功", comment(req.db, c));
            }
        });

        // collectContent: a favourite of type 1 (store), 2 (article) or 3 (mall store).
        server.route("/api/Favorites/collection", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                long id = req.num("id");
                int type = req.integer("type");
                if (type != TYPE_STORE && type != TYPE_ARTICLE && type != TYPE_MALLSTORE) {
                    throw new BackendServer.Fail("收藏类型错误");
                }
                boolean exists = type == TYPE_ARTICLE ? req.db.find("news", "ID", id) != null
                        : req.db.find(type == TYPE_STORE ? "stores" : "mallstores", "id", id) != null;
                if (!exists) {
                    throw new BackendServer.Fail("收藏的内容不存在");
                }
                if (!isCollected(req.db, user, id, type)) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", req.db.nextId());
                    f.addProperty("_uid", uid(user));
                    f.addProperty("type", type);
                    f.addProperty("refid", id);
                    f.addProperty("title", req.str("title"));
                    f.addProperty("logo", req.str("logo"));
                    f.addProperty("time", now());
                    req.db.table("favorites").add(f);
                }
                return new BackendServer.Result(1, "收藏成功", null);
            }
        });

        // delCollect: removes the user's favourites of that id (store, article and mall store ids
        // never meet).
        server.route("/api/Favorites/Del", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                long id = req.num("id");
                if (!req.db.removeMine("favorites", user, "refid", id)) {
                    throw new BackendServer.Fail("未收藏");
                }
                return new BackendServer.Result(1, "已取消收藏", null);
            }
        });

        // getMsg: the user's messages, newest first, one page.
        server.route("/api/UserMsg/GetUserMsg", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                List<JsonObject> found = req.db.where("msgs", "_uid", uid(user));
                newestFirst(found, "MsgTime", "ID");
                return Db.rdata(found, req.page(), req.pageSize());
            }
        });
    }
}
