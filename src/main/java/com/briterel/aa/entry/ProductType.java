package com.briterel.aa.entry;

import java.util.List;

/**
 * The product types of an organisation's staff products (PUT /app/subAccount/countSubProductByType),
 * shown as tabs.
 */
public class ProductType {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String typeId;

        public String getName() {
            return name;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}
