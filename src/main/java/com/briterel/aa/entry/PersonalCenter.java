/*
 * Holds the advertising configuration of the personal center as a list of AdConfig entries. Each
 * entry is a plain getter and setter bean of strings: text, an image, a module id, a tool type and
 * a url.
 */
package com.briterel.aa.entry;

import java.util.List;

public class PersonalCenter {

    /**
     * Stays null until setAdConfig is called or a deserializer fills it, so callers must
     * null-check getAdConfig().
     */
    private List<AdConfig> adConfig;

    public List<AdConfig> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(List<AdConfig> adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * One configured entry. Every field is a private String reached only through its getter and
     * setter, and none is validated or defaulted here.
     */
    public static class AdConfig {

        private String description;
        /**
         * Kept as a String rather than a boolean, so callers must compare its text themselves to
         * decide whether the entry is on.
         */
        private String enable_;
        private String img;
        private String moduleId;
        private String name;
        private String title;
        private String toolType;
        private String url;

        public String getDescription() {
            return description;
        }

        /**
         * Returns the raw string unchanged, possibly null.
         */
        public String getEnable_() {
            return enable_;
        }

        public String getImg() {
            return img;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getToolType() {
            return toolType;
        }

        public String getUrl() {
            return url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnable_(String enable_) {
            this.enable_ = enable_;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setToolType(String toolType) {
            this.toolType = toolType;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
