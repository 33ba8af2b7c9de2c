/*
 * Part of the backend stand-in (see BackendServer): the Mine tab's calls: profile and head image,
 * addresses, favourites and track lists, voucher counts, daily check-in, invites and withdrawal.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MineApi {
    /** Coins a daily check-in adds. */
    public static final int SIGN_INTEGRAL = 10;
    /** Type of the favourites and track lists: stores (service and mall), articles, mall stores. */
    static final int LIST_STORES = 1;
    static final int LIST_ARTICLES = 2;
    static final int LIST_MALLSTORES = 3;

    /**
     * Favourite or track rows (type, refid) of the user as the lists show them: stores as
     * StoreListInfo (addtype 1 service, 2 mall store) for Type 1 (3: mall stores only), articles
     * as NewsItemInfo for Type 2; Title filters by name; newest first.
     */
    static JsonObject refList(Req req, String table) throws BackendServer.Fail {
        Db db = req.db;
        JsonObject user = req.needUser();
        int type = req.integer("Type");
        String title = req.str("Title").trim();
        List<JsonObject> rows = db.where(table, "_uid", HomeApi.uid(user));
        HomeApi.newestFirst(rows, "time", "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            int rowType = row.get("type").getAsInt();
            long refid = MallApi.num(row, "refid");
            JsonObject item;
            if (type == LIST_ARTICLES && rowType == HomeApi.TYPE_ARTICLE) {
                JsonObject news = db.find("news", "ID", refid);
                if (news == null || !HomeApi.text(news, "Title").contains(title)) {
                    continue;
                }
                item = HomeApi.article(db, news, user);
            } else if ((type == LIST_STORES && (rowType == HomeApi.TYPE_STORE || rowType == HomeApi.TYPE_MALLSTORE))
                    || (type == LIST_MALLSTORES && rowType == HomeApi.TYPE_MALLSTORE)) {
                JsonObject store = db.find(rowType == HomeApi.TYPE_STORE ? "stores" : "mallstores", "id", refid);
                if (store == null || !HomeApi.text(store, "name").contains(title)) {
                    continue;
                }
                item = Db.pub(store);
                item.remove("projects");
                item.remove("adimgs");
                item.addProperty("addtype", rowType == HomeApi.TYPE_STORE ? 1 : 2);
            } else {
                continue;
            }
            found.add(item);
        }
        return Db.rdata(found, req.page(), req.pageSize());
    }

    /** The user's address of that id; fails when there is none. */
    static JsonObject userAddress(Db db, JsonObject user, long id) throws BackendServer.Fail {
        for (JsonObject a : db.where("addresses", "_uid", HomeApi.uid(user))) {
            if (MallApi.num(a, "id") == id) {
                return a;
            }
        }
        throw new BackendServer.Fail("地址不存在");
    }

    static void register(final BackendServer server) {
        // updateUserInfo: nickname, sex and birthday (empty, or a date such as 1990-5-20).
        server.route("/api/user/saveuserinfo2", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                String nickname = req.str("m_nickname").trim();
                int sex = req.integer("m_sex");
                String birthday = req.str("m_birthday").trim();
                if (nickname.isEmpty()) {
                    throw new BackendServer.Fail("昵称不能为空");
                }
                if (sex < 0 || sex > 2) {
                    throw new BackendServer.Fail("性别错误");
                }
                if (!birthday.isEmpty()) {
                    SimpleDateFormat read = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
                    read.setLenient(false);
                    try {
                        birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(read.parse(birthday));
                    } catch (ParseException e) {
                        throw new BackendServer.Fail("生日格式错误");
                    }
                }
                user.addProperty("nickname", nickname);
                user.addProperty("sex", sex);
                user.addProperty("birthday", birthday);
                return new BackendServer.Result(1, "修改成功", null);
            }
        });

        // updateUserIcon: keeps the uploaded image; headimg becomes its URL.
        server.route("/api/user/saveheadimg", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(req.str("imgbase"));
                } catch (IllegalArgumentException e) {
                    throw new BackendServer.Fail("图片数据错误");
                }
                if (bytes.length == 0) {
                    throw new BackendServer.Fail("请选择图片");
                }
                String url = req.db.saveImage(bytes, req.str("imgext"));
                user.addProperty("headimg", url);
                JsonObject answer = new JsonObject();
                answer.addProperty("headimg", url);
                return new BackendServer.Result(1, "修改成功", answer);
            }
        });

        // updateUserAddrs: id -1 adds an address, another id edits the user's one; IsDefault 1
        // makes it the only default.
        server.route("/api/useraddress/update", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                String name = req.str("contactname").trim();
                String phone = req.str("phone").trim();
                String address = req.str("address").trim();
                if (name.isEmpty()) {
                    throw new BackendServer.Fail("用户名不可为空");
                }
                if (phone.isEmpty()) {
                    throw new BackendServer.Fail("联系电话不可为空");
                }
                if (address.isEmpty()) {
                    throw new BackendServer.Fail("地址不可为空");
                }
                long id = req.num("id");
                JsonObject a;
                if (id == -1) {
                    a = new JsonObject();
                    a.addProperty("id", db.nextId());
                    a.addProperty("_uid", HomeApi.uid(user));
                    db.table("addresses").add(a);
                } else {
                    a = userAddress(db, user, id);
                }
                a.addProperty("provinces", req.str("provinces"));
                a.addProperty("citys", req.str("citys"));
                a.addProperty("county", req.str("county"));
                a.addProperty("address", address);
                a.addProperty("contactname", name);
                a.addProperty("phone", phone);
                a.addProperty("postcode", req.str("postcode"));
                a.addProperty("remark", req.str("remark"));
                boolean isDefault = req.integer("IsDefault") == 1;
                if (isDefault) {
                    for (JsonObject other : db.where("addresses", "_uid", HomeApi.uid(user))) {
                        other.addProperty("isdefault", 0);
                    }
                }
                a.addProperty("isdefault", isDefault ? 1 : 0);
                return new BackendServer.Result(1, id == -1 ? "新增地址成功" : "修改地址成功", Db.pub(a));
            }
        });

        // delUserAddrs: removes the user's address.
        server.route("/api/useraddress/del", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject a = userAddress(req.db, req.needUser(), req.num("id"));
                req.db.table("addresses").remove(a);
                return new BackendServer.Result(1, "删除成功", null);
            }
        });

        // getCollection: the user's favourites (Favorites/collection) of Type, one page.
        server.route("/api/Favorites/List", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                return refList(req, "favorites");
            }
        });

        // getTrack: the stores and articles the user visited, of Type, one page.
        server.route("/api/track/List", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                return refList(req, "tracks");
            }
        });

        // getVoucherCount: {"count":n} of the user's vouchers a tab asks for (1, 7, 99).
        server.route("/api/Voucher/CountList", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject answer = new JsonObject();
                answer.addProperty("count", MallApi.voucherList(req, req.needUser()).size());
                return answer;
            }
        });

        // userSign: once a day, SIGN_INTEGRAL coins and a sign record.
        server.route("/api/integral/daysign", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                String now = HomeApi.now();
                String today = now.substring(0, 10);
                for (JsonObject s : db.where("signs", "_uid", HomeApi.uid(user))) {
                    if (HomeApi.text(s, "signtime").startsWith(today)) {
                        throw new BackendServer.Fail("今天已经签到过了");
                    }
                }
                JsonObject s = new JsonObject();
                s.addProperty("id", db.nextId());
                s.addProperty("_uid", HomeApi.uid(user));
                s.addProperty("signtime", now);
                s.addProperty("integral", SIGN_INTEGRAL);
                db.table("signs").add(s);
                user.addProperty("integral", MallApi.num(user, "integral") + SIGN_INTEGRAL);
                return new BackendServer.Result(1, "签到成功", Db.pub(s));
            }
        });

        // getSignList: the user's check-ins, newest first, one page as {"rdata":[SignInfo]}.
        server.route("/api/integral/SignList", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                List<JsonObject> found = req.db.where("signs", "_uid", HomeApi.uid(req.needUser()));
                HomeApi.newestFirst(found, "signtime", "id");
                return Db.rdata(found, req.page(), req.pageSize());
            }
        });

        // getInviteInfo: the users registered with this user's mobile as invite code, newest
        // first, with the coins each earned him, as {"rdata":[ShareInfo]}.
        server.route("/api/integral/invite", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                List<JsonObject> invited = req.db.where("users", "_invitecode", HomeApi.text(user, "mobilephone"));
                Collections.sort(invited, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(MallApi.num(b, "id"), MallApi.num(a, "id"));
                    }
                });
                JsonArray page = new JsonArray();
                for (JsonObject u : Db.page(invited, req.page(), req.pageSize())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("username", HomeApi.text(u, "nickname"));
                    item.addProperty("mobile", HomeApi.text(u, "mobilephone"));
                    item.addProperty("integral", AccountApi.INVITE_INTEGRAL);
                    page.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // withdrawal: an amount up to the balance to an account; the balance goes down by it.
        server.route("/api/user/withdrawal", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                double amount = req.dbl("Amount");
                String account = req.str("Account").trim();
                if (amount <= 0) {
                    throw new BackendServer.Fail("请输入提现金额");
                }
                if (account.isEmpty()) {
                    throw new BackendServer.Fail("请输入提现账户");
                }
                BigDecimal balance = new BigDecimal(String.valueOf(MallApi.dbl(user, "balance")));
                BigDecimal take = new BigDecimal(String.valueOf(amount));
                if (take.compareTo(balance) > 0) {
                    throw new BackendServer.Fail("账户余额不足");
                }
                user.addProperty("balance", MallApi.money(balance.subtract(take).doubleValue()));
                JsonObject w = new JsonObject();
                w.addProperty("id", db.nextId());
                w.addProperty("_uid", HomeApi.uid(user));
                w.addProperty("amount", MallApi.money(amount));
                w.addProperty("account", account);
                w.addProperty("type", req.integer("Type"));
                w.addProperty("content", req.str("Content"));
                w.addProperty("time", HomeApi.now());
                db.table("withdrawals").add(w);
                return new BackendServer.Result(1, "提现申请已提交", null);
            }
        });
    }
}
