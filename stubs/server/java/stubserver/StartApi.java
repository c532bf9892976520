package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The start of the app (data/start.json): visitor login, token refresh, the silent auth / app config answer,
 * the dictionary, the launch ad, the launch images and the home pop-up.
 */
final class StartApi implements Module {
    private final JsonObject data = Data.read("start.json").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.open("GET", "/app/visitor", call -> {
            JsonObject visitor = new JsonObject();
            boolean allowed = data.getAsJsonObject("visitor").get("allowLogin").getAsBoolean();
            visitor.addProperty("isAllowLogin", allowed ? "1" : "0");
            if (allowed) visitor.addProperty("token", server.sessions.issue(Users.VISITOR_ID).token);
            return Reply.ok(visitor);
        });

        server.get("/app/user/refreshToken", call -> Reply.ok(server.sessions.refresh(call.session()).token));

        server.get("/app/content/slient", call -> {
            JsonObject content = data.getAsJsonObject("content").deepCopy();
            content.addProperty("domain", call.baseUrl());
            JsonObject version = content.getAsJsonObject("appVersion");
            for (String link : new String[]{"registrationLink", "updateUrl"}) {
                version.addProperty(link, call.absolute(version.get(link).getAsString()));
            }
            for (String link : new String[]{"aptitudeUrl", "signleafletUrl", "onlineEntryUrl"}) {
                content.addProperty(link, call.absolute(content.get(link).getAsString()));
            }
            JsonArray startup = startup(call, 2);
            content.add("startAd", startup.size() > 0 ? startup.get(0) : null);
            content.add("user", server.users.view(call.session()));
            return Reply.ok(content);
        });

        Handler dictionary = call -> Reply.ok(data.get("dictionary"));
        server.get("/api/dic/read/all", dictionary);
        server.post("/api/dic/read/all", dictionary);

        // Launch ads of a module for this platform and screen size that have not ended yet.
        server.put("/app/module/queryByModuleCode", call -> {
            String moduleCode = call.required("moduleCode", "moduleCode 不能为空");
            JsonArray ads = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : data.getAsJsonArray("modules")) {
                JsonObject ad = e.getAsJsonObject();
                if (!moduleCode.equals(ad.get("moduleCode").getAsString())) continue;
                if (!call.param("platForm", "android").equals(ad.get("platForm").getAsString())) continue;
                if (call.param("size") != null && !call.param("size").equals(ad.get("size").getAsString())) continue;
                if (millis(ad.get("endTime").getAsString()) < now) continue;
                JsonObject item = new JsonObject();
                for (String field : new String[]{"startTime", "endTime"}) item.add(field, ad.get(field));
                item.addProperty("img", call.absolute(ad.get("img").getAsString()));
                item.addProperty("url", call.absolute(ad.get("url").getAsString()));
                ads.add(item);
            }
            return Reply.wrapped(ads);
        });

        server.get("/app/startup/query", call -> Reply.ok(startup(call, call.intParam("type", 2))));

        // The pop-up whose time window holds now; none answers a failure (the app then shows nothing).
        server.get("/app/exhibition/popUp", call -> {
            long now = System.currentTimeMillis();
            for (JsonElement e : data.getAsJsonArray("popUps")) {
                JsonObject popUp = e.getAsJsonObject();
                if (millis(popUp.get("effectTimeStart").getAsString()) <= now && now <= millis(popUp.get("effectTimeEnd").getAsString())) {
                    JsonObject answer = popUp.deepCopy();
                    answer.addProperty("img", call.absolute(popUp.get("img").getAsString()));
                    answer.addProperty("url", call.absolute(popUp.get("url").getAsString()));
                    return Reply.ok(answer);
                }
            }
            return Reply.fail(404, "暂无弹窗");
        });
    }

    /** The launch images of a type, with absolute image URLs. */
    private JsonArray startup(Call call, int type) {
        JsonArray images = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("startup")) {
            JsonObject image = e.getAsJsonObject();
            if (image.get("type").getAsInt() != type) continue;
            JsonObject item = new JsonObject();
            item.add("imgSize", image.get("imgSize"));
            item.add("retentionTime", image.get("retentionTime"));
            item.addProperty("imgUrl", call.absolute(image.get("imgUrl").getAsString()));
            images.add(item);
        }
        return images;
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in start.json: " + time);
        }
    }
}
