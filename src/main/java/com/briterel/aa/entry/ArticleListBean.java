/*
 * Read-only shape of an article list: an outer object holding a list of ListBean items, each with
 * title, type, content, id, image, publish time, tag and video fields. Neither class has setters
 * or value-taking constructors, so the fields are filled from outside, for instance by reflective
 * deserialization; getList returns null until then.
 */
package com.briterel.aa.entry;

import java.util.ArrayList;

public class ArticleListBean {

    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String articleTitle;
        private String articleType;
        private String content;
        private String id;
        /**
         * Typed Object, so callers must check the runtime type before use.
         */
        private Object imgUrl;
        private String publishTime;
        private String tag;
        private String videoImg;

        public String getVideoTime() {
            return videoTime;
        }

        private String videoTime;

        public String getArticleTitle() {
            return articleTitle;
        }

        public String getArticleType() {
            return articleType;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public Object getImgUrl() {
            return imgUrl;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getTag() {
            return tag;
        }

        public String getVideoImg() {
            return videoImg;
        }
    }
}
