/*
 * Describes a product's commission rates: instructions, activity info, per-agency and per-group
 * Commission lists, program rules, a settle rule and a merchant activity. Each Commission holds
 * ProgramBaseList entries, and each of those holds Factors and several lists of Double values. The
 * @SerializedName on activityInfo shows Gson is the reader, so JSON keys must match field names
 * except where annotated.
 */
package com.briterel.aa.entry;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProductRateDetail {

    public String instructions;
    /**
     * Gson reads the JSON key "activityInfoVO" into this field, so renaming the Java field does
     * not change the key.
     */
    @SerializedName("activityInfoVO")
    public ActivityInfo activityInfo;
    /**
     * agency and group use the same Commission type and are told apart only by which field holds
     * them.
     */
    public List<Commission> agency;
    public List<Commission> group;
    /**
     * A String, while isDynamicRate below is a boolean, so the two flags are read differently.
     */
    public String isGroupGrade;
    public boolean isDynamicRate;
    /**
     * Defaults to 0 when absent.
     */
    public int untilLastCommissionIndex;

    public List<ProgramRules> programRules;
    public String settleRule;
    public MerchantActivity merchantActivity;

    /**
     * A merchant activity record with private fields behind getters and setters. Gson fills the
     * fields directly, so the accessors play no part in parsing.
     */
    public static class MerchantActivity {
        private String actTimeReckon;
        /**
         * calFactor, conditionalIndicator, endorsementIsJoin, mode, productType, status and type
         * are ints and default to 0 when missing. The remaining fields are strings and default to
         * null.
         */
        private int calFactor;
        private String calendarState;
        private int conditionalIndicator;
        private String createBy;
        private String createTime;
        private String delFlag;
        private String description;
        private String endTime;
        private int endorsementIsJoin;
        private String id;
        private String img;
        private int mode;
        private String name;
        private int productType;
        private String recommendTypes;
        private String remark;
        private String rewardRate;
        private String rewardType;
        private String rule;
        private String startTime;
        private int status;
        private String tenantId;
        private int type;
        private String updateBy;
        private String updateTime;

        public String getActTimeReckon() {
            return actTimeReckon;
        }

        public int getCalFactor() {
            return calFactor;
        }

        public String getCalendarState() {
            return calendarState;
        }

        public int getConditionalIndicator() {
            return conditionalIndicator;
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

        public String getDescription() {
            return description;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getEndorsementIsJoin() {
            return endorsementIsJoin;
        }

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public int getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }

        public int getProductType() {
            return productType;
        }

        public String getRecommendTypes() {
            return recommendTypes;
        }

        public String getRemark() {
            return remark;
        }

        public String getRewardRate() {
            return rewardRate;
        }

        public String getRewardType() {
            return rewardType;
        }

        public String getRule() {
            return rule;
        }

        public String getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public String getTenantId() {
            return tenantId;
        }

        public int getType() {
            return type;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setActTimeReckon(String actTimeReckon) {
            this.actTimeReckon = actTimeReckon;
        }

        public void setCalFactor(int calFactor) {
            this.calFactor = calFactor;
        }

        public void setCalendarState(String calendarState) {
            this.calendarState = calendarState;
        }

        public void setConditionalIndicator(int conditionalIndicator) {
            this.conditionalIndicator = conditionalIndicator;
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

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setEndorsementIsJoin(int endorsementIsJoin) {
            this.endorsementIsJoin = endorsementIsJoin;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public void setRecommendTypes(String recommendTypes) {
            this.recommendTypes = recommendTypes;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setRewardRate(String rewardRate) {
            this.rewardRate = rewardRate;
        }

        public void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * commissionNum is a String here, while ProductListBean.ActivityInfo uses an int for the same
     * name.
     */
    public static class ActivityInfo {
        public String commission;//佣金
        public String commissionNum;
        public String endTime;
        public String startTime;
        public String title;
    }

    /**
     * A rule's code and name, both strings.
     */
    public static class ProgramRules {
        public String code;
        public String name;

    }

    public static class Commission {
        public int commisionNum;
        public String productName;
        public String isMain;
        public List<ProgramBaseList> programBaseList;
    }


    /**
     * The four List<Double> fields hold boxed values, so elements can be null. A missing key
     * leaves the whole list null.
     */
    public static class ProgramBaseList {
        public String actCommission;
        public List<Factors> factors;
        public List<Double> groupPostfRateValues;
        public List<Double> groupValues;
        public String merchantActivityCommission;
        public String name;
        public List<Double> postfRateValues;
        public List<Double> values;
    }

    /**
     * A role code with a remark.
     */
    public static class Factors {
        public String remark;
        public String roleCode;

    }

}
