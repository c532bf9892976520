/*
 * Holds a certificate record as seven string fields, each with its own getter and setter and no
 * validation. Every value, including status and sex, is free text, so callers decide what values
 * are meaningful.
 */
package com.briterel.aa.entry;

/**
 * Only the implicit no-arg constructor exists, so every field reads null until it is set.
 */
public class ElectronicCertificateInfo {

    private String cardNo;
    private String certNo;
    /**
     * The status is a raw string; no fixed set of values is enforced here.
     */
    private String certStatus;
    private String entryPhoto;
    private String name;
    private String orgName;
    /**
     * Stored as a free string rather than a constrained type.
     */
    private String sex;

    public String getCardNo() {
        return cardNo;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getCertStatus() {
        return certStatus;
    }

    public String getEntryPhoto() {
        return entryPhoto;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getSex() {
        return sex;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    public void setEntryPhoto(String entryPhoto) {
        this.entryPhoto = entryPhoto;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
