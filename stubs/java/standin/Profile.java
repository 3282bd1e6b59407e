package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;

/**
 * Stand-in API: profile, industries and company (seed: stubs/seed/profile.json: "industries", the industry tree
 * [{name, id, child[{name, id}]}]; "companies", each {owner, customerName, companyFname, contractName, contractPhone,
 * saleName, salePhone, projectName, projectPhone}). Uploaded avatars are kept in the collection "headPics"
 * {id, owner, image (Base64)} and served back at https://www.freight.example/uploadfile/head/<id>.jpg.
 */
final class Profile {
    private static final String HEAD_PIC_URL = "https://www.freight.example";
    private static final String HEAD_PIC_PATH = "/uploadfile/head/";

    private Profile() {
    }

    static void register(Map<String, Api.Handler> routes, Store store) {
        // Multipart: the field param is JSON text {token, and nickName, sex, phone, industry or backupPhone}; the file
        // head_pic is a new avatar, whose URL is the result.
        Api.route(routes, "/cschedulev1/security/user/updateInfo", request -> {
            JsonObject param = new JsonParser().parse(request.str("param")).getAsJsonObject();
            String userName = param.has("token") ? store.sessions.get(param.get("token").getAsString()) : null;
            JsonObject user = userName == null ? null : store.find("users", "userName", userName);
            if (user == null) {
                return Api.fail(-1001, "登录超时，请重新登录");
            }
            for (String field : new String[]{"nickName", "sex", "phone", "industry", "backupPhone"}) {
                if (param.has(field)) {
                    user.addProperty(field, param.get(field).getAsString());
                }
            }
            byte[] image = request.files.get("head_pic");
            if (image == null) {
                return Api.ok((JsonElement) null);
            }
            String id = String.valueOf(store.newId());
            JsonObject headPic = new JsonObject();
            headPic.addProperty("id", id);
            headPic.addProperty("owner", userName);
            headPic.addProperty("image", Base64.getEncoder().encodeToString(image));
            store.list("headPics").add(headPic);
            String path = HEAD_PIC_PATH + id + ".jpg";
            Api.route(routes, path, r -> {
                JsonObject stored = store.find("headPics", "id", id);
                return stored == null ? Api.fail(-1, "图片不存在") : Base64.getDecoder().decode(stored.get("image").getAsString());
            });
            user.addProperty("headPic", HEAD_PIC_URL + path);
            return Api.ok(HEAD_PIC_URL + path);
        });

        Api.userRoute(routes, store, "/cschedulev1/driverManage/driver/basic_info/industry",
                (request, user) -> Api.ok(store.list("industries")));

        Api.userRoute(routes, store, "/cschedulev1/customermanage/customer/query", (request, user) -> {
            JsonObject company = store.find("companies", "owner", user.get("userName").getAsString());
            if (company == null) {
                return Api.fail(-1, "暂无企业信息");
            }
            JsonObject result = company.deepCopy();
            result.remove("owner");
            return Api.ok(result);
        });

        // The current user, in the shape the app caches (cacheUser).
        Api.userRoute(routes, store, "/cschedulev1/payment/repayment", (request, user) -> {
            JsonObject result = new JsonObject();
            result.add("head", user.get("headPic"));
            result.add("nickName", user.get("nickName"));
            result.add("username", user.get("userName"));
            result.add("phone", user.get("phone"));
            result.add("sex", user.get("sex"));
            result.add("industry", user.get("industry"));
            result.add("integral", user.get("score"));
            result.add("status", user.get("status"));
            return Api.ok(result);
        });
    }
}
