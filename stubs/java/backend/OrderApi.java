/*
 * Part of the backend stand-in (see BackendServer): orders: creating them (store and mall), the
 * lists and counts, detail, cancel, receipt, payment with coins, vouchers and the payment makers'
 * order data, the usable vouchers, reviews and after-sales.
 */
package backend;

import com.dortafen.util.MD5Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Serves the order endpoints over the in-memory Db: register binds each route to a handler that
 * first requires a logged-in user, then reads or changes records in the orders, vouchers,
 * mallgoods and reviews tables, matching orders to the caller through _uid in userOrder.
 * CreateOrder builds the order and its lines, totalling Amount times Num plus Courierfees in
 * BigDecimal, and sets status 7 for a store order with a zero total or 1 otherwise. PayOrder takes
 * coin and voucher value off TotalAmount within PAY_MINUTES of OrderTime. If anything is still
 * due, it answers the provider string from payData, hashed with MD5Util. If nothing is due, it
 * marks the order paid and spends the coins and the voucher. Cancel, receipt, review and
 * after-sales each check OrderStatus before moving it on (1 or 7 to 8, 2 to 99, 99 to 5, and 2, 99
 * or 5 to 4), so they succeed only in that sequence.
 */
public class OrderApi {
    /** Order statuses as the order screens show them. */
    static final int TO_PAY = 1;
    static final int TO_RECEIVE = 2;
    static final int RECEIPT = 3;
    static final int AFTER_SALES = 4;
    static final int DONE = 5;
    static final int BOOKED = 7;
    static final int CANCELLED = 8;
    static final int TO_REVIEW = 99;
    /** An unpaid order can be paid for this long after it was made. */
    static final long PAY_MINUTES = 30;
    /** paytype of PayOrder. */
    static final int PAY_ALIPAY = 1;
    static final int PAY_WECHAT = 2;
    static final int PAY_CCB = 3;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** A service store or, failing that, a mall store. */
    static JsonObject storeOf(Db db, long id) {
        JsonObject store = db.find("stores", "id", id);
        return store != null ? store : db.find("mallstores", "id", id);
    }

    static boolean isMall(Db db, JsonObject order) {
        return db.find("mallstores", "id", MallApi.num(order, "StoresID")) != null;
    }

    /** The time an unpaid order stops taking payment: PAY_MINUTES after OrderTime. */
    static String payTimeOut(JsonObject order) {
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.CHINA);
        try {
            Date made = format.parse(HomeApi.text(order, "OrderTime"));
            return format.format(new Date(made.getTime() + PAY_MINUTES * 60 * 1000));
        } catch (ParseException e) {
            return HomeApi.text(order, "OrderTime");
        }
    }

    /** The order as OrderInfo reads it, with its store's name, phone and address. */
    static JsonObject orderInfo(Db db, JsonObject order, boolean details) {
        JsonObject info = Db.pub(order);
        JsonObject store = storeOf(db, MallApi.num(order, "StoresID"));
        info.addProperty("StoreName", store == null ? "" : HomeApi.text(store, "name"));
        info.addProperty("StoreTel", store == null ? "" : HomeApi.text(store, "tel"));
        info.addProperty("StoreAddr", store == null ? "" : HomeApi.text(store, "address"));
        info.addProperty("PayTimeOut", payTimeOut(order));
        if (!details) {
            info.add("Details", new JsonArray());
        }
        return info;
    }

    /** The user's order of that id; fails when there is none. */
    static JsonObject userOrder(Db db, JsonObject user, long id) throws BackendServer.Fail {
        JsonObject order = db.find("orders", "OrderID", id);
        if (order == null || MallApi.num(order, "_uid") != HomeApi.uid(user)) {
            throw new BackendServer.Fail("订单不存在");
        }
        return order;
    }

    static int status(JsonObject order) {
        return order.get("OrderStatus").getAsInt();
    }

    /** The user's orders in a status (-1: all but the cancelled ones), newest first. */
    static List<JsonObject> orders(Db db, JsonObject user, int status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : db.where("orders", "_uid", HomeApi.uid(user))) {
            if (status == -1 ? status(o) != CANCELLED : status(o) == status) {
                found.add(o);
            }
        }
        HomeApi.newestFirst(found, "OrderTime", "OrderID");
        return found;
    }

    /** The image of a line's goods: a mall goods, or a goods of a store's service items. */
    static String goodsImage(Db db, long goodsId) {
        JsonObject goods = db.find("mallgoods", "id", goodsId);
        if (goods != null) {
            return HomeApi.text(goods, "imgurl");
        }
        for (JsonObject item : db.table("storeitems")) {
            if (item.has("goods")) {
                for (JsonElement g : item.getAsJsonArray("goods")) {
                    if (MallApi.num(g.getAsJsonObject(), "id") == goodsId) {
                        return HomeApi.text(g.getAsJsonObject(), "imgurl");
                    }
                }
            }
        }
        goods = db.find("tyreoil", "id", goodsId);
        return goods == null ? "" : HomeApi.text(goods, "imgurl");
    }

    /** Keeps uploaded images ({imgext, imgbase} each) and answers their URLs. */
    static JsonArray saveImages(Db db, JsonElement imgs) throws BackendServer.Fail {
        JsonArray urls = new JsonArray();
        if (imgs == null || !imgs.isJsonArray()) {
            return urls;
        }
        for (JsonElement e : imgs.getAsJsonArray()) {
            JsonObject img = e.getAsJsonObject();
            String base = HomeApi.text(img, "imgbase");
            if (base.isEmpty()) {
                continue;
            }
            try {
                urls.add(db.saveImage(Base64.getMimeDecoder().decode(base), HomeApi.text(img, "imgext")));
            } catch (IllegalArgumentException bad) {
                throw new BackendServer.Fail("图片数据错误");
            }
        }
        return urls;
    }

    /** The ids a voucher's project may name for this order: its project and its goods. */
    static long[] projectIds(JsonObject order) {
        JsonArray details = order.getAsJsonArray("Details");
        long[] ids = new long[details.size() + 1];
        ids[0] = MallApi.num(order, "ProjectID");
        for (int i = 0; i < details.size(); i++) {
            ids[i + 1] = MallApi.num(details.get(i).getAsJsonObject(), "GoodsID");
        }
        return ids;
    }

    /** Whether the user's voucher can be used now on an order of that store, projects and price. */
    static boolean usable(JsonObject v, long storeId, double price, long... projects) {
        String now = HomeApi.now();
        return v.get("status").getAsInt() == MallApi.VOUCHER_USABLE
                && MallApi.fullTime(HomeApi.text(v, "begintime"), false).compareTo(now) <= 0
                && MallApi.dbl(v, "singlepurchase") <= price
                && MallApi.forStore(v, storeId, 1)
                && MallApi.forProject(v, projects);
    }

    private static String url(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payment maker's order data for paytype: what the app hands to Alipay, WeChat or CCB. */
    static String payData(JsonObject order, int paytype, BigDecimal due) {
        String id = String.valueOf(MallApi.num(order, "OrderID"));
        String amount = due.setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (paytype == PAY_ALIPAY) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", id);
            biz.addProperty("total_amount", amount);
            biz.addProperty("subject", HomeApi.text(order, "ProductName"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("timeout_express", PAY_MINUTES + "m");
            String unsigned = "app_id=ALIPAY_APP_ID_PLACEHOLDER&biz_content=" + url(biz.toString())
                    + "&charset=utf-8&format=json&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + url(HomeApi.now()) + "&version=1.0";
            return unsigned + "&sign=" + url(MD5Util.MD5(unsigned + "ALIPAY_KEY_PLACEHOLDER"));
        }
        if (paytype == PAY_WECHAT) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appId", "YOUR_WECHAT_APP_ID");
            wx.addProperty("partnerId", "WX_PARTNER_ID_PLACEHOLDER");
            wx.addProperty("prepayId", "wx" + id + System.currentTimeMillis());
            wx.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            String unsigned = "appid=" + wx.get("appId").getAsString() + "&noncestr=" + wx.get("nonceStr").getAsString()
                    + "&package=Sign=WXPay&partnerid=" + wx.get("partnerId").getAsString() + "&prepayid="
                    + wx.get("prepayId").getAsString() + "&timestamp=" + wx.get("timeStamp").getAsString();
            wx.addProperty("sign", MD5Util.MD5(unsigned + "&key=WX_API_KEY_PLACEHOLDER").toUpperCase(Locale.ROOT));
            return wx.toString();
        }
        String unsigned = "MERCHANTID=YOUR_MERCHANT_ID&POSID=YOUR_POS_ID&BRANCHID=YOUR_BRANCH_ID&ORDERID=" + id
                + "&PAYMENT=" + amount + "&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=&TYPE=1&GATEWAY=0"
                + "&CLIENTIP=&REGINFO=&PROINFO=&REFERER=&THIRDAPPINFO=chefu";
        return unsigned + "&MAC=" + MD5Util.MD5(unsigned + "CCB_KEY_PLACEHOLDER");
    }

    static void register(final BackendServer server) {
        // createOrder (store and mall): lines from Details, total from them (or TotalAmount where
        // there are none) plus Courierfees; a store order with nothing to pay is booked (7),
        // every other order waits for payment (1). Answers {"OrderID","CheckCode"}.
        server.route("/api/Order/CreateOrder", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                long storeId = req.num("StoresID");
                JsonObject store = storeOf(db, storeId);
                if (store == null) {
                    throw new BackendServer.Fail("门店不存在");
                }
                boolean mall = db.find("mallstores", "id", storeId) != null;
                long orderId = db.nextId();
                long project = req.num("ProjectID");
                JsonArray lines = new JsonArray();
                BigDecimal total = BigDecimal.ZERO;
                JsonElement details = req.json("Details");
                if (details != null && details.isJsonArray()) {
                    for (JsonElement e : details.getAsJsonArray()) {
                        JsonObject d = e.getAsJsonObject();
                        long num = MallApi.num(d, "Num");
                        double amount = MallApi.dbl(d, "Amount");
                        if (num < 1 || amount < 0) {
                            throw new BackendServer.Fail("商品数量或价格错误");
                        }
                        long goodsId = MallApi.num(d, "GoodsID");
                        String attach = HomeApi.text(d, "Attach");
                        JsonObject goods = db.find("mallgoods", "id", goodsId);
                        JsonObject attr = goods == null ? null : MallApi.attr(goods, MallApi.num(d, "AttrID"));
                        if (attr != null) {
                            attach = HomeApi.text(attr, "name");
                        }
                        JsonObject line = new JsonObject();
                        line.addProperty("OrderID", orderId);
                        line.addProperty("StoresID", storeId);
                        line.addProperty("GoodsID", goodsId);
                        line.addProperty("Name", HomeApi.text(d, "Name"));
                        line.addProperty("Amount", amount);
                        line.addProperty("Num", num);
                        line.addProperty("GoodsImg", goodsImage(db, goodsId));
                        line.addProperty("Attach", attach);
                        line.addProperty("IsEvaluation", 0);
                        line.addProperty("ProjectID", project);
                        line.addProperty("PreferentialPrice", 0);
                        line.addProperty("VoucheCode", "");
                        line.addProperty("VDiscounts", 0);
                        line.addProperty("UseIntegral", 0);
                        line.addProperty("IntegralPrice", 0);
                        line.addProperty("Thefreight", 0);
                        lines.add(line);
                        total = total.add(new BigDecimal(String.valueOf(amount)).multiply(BigDecimal.valueOf(num)));
                    }
                }
                if (lines.size() == 0) {
                    if (mall) {
                        throw new BackendServer.Fail("您还没有选择商品");
                    }
                    total = new BigDecimal(String.valueOf(Math.max(0, req.dbl("TotalAmount"))));
                }
                double courier = Math.max(0, req.dbl("Courierfees"));
                total = total.add(new BigDecimal(String.valueOf(courier)));

                String product = "";
                if (store.has("projects")) {
                    for (JsonElement p : store.getAsJsonArray("projects")) {
                        if (MallApi.num(p.getAsJsonObject(), "id") == project) {
                            product = HomeApi.text(p.getAsJsonObject(), "name");
                        }
                    }
                }
                if (product.isEmpty()) {
                    product = lines.size() > 0 ? lines.get(0).getAsJsonObject().get("Name").getAsString() : req.str("OrderType");
                }
                String checkCode = String.format("%06d", RANDOM.nextInt(1000000));
                JsonObject o = new JsonObject();
                o.addProperty("OrderID", orderId);
                o.addProperty("_uid", HomeApi.uid(user));
                o.addProperty("OrderTime", HomeApi.now());
                o.addProperty("OrderStatus", !mall && total.signum() == 0 ? BOOKED : TO_PAY);
                o.addProperty("TotalAmount", total.setScale(2, RoundingMode.HALF_UP).doubleValue());
                o.addProperty("OrderType", req.str("OrderType"));
                o.addProperty("PayTime", "");
                o.addProperty("SendTime", "");
                o.addProperty("SendStatus", 0);
                o.addProperty("ProjectID", project);
                o.addProperty("IsEvaluation", 0);
                o.addProperty("StoresID", storeId);
                o.addProperty("PreferentialPrice", 0);
                o.addProperty("VoucheCode", "");
                o.addProperty("VDiscounts", 0);
                o.addProperty("IntegralPrice", 0);
                o.addProperty("Logistics", "");
                o.addProperty("LogisticsNo", "");
                o.addProperty("PayType", 0);
                o.addProperty("PayNo", "");
                o.addProperty("UseIntegral", 0);
                o.addProperty("RealPay", 0);
                o.addProperty("Contact", req.str("Contact"));
                o.addProperty("Tel", req.str("Tel"));
                o.addProperty("Addr", req.str("Addr"));
                o.addProperty("ProductName", product);
                o.addProperty("TheDoor", req.integer("thedoor"));
                o.addProperty("CarNum", req.str("CarNum"));
                o.addProperty("BuyYear", req.str("BuyYear"));
                o.addProperty("Mileage", req.str("Mileage"));
                o.addProperty("CheckCode", checkCode);
                o.addProperty("Remark", "");
                o.addProperty("AfterSales", 0);
                o.addProperty("CarType", req.str("CarType"));
                o.addProperty("Courierfees", courier);
                o.add("Details", lines);
                db.table("orders").add(o);

                JsonObject answer = new JsonObject();
                answer.addProperty("OrderID", orderId);
                answer.addProperty("CheckCode", checkCode);
                return new BackendServer.Result(1, "订单提交成功", answer);
            }
        });

        // getOrders: the user's orders in OrderStatus (-1 all), newest first, one page as
        // {"rdata":[OrderInfo]}, with their lines when ReturnDetail is 1.
        server.route("/api/Order/GetOrderByUserID", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                boolean details = req.integer("ReturnDetail") == 1;
                JsonArray page = new JsonArray();
                for (JsonObject o : Db.page(orders(req.db, user, req.integer("OrderStatus")), req.page(), req.pageSize())) {
                    page.add(orderInfo(req.db, o, details));
                }
                JsonObject answer = new JsonObject();
                answer.add("rdata", page);
                return answer;
            }
        });

        // getOrderCount: {"count":n} of the user's orders in OrderStatus (-1 all).
        server.route("/api/Order/OrderCount", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject answer = new JsonObject();
                answer.addProperty("count", orders(req.db, req.needUser(), req.integer("OrderStatus")).size());
                return answer;
            }
        });

        // getOrderById: one of the user's orders with its lines, its store and PayTimeOut.
        server.route("/api/Order/GetOrderByOrderID", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.needUser();
                long id;
                try {
                    id = Long.parseLong(req.str("OrderID").trim());
                } catch (NumberFormatException e) {
                    throw new BackendServer.Fail("订单不存在");
                }
                return orderInfo(req.db, userOrder(req.db, user, id), true);
            }
        });

        // cancelOrder: an order waiting for payment or booked is cancelled (8) with its reason;
        // coins and a voucher it used come back.
        server.route("/api/Order/CancelOrder", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                JsonObject order = userOrder(db, user, req.num("OrderID"));
                if (status(order) != TO_PAY && status(order) != BOOKED) {
                    throw new BackendServer.Fail("当前订单状态不能取消");
                }
                order.addProperty("OrderStatus", CANCELLED);
                order.addProperty("_canceltype", req.integer("CancelType"));
                order.addProperty("_canceltime", HomeApi.now());
                long coins = MallApi.num(order, "UseIntegral");
                if (coins > 0) {
                    user.addProperty("integral", MallApi.num(user, "integral") + coins);
                }
                JsonObject voucher = HomeApi.text(order, "VoucheCode").isEmpty() ? null
                        : db.find("vouchers", "code", HomeApi.text(order, "VoucheCode"));
                if (voucher != null && MallApi.num(voucher, "_uid") == HomeApi.uid(user)) {
                    voucher.addProperty("status", MallApi.VOUCHER_USABLE);
                    voucher.addProperty("useorderid", "");
                    voucher.addProperty("usetime", "");
                }
                return new BackendServer.Result(1, "取消成功", null);
            }
        });

        // changeOrder: receipt (3) of an order waiting for it; it then waits for its review (99).
        server.route("/api/Order/ChangeOrderState", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject order = userOrder(req.db, req.needUser(), req.num("OrderID"));
                if (req.integer("OrderStatus") != RECEIPT) {
                    throw new BackendServer.Fail("不支持的订单状态");
                }
                if (status(order) != TO_RECEIVE) {
                    throw new BackendServer.Fail("当前订单状态不能确认收货");
                }
                order.addProperty("OrderStatus", TO_REVIEW);
                order.addProperty("_receipttime", HomeApi.now());
                return new BackendServer.Result(1, "收货成功", null);
            }
        });

        // pay: what is due is TotalAmount less the coins used (useintegral / ratiocny) less the
        // voucher vouchecode. Nothing due pays the order (2 mall, 7 store) and spends both, with
        // empty PayData; otherwise PayData is the order data for paytype and the order stays 1.
        server.route("/api/Order/PayOrder", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                JsonObject order = userOrder(db, user, req.num("orderid"));
                if (status(order) != TO_PAY) {
                    throw new BackendServer.Fail("订单不是待付款状态");
                }
                if (HomeApi.now().compareTo(payTimeOut(order)) > 0) {
                    throw new BackendServer.Fail("订单已超时");
                }
                int paytype = req.integer("paytype");
                if (paytype != PAY_ALIPAY && paytype != PAY_WECHAT && paytype != PAY_CCB) {
                    throw new BackendServer.Fail("请选择支付方式");
                }
                BigDecimal total = new BigDecimal(String.valueOf(MallApi.dbl(order, "TotalAmount")));
                long coins = (long) req.dbl("useintegral");
                if (coins < 0) {
                    throw new BackendServer.Fail("积分数量错误");
                }
                if (coins > MallApi.num(user, "integral")) {
                    throw new BackendServer.Fail("积分不足");
                }
                long ratio = Math.max(1, MallApi.num(user, "ratiocny"));
                BigDecimal coinValue = BigDecimal.valueOf(coins).divide(BigDecimal.valueOf(ratio), 2, RoundingMode.DOWN);
                if (coinValue.compareTo(total) > 0) {
                    throw new BackendServer.Fail("当前订单最多只需要" + total.multiply(BigDecimal.valueOf(ratio)).longValue() + "积分");
                }
                JsonObject voucher = null;
                BigDecimal voucherValue = BigDecimal.ZERO;
                String code = req.str("vouchecode").trim();
                if (!code.isEmpty()) {
                    for (JsonObject v : MallApi.vouchers(db, user)) {
                        if (HomeApi.text(v, "code").equals(code)) {
                            voucher = v;
                        }
                    }
                    if (voucher == null || !usable(voucher, MallApi.num(order, "StoresID"), total.doubleValue(), projectIds(order))) {
                        throw new BackendServer.Fail("优惠券不可用");
                    }
                    double most = MallApi.dbl(voucher, "mostdiscount");
                    double value = MallApi.dbl(voucher, "residue");
                    voucherValue = new BigDecimal(String.valueOf(most > 0 ? Math.min(value, most) : value))
                            .min(total.subtract(coinValue));
                    if (voucherValue.signum() == 0) {
                        voucher = null;
                    }
                }
                BigDecimal due = total.subtract(coinValue).subtract(voucherValue);
                JsonObject answer = new JsonObject();
                answer.addProperty("OrderID", String.valueOf(MallApi.num(order, "OrderID")));
                if (due.signum() > 0) {
                    answer.addProperty("PayData", payData(order, paytype, due));
                    return answer;
                }
                String now = HomeApi.now();
                boolean mall = isMall(db, order);
                order.addProperty("OrderStatus", mall ? TO_RECEIVE : BOOKED);
                order.addProperty("PayTime", now);
                order.addProperty("PayType", paytype);
                order.addProperty("UseIntegral", coins);
                order.addProperty("IntegralPrice", coinValue.doubleValue());
                order.addProperty("VoucheCode", voucher == null ? "" : code);
                order.addProperty("VDiscounts", voucherValue.setScale(0, RoundingMode.HALF_UP).longValue());
                order.addProperty("PreferentialPrice", coinValue.add(voucherValue).doubleValue());
                order.addProperty("RealPay", 0);
                user.addProperty("integral", MallApi.num(user, "integral") - coins);
                if (voucher != null) {
                    voucher.addProperty("status", MallApi.VOUCHER_USED);
                    voucher.addProperty("useorderid", String.valueOf(MallApi.num(order, "OrderID")));
                    voucher.addProperty("usetime", now);
                }
                if (mall) {
                    for (JsonElement e : order.getAsJsonArray("Details")) {
                        JsonObject goods = db.find("mallgoods", "id", MallApi.num(e.getAsJsonObject(), "GoodsID"));
                        if (goods != null) {
                            goods.addProperty("salecount", MallApi.num(goods, "salecount") + MallApi.num(e.getAsJsonObject(), "Num"));
                        }
                    }
                }
                answer.addProperty("PayData", "");
                return new BackendServer.Result(1, "支付成功", answer);
            }
        });

        // getUsableVoucher: the user's vouchers usable on the order (its store, projects and price;
        // singlepurchase at most the price), one page as {"rdata":[VoucherInfo]}.
        server.route("/api/Voucher/UsableList", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                long storeId = req.num("storesid");
                double price = req.dbl("orderprice");
                long[] projects = req.num("projected") > 0 ? new long[]{req.num("projected")} : new long[0];
                if (req.num("orderid") > 0) {
                    JsonObject order = userOrder(db, user, req.num("orderid"));
                    storeId = MallApi.num(order, "StoresID");
                    price = MallApi.dbl(order, "TotalAmount");
                    projects = projectIds(order);
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject v : MallApi.vouchers(db, user)) {
                    if (usable(v, storeId, price, projects)) {
                        found.add(v);
                    }
                }
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(MallApi.dbl(b, "residue"), MallApi.dbl(a, "residue"));
                    }
                });
                return Db.rdata(found, req.page(), req.pageSize());
            }
        });

        // saveStoresEvaluation: the review of an order waiting for it, with its grade, text and
        // images, shown by stores/evaluation; the order is then done (5) and evaluated.
        server.route("/api/stores/saveevaluation", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject user = req.needUser();
                JsonObject order = userOrder(db, user, req.num("orderid"));
                if (status(order) != TO_REVIEW || MallApi.num(order, "IsEvaluation") == 1) {
                    throw new BackendServer.Fail("该订单不能评价");
                }
                JsonArray imgs = saveImages(db, req.json("imgs"));
                boolean anonymous = req.integer("isanonymou") == 1;
                JsonObject r = new JsonObject();
                r.addProperty("id", db.nextId());
                r.addProperty("_storesid", MallApi.num(order, "StoresID"));
                r.addProperty("_orderid", MallApi.num(order, "OrderID"));
                r.addProperty("_uid", HomeApi.uid(user));
                r.addProperty("_sgrade", req.dbl("sgrade"));
                r.addProperty("_evtype", req.integer("evtype"));
                r.addProperty("username", anonymous ? "匿名用户" : HomeApi.text(user, "nickname"));
                r.addProperty("headimg", anonymous ? server.baseUrl() + "/img/head_default.png" : HomeApi.text(user, "headimg"));
                r.addProperty("time", HomeApi.now());
                r.addProperty("content", req.str("content").trim());
                r.addProperty("grade", Math.max(0, Math.min(5, req.dbl("pgrade"))));
                r.addProperty("replycontent", "");
                r.addProperty("replytime", "");
                r.add("imgs", imgs);
                db.table("reviews").add(r);

                order.addProperty("OrderStatus", DONE);
                order.addProperty("IsEvaluation", 1);
                for (JsonElement e : order.getAsJsonArray("Details")) {
                    JsonObject line = e.getAsJsonObject();
                    line.addProperty("IsEvaluation", 1);
                    JsonObject goods = db.find("mallgoods", "id", MallApi.num(line, "GoodsID"));
                    if (goods != null) {
                        goods.addProperty("commentcount", MallApi.num(goods, "commentcount") + 1);
                    }
                }
                return new BackendServer.Result(1, "评论成功", null);
            }
        });

        // refundOrder: an after-sales request (4) on a received or finished order, its content,
        // type and images kept.
        server.route("/api/Order/AfterSales", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                JsonObject order = userOrder(db, req.needUser(), req.num("orderid"));
                int status = status(order);
                if (status != TO_RECEIVE && status != TO_REVIEW && status != DONE) {
                    throw new BackendServer.Fail("当前订单状态不能申请售后");
                }
                JsonObject request = new JsonObject();
                request.addProperty("content", req.str("content").trim());
                request.addProperty("type", req.integer("type"));
                request.add("imgs", saveImages(db, req.json("imgs")));
                request.addProperty("time", HomeApi.now());
                request.addProperty("status", status);
                order.add("_aftersale", request);
                order.addProperty("AfterSales", req.integer("type"));
                order.addProperty("OrderStatus", AFTER_SALES);
                return new BackendServer.Result(1, "申请售后成功", null);
            }
        });
    }
}
