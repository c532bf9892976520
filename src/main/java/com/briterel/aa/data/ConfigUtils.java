/*
 * Holds app-wide configuration helpers: a size bucket picked from the screen's height-to-width
 * ratio, a download that caches the remote dictionary and each of its sections as JSON strings in
 * the "ConfigUtils" cache store, and four fixed redirect URLs. loadAllConfig returns at once, and
 * the cache is filled only when the request callback succeeds.
 */
package com.briterel.aa.data;

import com.briterel.aa.WtsApp;
import com.briterel.aa.http.RequestCallback;

import java.util.Map;
import java.util.Set;

import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.HttpRequester;
import unnamed.JsonUtils;
import unnamed.DensityUtils;

public class ConfigUtils {
    public static String getScreenSize() {
        // Height over width. For example, 1080x2160 gives 2.0, which is above 17/9 (about 1.889),
        // so the result is "720x1480px"; 1080x2000 gives 1.85 and falls in the middle bucket.
        double screenRatio = DensityUtils.getScreenHeight(WtsApp.getApp()) * 1f / DensityUtils.getScreenWidth(WtsApp.getApp());
        if (screenRatio <= 16/9f) {
            return "720x1280px";
        } else if (screenRatio <= 17/9f) {
            return "720x1360px";
        } else {
            return "720x1480px";
        }
    }

    public static String policyBaseKey = "policyBase";

    public static void loadAllConfig() {
        String url = ApiConfig.a + "/api/dic/read/all";
        HttpRequester.getInstance().request(url, null, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object entry) {
                super.onSuccess(entry);
                if (entry instanceof Map){
                    Map allData = (Map) entry;
                    // The whole response is cached first, then each section under its own key.
                    // Every value is cast to Map, so the loop expects sections that are objects or
                    // null; null and empty sections are skipped.
                    CacheStore.getStore("ConfigUtils").putString("ALL_CONFIG", JsonUtils.getInstance().toJson(allData));
                    Set<String> keys = allData.keySet();
                    for (String key : keys) {
                        Map mapData = (Map) allData.get(key);
                        if (mapData != null && mapData.size() > 0)
                            CacheStore.getStore("ConfigUtils").putString(key, JsonUtils.getInstance().toJson(mapData));
                    }
                }
            }
        });
    }

    public static final String redirectUrlType2 = "https://h5.app.example" + "/app/index/redirect?platform=ANDROID&type=2&pkg=com.lazhu.fqzl";

    public static final String redirectUrlType1 = "https://h5.app.example" + "/app/index/redirect?platform=ANDROID&type=1&pkg=com.lazhu.fqzl";

    public static final String redirectUrlType4 = "https://h5.app.example" + "/app/index/redirect?platform=ANDROID&type=4&pkg=com.lazhu.fqzl";

    public static final String redirectUrlType3 = "https://h5.app.example" + "/app/index/redirect?platform=ANDROID&type=3&pkg=com.lazhu.fqzl";

}
