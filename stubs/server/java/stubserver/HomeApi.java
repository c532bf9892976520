package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's content (data/home.json): the main banner, the latest platform messages (paged), the
 * headline banner and the empowerment cards (paged).
 */
final class HomeApi implements Module {
    private final JsonObject data = Data.read("home.json").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        // HomeInfo reads data.data.banner.
        server.get("/app/module/initHomePage", call -> {
            JsonObject modules = new JsonObject();
            modules.add("banner", links(call, data.getAsJsonArray("banner"), "img", "url"));
            return Reply.wrapped(modules);
        });

        server.put("/app/mechanIndex/msg/list", call -> {
            List<JsonObject> messages = new ArrayList<>();
            for (JsonElement e : links(call, data.getAsJsonArray("messages"), "img", "url")) messages.add(e.getAsJsonObject());
            JsonArray page = new JsonArray();
            for (JsonObject message : Paging.page(messages, call, 10)) page.add(message);
            return Reply.ok(page);
        });

        server.get("/app/query/headlineBanner", call -> {
            JsonArray banners = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("headlineBanners")) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                banner.addProperty("mobilePic", call.absolute(banner.get("mobilePic").getAsString()));
                if ("1".equals(banner.get("jumpType").getAsString())) {
                    banner.addProperty("jumpUrl", call.absolute(banner.get("jumpUrl").getAsString()));
                }
                banners.add(banner);
            }
            return Reply.ok(banners);
        });

        server.post("/plat/energizeMechan/api/queryEnergizeListV2", call -> {
            JsonObject energize = data.getAsJsonObject("energize");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : links(call, energize.getAsJsonArray("items"), "imageUrl", "url")) items.add(e.getAsJsonObject());
            JsonArray page = new JsonArray();
            for (JsonObject item : Paging.page(items, call, 20)) page.add(item);
            JsonObject answer = new JsonObject();
            answer.addProperty("banner", call.absolute(energize.get("banner").getAsString()));
            answer.add("energizes", page);
            return Reply.ok(answer);
        });
    }

    /** A copy of the items with the given fields made absolute URLs of this server. */
    private static JsonArray links(Call call, JsonArray items, String... fields) {
        JsonArray copy = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String field : fields) {
                if (item.has(field)) item.addProperty(field, call.absolute(item.get(field).getAsString()));
            }
            copy.add(item);
        }
        return copy;
    }
}
