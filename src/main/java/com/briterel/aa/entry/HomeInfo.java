package com.briterel.aa.entry;

import java.util.ArrayList;

/**
 * The home page modules (GET /app/module/initHomePage): data.banner is the main banner, each page an
 * image and the link it opens. Cached as JSON for the first paint.
 */
public class HomeInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ArrayList<HomeModuleBean> banner;

        public ArrayList<HomeModuleBean> getBanner() {
            return banner;
        }

        public static class HomeModuleBean {
            private String img;
            private String url;

            public String getImg() {
                return img;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
