package com.briterel.aa.entry;

/**
 * Performance figures of the Mine tab (PUT /app/mechanIndex/achievement: {data: {...}}); DataBean is
 * also the whole answer of GET /api/settlementUserDetail/addStatistics.
 */
public class HomeDataStatistics {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public int policyNum;
        public String totalFee;
        public String totalFyb;
        public String sumFee;
        public String url;
    }
}
