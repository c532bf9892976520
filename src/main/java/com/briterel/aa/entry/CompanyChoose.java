package com.briterel.aa.entry;

import java.util.List;

/**
 * The insurance companies of PUT /app/product/company/list ({data: [{code, name}]}). The chosen
 * DataBean goes out on the event bus with the tag its requester gave.
 */
public class CompanyChoose {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String code;
        private String name;
        /** The "tag" extra of the screen that asked for a company, so it knows the answer is its own. */
        public String tag;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
