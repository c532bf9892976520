package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The articles tab (data/article.json): the column tree, the column banners, articles and classroom videos listed
 * by column or found by keyword (title or related product name) in pages, and the popular products offered as
 * search chips.
 */
final class ArticleApi implements Module {
    private final JsonObject data = Data.read("article.json").getAsJsonObject();

    @Override
    public void register(StubServer server) {
        server.get("/api/introduction/colum/tree", call -> Reply.ok(data.get("columns")));

        server.get("/api/introduction/read/banner", call -> {
            JsonArray banners = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("banners")) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                for (String link : new String[]{"mobileImg", "pcImg", "url"}) {
                    banner.addProperty(link, call.absolute(banner.get(link).getAsString()));
                }
                banners.add(banner);
            }
            return Reply.ok(banners);
        });

        // Read both ways: data as the list (RequestCallback), and the whole body with httpCode and the paging
        // figures (IntroductionResponse).
        server.post("/api/introduction/read/page", call -> {
            List<JsonObject> found = find(call);
            int pageNum = Math.max(1, call.intParam("pageNum", 1));
            int pageSize = Math.max(1, call.intParam("pageSize", 20));
            JsonArray page = new JsonArray();
            for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
                page.add(withLinks(found.get(i), call));
            }
            return Reply.ok(page).with("httpCode", Reply.OK).with("total", found.size())
                    .with("size", pageSize).with("current", pageNum)
                    .with("pages", (found.size() + pageSize - 1) / pageSize);
        });

        // queryGroupInsurance=1 asks for the group insurance products, otherwise the others.
        server.get("/app/productBase/popularProduct", call -> {
            boolean group = "1".equals(call.param("queryGroupInsurance"));
            JsonArray products = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("popularProducts")) {
                JsonObject product = e.getAsJsonObject();
                if (group != product.get("groupInsurance").getAsBoolean()) continue;
                JsonObject item = new JsonObject();
                item.addProperty("productName", product.get("productName").getAsString());
                item.addProperty("url", call.absolute(product.get("url").getAsString()));
                products.add(item);
            }
            return Reply.ok(products);
        });
    }

    /** The articles of the asked columns (columnIds), or those whose title or product names hold searchKey. */
    private List<JsonObject> find(Call call) {
        JsonElement ids = call.json().isJsonObject() ? call.json().getAsJsonObject().get("columnIds") : null;
        Set<String> columns = new HashSet<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (!id.isJsonNull()) columns.add(id.getAsString());
            }
        }
        String key = call.param("searchKey", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (!columns.isEmpty() ? inColumns(article, columns) : !key.isEmpty() && matches(article, key)) {
                found.add(article);
            }
        }
        return found;
    }

    private static boolean inColumns(JsonObject article, Set<String> columns) {
        for (JsonElement id : article.getAsJsonArray("columnIds")) {
            if (columns.contains(id.getAsString())) return true;
        }
        return false;
    }

    private static boolean matches(JsonObject article, String key) {
        if (article.get("title").getAsString().contains(key)) return true;
        for (JsonElement name : article.getAsJsonArray("productName")) {
            if (name.getAsString().contains(key)) return true;
        }
        return false;
    }

    private static JsonObject withLinks(JsonObject article, Call call) {
        JsonObject copy = article.deepCopy();
        for (String link : new String[]{"coverImg", "url"}) {
            if (copy.has(link)) copy.addProperty(link, call.absolute(copy.get(link).getAsString()));
        }
        if (copy.has("materials")) {
            for (JsonElement m : copy.getAsJsonArray("materials")) {
                JsonObject material = m.getAsJsonObject();
                for (String link : new String[]{"videoImg", "materialUrl"}) {
                    material.addProperty(link, call.absolute(material.get(link).getAsString()));
                }
            }
        }
        return copy;
    }
}
