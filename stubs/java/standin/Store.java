package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's state: named collections (users, orders, ...) loaded from the JSON seed files in
 * stubs/seed (each file's top-level keys become collections), the open sessions and the SMS codes it has sent.
 */
public final class Store {
    public JsonObject data;
    /** token -> the user's userName (phone). */
    public final Map<String, String> sessions = new HashMap<>();
    /** phone -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private long nextId;

    Store() {
        load();
    }

    synchronized void load() {
        data = new JsonObject();
        sessions.clear();
        smsCodes.clear();
        nextId = 100000;
        File[] files = new File(System.getProperty("standin.seed", "stubs/seed")).listFiles();
        if (files == null) {
            throw new IllegalStateException("no seed files in stubs/seed (run from the project folder)");
        }
        for (File file : files) {
            if (!file.getName().endsWith(".json")) continue;
            try {
                JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    data.add(entry.getKey(), entry.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The collection of that name (created empty when the seed has none). */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object in the collection whose field has that value, or null. */
    public JsonObject find(String collection, String field, String value) {
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    /** The logged-in user whose token the request carries, or null. */
    public JsonObject user(StandInServer.Request request) {
        String userName = sessions.get(request.str("token"));
        return userName == null ? null : find("users", "userName", userName);
    }

    /** The items of the collection that belong to the user (their owner is the user's userName). */
    public List<JsonObject> owned(String collection, JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            if (owner(user).equals(text(e.getAsJsonObject(), "owner"))) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    static String owner(JsonObject user) {
        return user.get("userName").getAsString();
    }

    /** A field as text: "" when absent or null, JSON text when it is an object or array. */
    static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The whole number the text holds ("12.0" for 12, as the app sends numbers back), or -1. */
    static long number(String text) {
        try {
            return (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The finite number the text holds, or null. */
    static Double decimal(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isInfinite(value) || Double.isNaN(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
