/*
 * Holds a logged-in user's profile and session token as public fields, with matching getters and
 * setters, so each value can be read either way. check() counts the bean as usable only when both
 * token and userId are non-empty, whatever the other fields hold. Group-leader status and the
 * numeric level feed the flags isEmployee() and isLevel1() to isLevel3(). The class is
 * Serializable with a fixed serialVersionUID and Cloneable through clone(), which copies it field
 * by field.
 */
package com.briterel.aa.entry;

import java.io.Serializable;

import unnamed.CheckableBean;
import unnamed.ParentHelper;

public class User2 implements Cloneable, Serializable, CheckableBean {

    /**
     * Kept fixed so serialized copies still deserialize while the fields stay compatible; changing
     * it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 349958646652328620L;

    /**
     * The fields are public and the setters only assign, so writing a field directly has the same
     * effect as calling its setter.
     */
    public String merchantNo;
    public String merchantName;
    public String mechanId;
    public String firstLogin;
    /* 认证标识 */
    public String qualificationFlag;
    public String openid;
    public String staffNo;
    /* 机构id */
    public String orgId;
    /* 真实姓名 */
    public String name;
    public String token;
    /* 身份证号 */
    public String idNo;
    /* 小组长 */
    public boolean isGroupLeader;
    /* 是否绑定银行卡 */
    public boolean hasBankCard;
    /* 用户id*/
    public String userId;
    /* 用户代码*/
    public String userCode;
    /* 用户名*/
    public String username;
    /* 用户类型 */
    public String userType;
    public String mechanUserType;
    /* 用户绑定真实手机号 */
    public String realMobile;
    public String unionid;
    public String mobile;
    /* 用户等级 */
    public int level;
    /* 组名称 */
    public String groupName;
    /* 等级名称 */
    public String rankName;
    /* 权限 */
    public String authorities;
    /* 用户头像 */
    public String icon;
    /* 用户性别 */
    public String sex;
    /* 用户昵称 */
    public String nickName;
    /* 隐私条款 */
    public String privacyConfirm;
    /** 机构名称 */
    public String orgName;
    public String diploma;

    public String isShowLamp;

    @Override
    public boolean check() {
        // Each value is tested for null before its length, so null and "" both fail; for example
        // token "abc" with userId "" returns false.
        return this.token != null && this.token.length() > 0 &&
                this.userId != null && this.userId.length() > 0;
    }

    public String getAuthorities() {
        return authorities;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIcon() {
        return icon;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getIsShowLamp() {
        return isShowLamp;
    }

    public int getLevel() {
        return level;
    }

    public String getMechanId() {
        return mechanId;
    }

    public String getMechanUserType() {
        return mechanUserType;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPrivacyConfirm() {
        return privacyConfirm;
    }

    public String getQualificationFlag() {
        return qualificationFlag;
    }

    public String getRankName() {
        // Returns "" in place of null so callers can compare or concatenate without a null test;
        // getUserType follows the same rule, but the other string getters may return null.
        return rankName == null ? "" : rankName;
    }

    public String getRealMobile() {
        return realMobile;
    }

    public String getSex() {
        return sex;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getToken() {
        return token;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        // Same null-to-empty rule as getRankName, so getUserType().equals(...) cannot throw when
        // no type was received.
        return userType == null ? "" : userType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isEmployee() {
        // Based only on isGroupLeader: any user who is not a group leader counts as an employee,
        // so this method and isGroupLeader() always return opposite values.
        return !isGroupLeader;
    }

    public boolean isGroupLeader() {
        return isGroupLeader;
    }

    public boolean isHasBankCard() {
        return hasBankCard;
    }

    public boolean isLevel1() {
        // level stays 0 when it was never set, so a fresh bean returns false from all three level
        // checks.
        return level == 1;
    }

    public boolean isLevel2() {
        return level == 2;
    }

    public boolean isLevel3() {
        return level == 3;
    }

    public void setAuthorities(String authorities) {
        this.authorities = authorities;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * Writes isGroupLeader, which also flips the result of isEmployee().
     */
    public void setGroupLeader(boolean isGroupLeader) {
        this.isGroupLeader = isGroupLeader;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasBankCard(boolean hasBankCard) {
        this.hasBankCard = hasBankCard;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIsShowLamp(String isShowLamp) {
        this.isShowLamp = isShowLamp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMechanId(String mechanId) {
        this.mechanId = mechanId;
    }

    public void setMechanUserType(String mechanUserType) {
        this.mechanUserType = mechanUserType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPrivacyConfirm(String privacyConfirm) {
        this.privacyConfirm = privacyConfirm;
    }

    public void setQualificationFlag(String qualificationFlag) {
        this.qualificationFlag = qualificationFlag;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRealMobile(String realMobile) {
        this.realMobile = realMobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public User2 clone() {
        try {
            // Object.clone copies each field; since these are Strings and primitives, assigning
            // new values on the copy leaves the original unchanged. The catch cannot be reached
            // while the class implements Cloneable, so it is rethrown as an unchecked exception.
            return (User2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setParent(Object parent) {
        // Implements CheckableBean; the work is handed to ParentHelper.attachParent with this bean
        // and the given parent.
        ParentHelper.attachParent(this, parent);
    }
}
