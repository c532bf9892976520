/*
 * Holds one banner configuration row as string fields with a getter and setter for each and no
 * logic. Numbers, flags and times alike are kept as strings, so every conversion and comparison
 * happens outside this class.
 */
package com.briterel.aa.entry;

/**
 * Has only the implicit no-arg constructor, so all fields read null until set.
 */
public class HeadlineBanner {

    private String id;

    private String mobilePic; //手机端轮播图

    private String pcPic;
    private String picTitle;
    private String picName;
    /**
     * The jump type, jumpUrl, productCode and productThemeId are separate fields; nothing here
     * picks among them based on the jump type.
     */
    private String jumpType;

    private String jumpUrl;
    /**
     * Because this is a String, sorting by it compares text: "10" orders before "9", since '1' is
     * less than '9'.
     */
    private String orderNum; //轮播图排序
    /**
     * This flag is kept as a string, not a boolean, and no accepted values are enforced.
     */
    private String isDefault;
    private String productCode; //跳转产品code
    private String productThemeId; //跳转的专题Id
    /**
     * Like isDefault, this is a string flag with no value check.
     */
    private String delFlag;
    private String tenantId;
    private String orgId; //组织机构ID
    private String orgName; //组织机构名称
    private String triggerCondition;
    private String createBy; //创建者
    /**
     * Both the create and update times are raw strings with no parsing here.
     */
    private String createTime;
    private String updateBy;
    private String updateTime;
    private String configType;
    /**
     * The accessors getIsSycn and setIsSycn use this same spelling, so renaming one means renaming
     * all three together.
     */
    private String isSycn;
    /**
     * A single String rather than a list; any splitting into separate ids happens outside this
     * class.
     */
    private String showOrgIdStrs;

    public String getConfigType() {
        return configType;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public String getId() {
        return id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getIsSycn() {
        return isSycn;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMobilePic() {
        return mobilePic;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPcPic() {
        return pcPic;
    }

    public String getPicName() {
        return picName;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductThemeId() {
        return productThemeId;
    }

    public String getShowOrgIdStrs() {
        return showOrgIdStrs;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTriggerCondition() {
        return triggerCondition;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsSycn(String isSycn) {
        this.isSycn = isSycn;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setMobilePic(String mobilePic) {
        this.mobilePic = mobilePic;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPcPic(String pcPic) {
        this.pcPic = pcPic;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductThemeId(String productThemeId) {
        this.productThemeId = productThemeId;
    }

    public void setShowOrgIdStrs(String showOrgIdStrs) {
        this.showOrgIdStrs = showOrgIdStrs;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTriggerCondition(String triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
