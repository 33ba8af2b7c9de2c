/*
 * Part of the backend stand-in (see BackendServer): app version and accounts. It stands in for the
 * backend's user service and for the SMS gateway: GetMobileCode keeps its code here, prints it in
 * the log and hands it to tests through lastCode.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountApi {
    /** Codetype of GetMobileCode: register, reset (logged in), forgot. */
    static final int CODE_REGIST = 2;
    static final int CODE_RESET = 3;
    static final int CODE_FORGET = 4;
    /** Login types: phone and password, QQ, WeChat. */
    static final int LOGIN_PHONE = 0;
    static final int LOGIN_QQ = 2;
    static final int LOGIN_WX = 3;
    /** Integral the inviter earns for each user registered with his phone as invite code. */
    public static final int INVITE_INTEGRAL = 50;
    /** Integral to cash ratio new users start with ("100积分可兑换1.0元"). */
    static final int RATIOCNY = 100;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The last code made for each phone, and the codetype it was made for. */
    private static final Map<String, String[]> codes = new HashMap<>();
    /** QQ/WeChat sign-ins waiting to be bound to a phone: bind code -> {logintype, openid, nickname, headimg}. */
    private static final Map<String, String[]> binds = new HashMap<>();

    /** The last SMS code made for phone, or null: what the user would read in the SMS. */
    public static synchronized String lastCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    private static synchronized void keepCode(String phone, String code, int codetype) {
        codes.put(phone, new String[]{code, String.valueOf(codetype)});
    }

    /** Checks code against the last one made for phone with one of the codetypes, and uses it up. */
    private static synchronized void useCode(String phone, String code, int... codetypes) throws BackendServer.Fail {
        String[] kept = codes.get(phone);
        boolean typeOk = false;
        if (kept != null) {
            for (int type : codetypes) {
                typeOk |= kept[1].equals(String.valueOf(type));
            }
        }
        if (kept == null || !typeOk || !kept[0].equals(code)) {
            throw new BackendServer.Fail("验证码错误");
        }
        codes.remove(phone);
    }

    /** The user as UserInfo reads it, with the counts computed from the other tables. */
    static JsonObject userInfo(Db db, JsonObject user) {
        JsonObject info = Db.pub(user);
        String mobile = user.get("mobilephone").getAsString();
        int invited = db.where("users", "_invitecode", mobile).size();
        info.addProperty("invitecount", invited);
        info.addProperty("inviteintegral", invited * INVITE_INTEGRAL);
        info.addProperty("shopcartcount", db.where("cart", "_uid", user.get("id").getAsLong()).size());
        return info;
    }

    static JsonObject userByMobile(Db db, String mobile) {
        return mobile.isEmpty() ? null : db.find("users", "mobilephone", mobile);
    }

    static void register(final BackendServer server) {
        // checkApp / checkVersion: the current UpdateInfo from the seed, its url on this server.
        server.route("/api/appversion/check", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) {
                return JsonParser.parseString(req.db.seed("appversion").toString()
                        .replace("{img}", req.server.baseUrl() + "/img"));
            }
        });

        // getMobileCode: a 6-digit code for the phone, kept in place of an SMS.
        server.route("/api/user/GetMobileCode", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                String phone = req.str("Mobilephone").trim();
                int codetype = req.integer("Codetype");
                if (!phone.matches("1\\d{10}")) {
                    throw new BackendServer.Fail("请输入正确的手机号");
                }
                boolean registered = userByMobile(req.db, phone) != null;
                if (codetype == CODE_REGIST && registered) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                if ((codetype == CODE_RESET || codetype == CODE_FORGET) && !registered) {
                    throw new BackendServer.Fail("该手机号未注册");
                }
                if (codetype != CODE_REGIST && codetype != CODE_RESET && codetype != CODE_FORGET) {
                    throw new BackendServer.Fail("验证码类型错误");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                keepCode(phone, code, codetype);
                BackendServer.log("sms code for " + phone + ": " + code);
                return new BackendServer.Result(1, "验证码已发送", null);
            }
        });

        // registUser: checks the code, refuses a registered phone, creates the user (bound to a
        // QQ/WeChat sign-in when serverbindcode holds one from a 301 login).
        server.route("/api/user/Reg", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                String phone = req.str("mobilephone").trim();
                String pwd = req.str("userpwd");
                String invite = req.str("invitecode").trim();
                String bindcode = req.str("serverbindcode");
                if (phone.isEmpty()) {
                    throw new BackendServer.Fail("请输入手机号");
                }
                if (userByMobile(db, phone) != null) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                if (pwd.length() < 6) {
                    throw new BackendServer.Fail("密码至少6位");
                }
                JsonObject inviter = null;
                if (!invite.isEmpty()) {
                    inviter = userByMobile(db, invite);
                    if (inviter == null) {
                        throw new BackendServer.Fail("邀请码无效");
                    }
                }
                String[] bind = null;
                if (!bindcode.isEmpty()) {
                    synchronized (AccountApi.class) {
                        bind = binds.get(bindcode);
                    }
                    if (bind == null) {
                        throw new BackendServer.Fail("第三方登录信息已失效, 请重新登录");
                    }
                }
                useCode(phone, req.str("code"), CODE_REGIST);

                JsonObject user = new JsonObject();
                user.addProperty("id", db.nextId());
                user.addProperty("mobilephone", phone);
                user.addProperty("username", phone);
                user.addProperty("nickname", "车友" + phone.substring(phone.length() - 4));
                user.addProperty("headimg", server.baseUrl() + "/img/head_default.png");
                user.addProperty("sex", 0);
                user.addProperty("birthday", "");
                user.addProperty("integral", 0);
                user.addProperty("balance", 0);
                user.addProperty("ratiocny", RATIOCNY);
                user.addProperty("token", "");
                user.addProperty("_pwd", pwd);
                user.addProperty("_invitecode", invite);
                if (bind != null) {
                    user.addProperty(bind[0].equals(String.valueOf(LOGIN_QQ)) ? "_qqopenid" : "_wxopenid", bind[1]);
                    if (!bind[2].isEmpty()) {
                        user.addProperty("nickname", bind[2]);
                    }
                    if (!bind[3].isEmpty()) {
                        user.addProperty("headimg", bind[3]);
                    }
                    synchronized (AccountApi.class) {
                        binds.remove(bindcode);
                    }
                }
                db.table("users").add(user);
                if (inviter != null) {
                    inviter.addProperty("integral", inviter.get("integral").getAsLong() + INVITE_INTEGRAL);
                }
                return new BackendServer.Result(1, "注册成功", Db.pub(user));
            }
        });

        // login: phone and password (0), or QQ (2) / WeChat (3) by openid; an unknown openid
        // answers 301 with a bind code as raw data, which Reg takes back as serverbindcode.
        server.route("/api/user/Login", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                Db db = req.db;
                int type = req.integer("logintype");
                JsonObject user;
                if (type == LOGIN_PHONE) {
                    String phone = req.str("mobilephone").trim();
                    if (phone.isEmpty()) {
                        phone = req.str("username").trim();
                    }
                    if (phone.isEmpty() || req.str("userpwd").isEmpty()) {
                        throw new BackendServer.Fail("请输入手机号和密码");
                    }
                    user = userByMobile(db, phone);
                    if (user == null) {
                        throw new BackendServer.Fail("该手机号未注册");
                    }
                    if (!user.get("_pwd").getAsString().equals(req.str("userpwd"))) {
                        throw new BackendServer.Fail("密码错误");
                    }
                } else if (type == LOGIN_QQ || type == LOGIN_WX) {
                    String openid = req.str("openid");
                    if (openid.isEmpty()) {
                        throw new BackendServer.Fail("第三方登录信息不完整");
                    }
                    user = db.find("users", type == LOGIN_QQ ? "_qqopenid" : "_wxopenid", openid);
                    if (user == null) {
                        String bindcode = UUID.randomUUID().toString().replace("-", "");
                        synchronized (AccountApi.class) {
                            binds.put(bindcode, new String[]{String.valueOf(type), openid,
                                    req.str("nickname"), req.str("headimg")});
                        }
                        return new BackendServer.Result(301, "请绑定手机号", new BackendServer.RawText(bindcode));
                    }
                } else {
                    throw new BackendServer.Fail("不支持的登录方式");
                }
                db.newToken(user);
                return new BackendServer.Result(1, "登录成功", userInfo(db, user));
            }
        });

        // getUserInfo: the user the Token belongs to, token included.
        server.route("/api/user/userinfo", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                JsonObject user = req.db.userByToken(req.str("Token"));
                if (user == null) {
                    throw new BackendServer.Fail("登录已失效, 请重新登录");
                }
                return userInfo(req.db, user);
            }
        });

        // updatePwd: Type 1 forgot (code of type 4), Type 2 change (code of type 3).
        server.route("/api/user/updatepwd", new BackendServer.Endpoint() {
            @Override
            public Object handle(Req req) throws BackendServer.Fail {
                String phone = req.str("mobilephone").trim();
                String pwd = req.str("Userpwd");
                JsonObject user = userByMobile(req.db, phone);
                if (user == null) {
                    throw new BackendServer.Fail("该手机号未注册");
                }
                if (pwd.length() < 6) {
                    throw new BackendServer.Fail("密码至少6位");
                }
                JsonObject me = req.user();
                if (req.integer("Type") == 2 && me != null && me != user) {
                    throw new BackendServer.Fail("手机号与当前账号不符");
                }
                useCode(phone, req.str("code"), req.integer("Type") == 2 ? CODE_RESET : CODE_FORGET);
                user.addProperty("_pwd", pwd);
                return new BackendServer.Result(1, "修改成功", null);
            }
        });
    }
}
