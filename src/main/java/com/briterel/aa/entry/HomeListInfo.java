/*
 * Holds one list entry for a product, mostly as public fields that are read and written directly.
 * Money amounts are strings, counts are ints, and the price is a double. Only totalCommission goes
 * through a getter and setter.
 */
package com.briterel.aa.entry;

public class HomeListInfo{

    public String id;
    public String productName;
    public String url;
    public String insureProfileUrl; //产品介绍
    public String productInformationUrl;
    public String productCode;
    public String commission; // 佣金
    /**
     * The one private field, so code must use getTotalCommission and setTotalCommission here,
     * unlike its neighbours.
     */
    private String totalCommission; // 总佣金
    public String shortMobileImg;
    public String guarateeProfile;
    public String maxVal;
    public String dockChannel;
    public String minVal;
    public String companyCode;
    public String companyName;//公司名称
    public String supplierName;//供应商名称
    public String supplierType;//供应商类型
    public String maxCommission;//最大佣金
    public String maxSubsidyCommission;//最大补贴佣金
    public String minCommission;//最小佣金
    public String minSubsidyCommission;//最小补贴佣金
    public int subsidyCommissionNum;//系统产品数
    /**
     * The count fields are ints that default to 0 when never set.
     */
    public int    commissionNum;//非系统产品数
    public String subsidyCommission;//补贴佣金
    public int    lineCount;//线路数
    public String productLabel;//产品标签
    public int sourceType;//来源类型
    public String isCollect;//是否收藏
    public String sellType;//产品类型
    public int salesStatus;//销售状态
    /**
     * A binary double, so a value such as 0.1 is not stored exactly, unlike the string-typed
     * commission amounts.
     */
    public double price;//产品价格
    public boolean isHot;

    public String getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(String totalCommission) {
        this.totalCommission = totalCommission;
    }
}
