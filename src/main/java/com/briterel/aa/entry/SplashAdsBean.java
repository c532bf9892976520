package com.briterel.aa.entry;

import java.util.List;

/**
 * The start ad module (PUT /app/module/queryByModuleCode with moduleCode START_AD): its entries,
 * each with a show window ("yyyy-MM-dd HH:mm:ss"), an image and the address a tap opens.
 */
public class SplashAdsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String startTime;
        private String endTime;
        private String img;
        private String url;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
