package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;
import com.briterel.aa.ui.fragments.website.WebsiteSettingsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The micro-store tests' shared steps: sign an agent in, open the store from its app link, open
 * its settings panel, and read the store's state from the stand-in backend as the agent.
 */
final class StoreSupport {
    private static String token;

    private StoreSupport() {
    }

    /** Signs in agent 1001 (as a login does: a session on the server and the stored user). */
    static void signIn(StubServerRule backend) {
        token = LoginSupport.signedIn(backend.server, "1001").getToken();
    }

    /** Opens the store preview from the tool-grid link, once its header (share, settings) shows. */
    static WebsiteHomeActivity openStore() throws InterruptedException {
        Intent route = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("fqzl://website"));
        WebsiteHomeActivity home = Robolectric.buildActivity(WebsiteHomeActivity.class, route).setup().get();
        Launch.waitFor("the store header", () -> home.headerView.getVisibility() == View.VISIBLE);
        return home;
    }

    static WebsiteHomeFragment fragment(WebsiteHomeActivity home) {
        return (WebsiteHomeFragment) home.homeFragment;
    }

    /** Taps the settings button; returns the panel's rows (0 页面配色 ... 6 微信分享设置). */
    static View[] openSettings(WebsiteHomeActivity home) throws InterruptedException {
        home.settingsButton.performClick();
        Launch.waitFor("the settings panel", () -> home.settingsFragment != null && home.settingsFragment.isResumed());
        ViewGroup items = home.settingsFragment.requireView().findViewById(com.briterel.aa.R.id.settings_items);
        assertEquals(9, items.getChildCount());
        View[] rows = new View[7];
        for (int i = 0; i < 7; i++) {
            rows[i] = items.getChildAt(i + 1);
        }
        return rows;
    }

    static WebsiteSettingsFragment settings(WebsiteHomeActivity home) {
        return (WebsiteSettingsFragment) home.settingsFragment;
    }

    /** The banner page the user taps (the banner's first image). */
    static View bannerPage(View banner) {
        ViewPager pager = find(banner, ViewPager.class);
        return pager.getChildAt(0);
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The "data.data" (or "data") of a POST to the backend as the signed-in agent. */
    static JsonElement call(StubServerRule backend, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject answer = JsonParser.parseString(s.next()).getAsJsonObject();
            JsonElement data = answer.get("data");
            return data.isJsonObject() && data.getAsJsonObject().has("data") ? data.getAsJsonObject().get("data") : data;
        }
    }

    /** The store header as the backend now holds it. */
    static JsonObject store(StubServerRule backend) throws Exception {
        return call(backend, "/app/custom/query", "{}").getAsJsonObject();
    }
}
