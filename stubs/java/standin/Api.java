package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in server's routes: each area of the API adds its paths here; and the reply shapes the app reads. */
public final class Api {

    public interface Handler {
        Object handle(StandInServer.Request request) throws Exception;
    }

    /** A handler that needs a logged-in user. */
    public interface UserHandler {
        Object handle(StandInServer.Request request, JsonObject user) throws Exception;
    }

    static void register(Map<String, Handler> routes, Store store) {
        Home.register(routes, store);
        Account.register(routes, store);
        Orders.register(routes, store);
        Money.register(routes, store);
        Coupons.register(routes, store);
        Drivers.register(routes, store);
        Lines.register(routes, store);
        Profile.register(routes, store);
        Messages.register(routes, store);
    }

    /** Adds a route; paths match without regard to case (the app spells some differently). */
    static void route(Map<String, Handler> routes, String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    /** Adds a route that answers -1001 (login timed out) unless the request's token is a live session. */
    static void userRoute(Map<String, Handler> routes, Store store, String path, UserHandler handler) {
        route(routes, path, request -> {
            JsonObject user = store.user(request);
            return user == null ? fail(-1001, "登录超时，请重新登录") : handler.handle(request, user);
        });
    }

    public static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        reply.addProperty("message", "成功");
        reply.add("result", result);
        return reply;
    }

    public static JsonObject ok(String result) {
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("result", result);
        return reply;
    }

    public static JsonObject fail(int errcode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("message", message);
        return reply;
    }
}
