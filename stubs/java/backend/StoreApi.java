/*
 * Part of the backend stand-in (see BackendServer): the store pages' calls: store detail, reviews,
 * a store's project goods and rescue items, and the tyre and oil catalogue.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StoreApi {
    /** Catalogue types of the tyreoil calls. */
    static final int TYRE = 1;
    static final int OIL = 2;

    /** Whether a row's "_stores" array holds the store id. */
    static boolean forStore(JsonObject row, long storeId) {
        for (JsonElement e : row.getAsJsonArray("_stores")) {
            if (e.getAsLong() == storeId) {
                return true;
            }
        }
        return false;
    }

    /** Catalogue rows of a type with the given brand (0 for the brands) and model (0 for none). */
    static List<JsonObject> catalogue(Db db, int type, long bid, long mid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : db.where("tyreoil", "_type", type)) {
            if (row.get("_bid").getAsLong() == bid && row.get("_mid").getAsLong() == mid) {
                found.add(row);
            }
        }
        return found;
    }

    static void register(final BackendServer server) {
        // getStoreInfo: a service store (or else a mall store) as StoreAllInfo, iscollect from the
        // user's favourites; the visit is tracked.
        server.route("/api/stores/detail", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                long id = req.num("Storesid");
                int type = HomeApi.TYPE_STORE;
                JsonObject store = db.find("stores", "id", id);
                if (store == null) {
                    store = db.find("mallstores", "id", id);
                    type = HomeApi.TYPE_MALLSTORE;
                }
                if (store == null) {
                    throw new BackendServer.Fail("门店不存在");
                }
                JsonObject user = db.userByToken(req.str("Token"));
                if (user == null) {
                    user = req.user();
                }
                JsonObject info = Db.pub(store);
                info.addProperty("iscollect", HomeApi.isCollected(db, user, id, type) ? 1 : 0);
                if (!info.has("adimgs") || info.get("adimgs").isJsonNull()) {
                    info.add("adimgs", new JsonArray());
                }
                if (!info.has("projects") || info.get("projects").isJsonNull()) {
                    info.add("projects", new JsonArray());
                }
                HomeApi.track(db, user, type, id);
                return info;
            }
        });

        // getStoreComm: the store's reviews, newest first, one page as {"rdata":[StoreCommInfo]}.
        server.route("/api/stores/evaluation", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> found = req.db.where("reviews", "_storesid", req.num("storesid"));
                HomeApi.newestFirst(found, "time", "id");
                return Db.rdata(found, req.page(), req.pageSize());
            }
        });

        // getStoreItem: the store's items of a project as {"projects":[CarStoreServerItem]}, and its
        // rescue entries of that project under "stores" (RescueFragment asks with project 7).
        server.route("/api/stores/goodsitem", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                long storeId = req.num("storesid");
                long project = req.num("projectid");
                if (db.find("stores", "id", storeId) == null) {
                    throw new BackendServer.Fail("门店不存在");
                }
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject item : db.where("storeitems", "_projectid", project)) {
                    if (forStore(item, storeId)) {
                        items.add(item);
                    }
                }
                List<JsonObject> rescues = new ArrayList<>();
                for (JsonObject r : db.where("rescues", "_projectid", project)) {
                    if (forStore(r, storeId)) {
                        rescues.add(r);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("projects", Db.array(items));
                answer.add("stores", Db.array(rescues));
                return answer;
            }
        });

        // getTyreBrand: the tyre (1) or oil (2) brands, one page as {"rdata":[Goods]}.
        server.route("/api/tyreoil/goodsbrand", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                int type = req.integer("type");
                if (type != TYRE && type != OIL) {
                    throw new BackendServer.Fail("类型错误");
                }
                return Db.rdata(catalogue(req.db, type, 0, 0), req.page(), req.pageSize());
            }
        });

        // getTyreGoods: under brand bid, specid -1 gives the models (tyres) or the products (oil),
        // a model's id gives its specs; one page as {"rdata":[Goods]}.
        server.route("/api/tyreoil/goodsspecattr", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                int type = req.integer("type");
                long bid = req.num("bid");
                long specid = req.num("specid");
                if (type != TYRE && type != OIL) {
                    throw new BackendServer.Fail("类型错误");
                }
                if (bid <= 0) {
                    throw new BackendServer.Fail("请选择品牌");
                }
                return Db.rdata(catalogue(req.db, type, bid, specid <= 0 ? 0 : specid), req.page(), req.pageSize());
            }
        });
    }
}
