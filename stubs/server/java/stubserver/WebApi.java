package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The web container's part (data/web.json): the H5 pages the app opens (on the hosts the app's "H5_HOST"
 * setting points here), a product's page and its detail for sharing and the favourite toggle (for the products
 * and gifts of ProductApi's catalogue), the files pages link to and the update package the version info names
 * (/h5/download).
 */
final class WebApi implements Module {
    /** The pages' call into the app (cordova.exec on the AppBridge plugin), and the answer shown in #result. */
    static final String BRIDGE_SCRIPT = "<script>function bridge(action, args, done) { cordova.exec(done || function () {},"
            + " function (e) { document.getElementById('result').textContent = e; }, 'AppBridge', action, args); }"
            + " function show(r) { document.getElementById('result').textContent = r && r.message ? r.message + (r.result ? '：' + r.result : '') : '完成'; }</script>";

    private final JsonObject data = Data.read("web.json").getAsJsonObject();
    /** userId -> the product codes the user has collected. */
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    private StubServer server;

    /** The product codes a user has collected. */
    Set<String> favourites(String userId) {
        return favourites.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.get("/app/productBase/detail", call -> {
            JsonObject product = product(call.required("productCode", "productCode 不能为空"));
            if (product == null) return Reply.fail(500, "产品不存在");
            JsonObject detail = new JsonObject();
            for (String field : new String[]{"productCode", "productName", "feature"}) detail.add(field, product.get(field));
            detail.addProperty("mobileCover", call.absolute(product.get("mobileCover").getAsString()));
            detail.addProperty("insureUrl", call.absolute(product.get("insureUrl").getAsString()));
            detail.addProperty("isCollect", favourites(call.session().userId).contains(product.get("productCode").getAsString()) ? "1" : "0");
            return Reply.ok(detail);
        });

        // Toggles the favourite. The app takes code 1 as "done" (WebActivity.toggleCollect acts on it).
        server.post("/app/productBase/collect", call -> {
            String code = call.required("productCode", "productCode 不能为空");
            if (product(code) == null) return Reply.fail(500, "产品不存在");
            Set<String> mine = favourites(call.session().userId);
            boolean collected = mine.add(code) || !mine.remove(code);
            return Reply.fail(1, collected ? "收藏成功" : "已取消收藏");
        });

        // A product's page: with isShare=1 the app adds its share button; the page asks for the favourite star.
        server.open("GET", "/apps/product/*", call -> {
            JsonObject product = product(call.param("productCode", call.param("zyxx", "")));
            if (product == null) return page("产品", "<p>产品不存在</p>");
            String code = product.get("productCode").getAsString();
            String userId = sessionUser(server, call);
            String collected = userId != null && favourites(userId).contains(code) ? "1" : "0";
            return page(product.get("productName").getAsString(),
                    "<img src=\"" + call.absolute(product.get("mobileCover").getAsString()) + "\" width=\"100%\">"
                            + "<p>" + product.get("feature").getAsString() + "</p>"
                            + "<p><a href=\"" + call.absolute(product.get("manual").getAsString()) + "\">产品条款（PDF）</a></p>"
                            + "<script>document.addEventListener('deviceready', function () {"
                            + "cordova.exec(null, null, 'WebMenu', 'setCollectState', ['" + code + "', '" + collected + "', '1']);"
                            + "});</script>");
        });

        // The agreements the launch and login screens link to (/app/index/redirect?type=...).
        server.open("GET", "/app/index/redirect", call -> {
            JsonElement title = data.getAsJsonObject("agreements").get(call.param("type", ""));
            if (title == null) return Reply.httpStatus(404, "no such agreement");
            return page(title.getAsString(), "<p>" + title.getAsString() + "（示例文本）</p>");
        });

        // The other pages the app names: a page with its title.
        Handler named = call -> {
            JsonElement title = data.getAsJsonObject("pages").get(call.path);
            if (title == null) return Reply.httpStatus(404, "no such page: " + call.path);
            return page(title.getAsString(), "<p>" + title.getAsString() + "</p>");
        };
        server.open("GET", "/apps/*", named);
        server.open("GET", "/friends/*", named);

        server.open("GET", "/files/*", call -> {
            String name = call.path.substring("/files/".length());
            if (!name.endsWith(".pdf")) return Reply.httpStatus(404, "no such file");
            return Reply.bytes("application/pdf", pdf(name));
        });

        // The update package the version info's updateUrl names.
        server.open("GET", "/h5/download", call -> Reply.bytes("application/vnd.android.package-archive",
                updatePackage(data.getAsJsonObject("update").get("sizeKb").getAsInt())));
    }

    /** A product or gift of the catalogue as its page shows it, or null. */
    private JsonObject product(String code) {
        JsonObject entry = server.module(ProductApi.class).catalogued(code);
        if (entry == null) return null;
        boolean gift = !entry.has("imageUrl");
        JsonObject product = new JsonObject();
        product.addProperty("productCode", code);
        product.add("productName", entry.get("productName"));
        product.add("feature", entry.get(gift ? "description" : "productDescription"));
        product.add("mobileCover", entry.get(gift ? "mobileCover" : "imageUrl"));
        product.addProperty("insureUrl", "/apps/product/insure?productCode=" + code);
        product.addProperty("manual", "/files/" + code + "-terms.pdf");
        return product;
    }

    /** The user of the "token" cookie the web view sends, or null. */
    static String sessionUser(StubServer server, Call call) {
        String cookies = call.header("Cookie");
        if (cookies == null) return null;
        for (String part : cookies.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("token")) {
                try {
                    return server.sessions.require(pair[1]).userId;
                } catch (Reply.Failure e) {
                    return null;
                }
            }
        }
        return null;
    }

    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>");
    }

    /** A one-page PDF naming the file. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 40 780 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A zip of the given size (stored, not compressed) standing for the app's next package. */
    private static byte[] updatePackage(int sizeKb) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                byte[] note = "stand-in update package\n".getBytes(StandardCharsets.UTF_8);
                byte[] payload = new byte[sizeKb * 1024];
                for (int i = 0; i < payload.length; i++) payload[i] = note[i % note.length];
                ZipEntry entry = new ZipEntry("update.txt");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(payload.length);
                CRC32 crc = new CRC32();
                crc.update(payload);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(payload);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
