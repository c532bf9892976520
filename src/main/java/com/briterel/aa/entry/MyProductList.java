package com.briterel.aa.entry;

import java.util.List;

/**
 * One page of staff products (PUT /app/subAccount/querySubProduct): the total count and the records,
 * each with its permission state (type "2" = staff may sell it, "1" = banned).
 */
public class MyProductList {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String total;
        private List<RecordsBean> records;

        public String getTotal() {
            return total;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private String productId;
            private String productName;
            private String type;

            public String getProductId() {
                return productId;
            }

            public String getProductName() {
                return productName;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
