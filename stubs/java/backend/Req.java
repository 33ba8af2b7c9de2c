/*
 * Part of the backend stand-in (see BackendServer): one decoded request.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {
    public final BackendServer server;
    public final Db db;
    /** The decoded "data": the call's parameters plus random, devicetype, imei, token... */
    public final JsonObject params;

    Req(BackendServer server, JsonObject params) {
        this.server = server;
        this.db = server.db;
        this.params = params;
    }

    public boolean has(String name) {
        return params.has(name) && !params.get(name).isJsonNull();
    }

    public String str(String name) {
        return has(name) ? params.get(name).getAsString() : "";
    }

    public long num(String name) {
        return has(name) && !str(name).isEmpty() ? (long) Double.parseDouble(str(name)) : 0;
    }

    public int integer(String name) {
        return (int) num(name);
    }

    public double dbl(String name) {
        return has(name) && !str(name).isEmpty() ? Double.parseDouble(str(name)) : 0;
    }

    /** A parameter the app sends as a JSON array (org.json's JSONArray arrives as its text or as an array). */
    public JsonElement json(String name) {
        if (!has(name)) {
            return null;
        }
        JsonElement e = params.get(name);
        return e.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(e.getAsString()) : e;
    }

    /** The user the "token" (or "Token") belongs to, or null. */
    public JsonObject user() {
        JsonObject user = db.userByToken(str("token"));
        return user != null ? user : db.userByToken(str("Token"));
    }

    /** The logged-in user; fails when there is none. */
    public JsonObject needUser() throws BackendServer.Fail {
        JsonObject user = user();
        if (user == null) {
            throw new BackendServer.Fail("请先登录");
        }
        return user;
    }

    /** currentpage (1-based, any case of the name), default 1. */
    public int page() {
        for (String k : params.keySet()) {
            if (k.equalsIgnoreCase("currentpage")) {
                return Math.max(1, integer(k));
            }
        }
        return 1;
    }

    /** pagesize (any case of the name), default 10. */
    public int pageSize() {
        for (String k : params.keySet()) {
            if (k.equalsIgnoreCase("pagesize")) {
                return integer(k) > 0 ? integer(k) : 10;
            }
        }
        return 10;
    }
}
