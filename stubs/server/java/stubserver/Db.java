package stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The backend's state: named tables of JSON rows, kept in memory for the life of the process, first filled from the
 * data file beside the server (catalogues and seed accounts). Every access goes through {@link #LOCK}.
 */
public final class Db {

    public static final Object LOCK = new Object();
    private static final Map<String, List<JsonObject>> TABLES = new HashMap<String, List<JsonObject>>();
    private static long nextId = 100000;

    private Db() {
    }

    /** Loads every array of the data file as a table, every other value into the table "config" as one row. */
    public static void load(Path data) throws Exception {
        try (Reader r = new InputStreamReader(Files.newInputStream(data), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            synchronized (LOCK) {
                JsonObject config = new JsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        for (JsonElement row : e.getValue().getAsJsonArray()) {
                            table(e.getKey()).add(row.getAsJsonObject());
                            // new ids start above the seed accounts' numbers
                            String hino = str(row.getAsJsonObject(), "hino");
                            if (hino.matches("[0-9]{1,15}")) {
                                nextId = Math.max(nextId, Long.parseLong(hino));
                            }
                        }
                    } else {
                        config.add(e.getKey(), e.getValue());
                    }
                }
                table("config").add(config);
            }
        }
    }

    public static List<JsonObject> table(String name) {
        synchronized (LOCK) {
            List<JsonObject> t = TABLES.get(name);
            if (t == null) {
                t = new ArrayList<JsonObject>();
                TABLES.put(name, t);
            }
            return t;
        }
    }

    /** the one row of the table "config" (scalar values of the data file) */
    public static JsonObject config() {
        return table("config").get(0);
    }

    public static String newId() {
        synchronized (LOCK) {
            return String.valueOf(++nextId);
        }
    }

    /** the first row whose field equals value, or null */
    public static JsonObject find(String table, String field, String value) {
        synchronized (LOCK) {
            for (JsonObject row : table(table)) {
                if (value.equals(str(row, field))) {
                    return row;
                }
            }
            return null;
        }
    }

    /** every row whose fields equal the given pairs (field, value, field, value ...) */
    public static List<JsonObject> where(String table, String... pairs) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (LOCK) {
            for (JsonObject row : table(table)) {
                boolean all = true;
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    all &= pairs[i + 1].equals(str(row, pairs[i]));
                }
                if (all) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    public static void insert(String table, JsonObject row) {
        synchronized (LOCK) {
            table(table).add(row);
        }
    }

    public static int delete(String table, String... pairs) {
        synchronized (LOCK) {
            List<JsonObject> gone = where(table, pairs);
            table(table).removeAll(gone);
            return gone.size();
        }
    }

    public static String str(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** a copy of the row with only the given fields, each as a string ("" when absent) */
    public static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            JsonElement e = row.get(f);
            if (e != null && !e.isJsonPrimitive() && !e.isJsonNull()) {
                o.add(f, e.deepCopy());
            } else {
                o.addProperty(f, str(row, f));
            }
        }
        return o;
    }

    public static JsonArray array(List<JsonObject> rows, String... fields) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(fields.length == 0 ? r.deepCopy() : pick(r, fields));
        }
        return a;
    }

    /** rows [page*size, page*size+size) of the list (page counts from 0) */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, page * size);
        if (from >= rows.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
