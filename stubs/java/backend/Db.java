/*
 * Part of the backend stand-in (see BackendServer): its in-memory state. Each table is a list of
 * JSON objects whose keys are the field names the app's beans read. Tables start from the seed
 * data (seed.json beside this class); every change lives in memory only.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Db {
    private final BackendServer server;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final JsonObject seed;
    private long lastId = 100000;

    Db(BackendServer server) {
        this.server = server;
        InputStream in = Db.class.getResourceAsStream("/backend/seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : seed.keySet()) {
            if (seed.get(name).isJsonArray()) {
                List<JsonObject> rows = table(name);
                for (JsonElement e : seed.getAsJsonArray(name)) {
                    if (e.isJsonObject()) {
                        rows.add(withUrls(e.getAsJsonObject()));
                    }
                }
            }
        }
    }

    /** The seed's value under name (objects and plain values; arrays become tables). */
    public JsonElement seed(String name) {
        return seed.get(name);
    }

    /** The table of that name, created empty on first use. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A new id, unique in this server. */
    public long nextId() {
        return ++lastId;
    }

    /** The first row of table whose key equals value (compared as text), or null. */
    public JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && same(row.get(key), value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row of table whose key equals value (compared as text). */
    public List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && same(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean same(JsonElement e, Object value) {
        String text = e.getAsString();
        if (value instanceof Number && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return e.getAsDouble() == ((Number) value).doubleValue();
        }
        return text.equals(String.valueOf(value));
    }

    /** Removes the user's rows of table whose key equals value; true when any was there. */
    public boolean removeMine(String table, JsonObject user, String key, long value) {
        boolean removed = false;
        Iterator<JsonObject> it = table(table).iterator();
        while (it.hasNext()) {
            JsonObject row = it.next();
            if (row.get("_uid").getAsLong() == user.get("id").getAsLong() && row.get(key).getAsLong() == value) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    /** A fresh token for user. */
    public String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("token", token);
        return token;
    }

    /** One page (1-based) of rows. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** {"rdata":[...]} of one page, as paged lists come. */
    public static JsonObject rdata(List<JsonObject> rows, int page, int size) {
        JsonObject o = new JsonObject();
        o.add("rdata", array(page(rows, page, size)));
        return o;
    }

    /** A copy of row without its internal keys (those starting with "_", such as "_uid", "_pwd"). */
    public static JsonObject pub(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (String key : row.keySet()) {
            if (!key.startsWith("_")) {
                copy.add(key, row.get(key));
            }
        }
        return copy;
    }

    public static JsonArray array(Collection<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(pub(row));
        }
        return a;
    }

    /** Keeps an uploaded image and answers its URL. */
    public String saveImage(byte[] bytes, String ext) {
        String name = nextId() + "." + (ext == null || ext.isEmpty() ? "png" : ext.replace(".", ""));
        images.put(name, bytes);
        return server.baseUrl() + "/img/" + name;
    }

    /** An uploaded image, or the placeholder for every other name. */
    byte[] image(String name) {
        byte[] bytes = images.get(name);
        if (bytes != null) {
            return bytes;
        }
        try (InputStream in = Db.class.getResourceAsStream("/backend/placeholder.png")) {
            return BackendServer.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Seed texts "{img}/x.png" point at this server. */
    private JsonObject withUrls(JsonObject row) {
        return JsonParser.parseString(row.toString().replace("{img}", server.baseUrl() + "/img")).getAsJsonObject();
    }
}
