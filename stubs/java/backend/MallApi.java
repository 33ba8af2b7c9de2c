/*
 * Part of the backend stand-in (see BackendServer): the mall's calls: mall stores, goods search and
 * detail, the user's vouchers and addresses as the mall shows them, and the shopping cart.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MallApi {
    /** orderbytype of the goods search: the tags on fragment_mall_search's btn_tab_1..3. */
    static final int SORT_COMMENTS = 1;
    static final int SORT_SALES = 2;
    static final int SORT_PRICE = 3;
    /** desc 2 sorts descending. */
    static final int DESC = 2;
    /** Voucher item statuses, and the statuses the voucher tabs ask for. */
    static final int VOUCHER_USABLE = 1;
    static final int VOUCHER_USED = 3;
    static final int VOUCHER_EXPIRED = 4;
    static final int ASK_USED = 7;
    static final int ASK_EXPIRED = 99;

    /** A money amount rounded to cents. */
    static double money(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static long num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0;
    }

    static double dbl(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsDouble() : 0;
    }

    /** The attribute attrId of a goods row, or null. */
    static JsonObject attr(JsonObject goods, long attrId) {
        for (JsonElement e : goods.getAsJsonArray("attrs")) {
            if (e.getAsJsonObject().get("id").getAsLong() == attrId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A time text as "yyyy-MM-dd HH:mm:ss"; a bare date stands for the start or the end of its day. */
    static String fullTime(String time, boolean endOfDay) {
        return time.length() == 10 ? time + (endOfDay ? " 23:59:59" : " 00:00:00") : time;
    }

    /** The user's vouchers, usable ones past their endtime turned expired first. */
    static List<JsonObject> vouchers(Db db, JsonObject user) {
        String now = HomeApi.now();
        List<JsonObject> found = db.where("vouchers", "_uid", HomeApi.uid(user));
        for (JsonObject v : found) {
            if (v.get("status").getAsInt() == VOUCHER_USABLE && fullTime(HomeApi.text(v, "endtime"), true).compareTo(now) < 0) {
                v.addProperty("status", VOUCHER_EXPIRED);
            }
        }
        return found;
    }

    /** Whether a voucher holds for the store (0 = any; all-store vouchers only when allStores is 1). */
    static boolean forStore(JsonObject v, long storeId, int allStores) {
        if (storeId <= 0) {
            return true;
        }
        if (v.get("isallstores").getAsInt() == 1) {
            return allStores == 1;
        }
        return HomeApi.listHas(HomeApi.text(v, "allstoresid"), String.valueOf(storeId));
    }

    /** Whether a voucher holds for one of the projects or goods ids (none given = any). */
    static boolean forProject(JsonObject v, long... ids) {
        long project = num(v, "projectid");
        if (project == 0 || ids.length == 0) {
            return true;
        }
        for (long id : ids) {
            if (id == project) {
                return true;
            }
        }
        return false;
    }

    /** Voucher/List and Voucher/CountList: the user's vouchers a tab asks for (status 1, 7 or 99). */
    static List<JsonObject> voucherList(Req req, JsonObject user) {
        int asked = req.integer("status");
        int status = asked == ASK_USED ? VOUCHER_USED : asked == ASK_EXPIRED ? VOUCHER_EXPIRED : asked;
        int vtype = req.integer("vtype");
        long typeid = req.num("typeid");
        long store = req.num("storesid");
        long project = req.num("projectid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : vouchers(req.db, user)) {
            if (status > 0 && v.get("status").getAsInt() != status) {
                continue;
            }
            if (vtype > 0 && v.get("vtype").getAsInt() != vtype) {
                continue;
            }
            if (typeid > 0 && num(v, "typeid") != typeid) {
                continue;
            }
            if (!forStore(v, store, req.integer("isallstores")) || (project > 0 && !forProject(v, project))) {
                continue;
            }
            found.add(v);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = fullTime(HomeApi.text(b, "begintime"), false).compareTo(fullTime(HomeApi.text(a, "begintime"), false));
                return byTime != 0 ? byTime : HomeApi.text(b, "code").compareTo(HomeApi.text(a, "code"));
            }
        });
        return found;
    }

    /** The cart line as TrolleyGoodsInfo reads it, from the goods and store as they are now. */
    static JsonObject cartLine(Db db, JsonObject line, JsonObject goods) {
        JsonObject store = db.find("mallstores", "id", num(goods, "storesid"));
        JsonObject attr = attr(goods, num(line, "attrid"));
        JsonObject item = Db.pub(goods);
        item.remove("attrs");
        item.addProperty("id", num(line, "id"));
        item.addProperty("mid", num(goods, "id"));
        item.addProperty("storesname", store == null ? "" : HomeApi.text(store, "name"));
        item.addProperty("storesimg", store == null ? "" : HomeApi.text(store, "logo"));
        item.addProperty("count", num(line, "count"));
        item.addProperty("jointime", HomeApi.text(line, "jointime"));
        item.addProperty("projectid", 0);
        item.addProperty("attrid", num(line, "attrid"));
        item.addProperty("attr", attr == null ? HomeApi.text(line, "attr") : HomeApi.text(attr, "name"));
        if (attr != null) {
            item.addProperty("amount", dbl(attr, "amount"));
            item.addProperty("imgurl", HomeApi.text(attr, "imgurl"));
        }
        return item;
    }

    static void register(final BackendServer server) {
        // getMallStores: mall stores of a MallProject tag (-1 all), store type (-1 all) and name,
        // nearest first when a position is given, one page as {"rdata":[MallStoreInfo]}, each with
        // its goods.
        server.route("/api/Mall/StoresList", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                Db db = req.db;
                long tag = req.num("tagid");
                long type = req.num("stroestype");
                String name = req.str("storesname").trim();
                final double lat = req.dbl("lat");
                final double lng = req.dbl("lng");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : db.table("mallstores")) {
                    if (tag > 0 && !HomeApi.listHas(HomeApi.text(s, "tagids"), String.valueOf(tag))) {
                        continue;
                    }
                    if (type > 0 && num(s, "storestype") != type) {
                        continue;
                    }
                    if (!name.isEmpty() && !HomeApi.text(s, "name").contains(name)) {
                        continue;
                    }
                    found.add(s);
                }
                if (lat != 0 || lng != 0) {
                    Collections.sort(found, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Double.compare(HomeApi.distance(lat, lng, dbl(a, "lat"), dbl(a, "lng")),
                                    HomeApi.distance(lat, lng, dbl(b, "lat"), dbl(b, "lng")));
                        }
                    });
                }
                JsonObject user = req.user();
                JsonArray page = new JsonArray();
                for (JsonObject s : Db.page(found, req.page(), req.pageSize())) {
                    List<JsonObject> goods = new ArrayList<>();
                    for (JsonObject g : db.where("mallgoods", "storesid", num(s, "id"))) {
                        if (num(g, "type") == 1) {
                            goods.add(g);
                        }
                    }
                    Collections.sort(goods, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return Long.compare(num(a, "orderby"), num(b, "orderby"));
                        }
                    });
                    JsonArray items = new JsonArray();
                    for (JsonObject g : goods) {
                        JsonObject item = Db.pub(g);
                        item.remove("attrs");
                        items.add(item);
                    }
                    JsonObject store = Db.pub(s);
                    store.addProperty("iscollect", HomeApi.isCollected(db, user, num(s, "id"), HomeApi.TYPE_MALLSTORE) ? 1 : 0);
                    store.add("goods", items);
                    page.add(store);
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // searchMall / getMallList: goods of a type (-1 all; the coin mall asks 1 goods and 2
        // tickets), store (-1 all) and title, only top ones when istop is 1, sorted by comments (1),
        // sales (2) or price (3), descending when desc is 2; one page as {"rdata":[MallGoodsInfo]}.
        server.route("/api/Mall/MallList", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                long type = req.num("type");
                long store = req.num("storesid");
                String title = req.str("title").trim();
                boolean top = req.integer("istop") == 1;
                int by = req.integer("orderbytype");
                final String key = by == SORT_COMMENTS ? "commentcount" : by == SORT_SALES ? "salecount"
                        : by == SORT_PRICE ? "amount" : "orderby";
                final int sign = req.integer("desc") == DESC ? -1 : 1;
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject g : req.db.table("mallgoods")) {
                    if (type > 0 && num(g, "type") != type) {
                        continue;
                    }
                    if (store > 0 && num(g, "storesid") != store) {
                        continue;
                    }
                    if (!title.isEmpty() && !HomeApi.text(g, "name").contains(title)) {
                        continue;
                    }
                    if (top && num(g, "istop") != 1) {
                        continue;
                    }
                    found.add(g);
                }
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int byKey = sign * Double.compare(dbl(a, key), dbl(b, key));
                        return byKey != 0 ? byKey : Long.compare(num(a, "id"), num(b, "id"));
                    }
                });
                JsonArray page = new JsonArray();
                for (JsonObject g : Db.page(found, req.page(), req.pageSize())) {
                    page.add(Db.pub(g));
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // getMallGoodsDetail / getGoodsInfo (coin mall): one goods with its images, attributes,
        // courier fee and remark HTML.
        BackendServer.Endpoint detail = new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject goods = req.db.find("mallgoods", "id", req.num("id"));
                if (goods == null) {
                    throw new BackendServer.Fail("商品不存在");
                }
                return Db.pub(goods);
            }
        };
        server.route("/api/Mall/MallDetail", detail);
        server.route("/api/integral/MallDetail", detail);

        // getVoucherList: the user's vouchers of a tab (1 usable, 7 used, 99 expired), type, store
        // and project, one page as {"rdata":[VoucherInfo]}.
        server.route("/api/Voucher/List", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                return Db.rdata(voucherList(req, req.needUser()), req.page(), req.pageSize());
            }
        });

        // getUserAddrs: the user's addresses as a bare list.
        server.route("/api/useraddress/List", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                return Db.array(req.db.where("addresses", "_uid", HomeApi.uid(req.needUser())));
            }
        });

        // addShoppingCar: adds Count of goods MID in attribute AttrID to the user's cart; the same
        // goods and attribute again raises the line's count.
        server.route("/api/UserShoppingCar/AddToShoppingCar", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                JsonObject goods = db.find("mallgoods", "id", req.num("MID"));
                if (goods == null) {
                    throw new BackendServer.Fail("商品不存在");
                }
                long attrId = req.num("AttrID");
                if (attrId != 0 && attr(goods, attrId) == null) {
                    throw new BackendServer.Fail("商品规格不存在");
                }
                long count = req.num("Count");
                if (count < 1) {
                    throw new BackendServer.Fail("请选择购买数量");
                }
                for (JsonObject line : db.where("cart", "_uid", HomeApi.uid(user))) {
                    if (num(line, "mid") == num(goods, "id") && num(line, "attrid") == attrId) {
                        line.addProperty("count", num(line, "count") + count);
                        return new BackendServer.Result(1, "添加成功", null);
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("id", db.nextId());
                line.addProperty("_uid", HomeApi.uid(user));
                line.addProperty("mid", num(goods, "id"));
                line.addProperty("storesid", num(goods, "storesid"));
                line.addProperty("attrid", attrId);
                line.addProperty("attr", req.str("Attr"));
                line.addProperty("count", count);
                line.addProperty("jointime", HomeApi.now());
                db.table("cart").add(line);
                return new BackendServer.Result(1, "添加成功", null);
            }
        });

        // removeShoppingCar: takes the goods MID out of the user's cart.
        server.route("/api/UserShoppingCar/RemoveFromShoppingCar", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                long mid = req.num("MID");
                if (!req.db.removeMine("cart", user, "mid", mid)) {
                    throw new BackendServer.Fail("购物车中没有该商品");
                }
                return new BackendServer.Result(1, "删除成功", null);
            }
        });

        // getShoppingCar: the user's cart as a bare [TrolleyGoodsInfo], mid the goods id.
        server.route("/api/UserShoppingCar/GetUserShoppingCar", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonArray answer = new JsonArray();
                for (JsonObject line : req.db.where("cart", "_uid", HomeApi.uid(req.needUser()))) {
                    JsonObject goods = req.db.find("mallgoods", "id", num(line, "mid"));
                    if (goods != null) {
                        answer.add(cartLine(req.db, line, goods));
                    }
                }
                return answer;
            }
        });
    }
}
