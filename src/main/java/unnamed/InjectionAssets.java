/*
 * Maps a requested path to a stream from the app's assets, paired with a MIME type guessed from
 * the extension. find cuts off the query and fragment, strips leading slashes and opens the asset
 * through the application's AssetManager. Any failed open yields null rather than an exception.
 * One shared instance serves all callers.
 */
package unnamed;

import android.content.res.AssetManager;

import com.briterel.aa.WtsApp;

import java.io.IOException;
import java.io.InputStream;

/**
 * The scripts the web page asks for under https://injection/ (cordova.js and what it loads),
 * read from the app's assets at the same path ("www/cordova.js").
 */
public final class InjectionAssets {

    private static final InjectionAssets INSTANCE = new InjectionAssets();

    public static InjectionAssets getInstance() {
        return INSTANCE;
    }

    public static final class Resource {
        private final String mimeType;
        private final InputStream data;

        Resource(String mimeType, InputStream data) {
            this.mimeType = mimeType;
            this.data = data;
        }

        public String getMimeType() {
            return mimeType;
        }

        public InputStream getData() {
            return data;
        }
    }

    /**
     * The asset at path (query and fragment ignored), or null when the app has none there.
     */
    public Resource find(String path) {
        if (path == null) {
            return null;
        }
        // Cuts at whichever of ? or # comes first. For "www/cordova.js?v=2#x", end becomes the
        // index of ?, leaving "www/cordova.js".
        int end = path.length();
        for (char c : new char[]{'?', '#'}) {
            int at = path.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        String assetPath = path.substring(0, end);
        // Asset paths are relative to the assets root, so "/www/a.js" and "//www/a.js" both become
        // "www/a.js".
        while (assetPath.startsWith("/")) {
            assetPath = assetPath.substring(1);
        }
        AssetManager assets = WtsApp.getContext().getAssets();
        try {
            return new Resource(mimeTypeOf(assetPath), assets.open(assetPath));
        } catch (IOException e) {
            return null;
        }
    }

    static String mimeTypeOf(String path) {
        // The name is lowercased first, so "APP.JS" matches too. Unknown extensions fall back to
        // octet-stream.
        String name = path.toLowerCase();
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }
}
