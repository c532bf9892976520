/*
 * Data holder for one banner entry, with each field exposed through a plain getter and setter and
 * no checks. Every field, including sequence, is a String, so callers ordering banners by sequence
 * must parse it for numeric order. It carries separate mobile and pc image fields, a link type and
 * link address, and a distinct url; the class itself never chooses among them.
 */
package com.briterel.aa.entry;

public class ArticleBanner {
    /**
     * Article id, title and type are independent of linkAddress and url, and nothing here keeps
     * them consistent.
     */
    private String articleId;
    private String articleTitle;
    private String articleType;
    private String bannerName;
    private String id;
    private String linkAddress;
    private String linkType;
    private String mobileImg;
    private String pcImg;
    /**
     * Stored as text, so "10" sorts before "9" when compared as strings.
     */
    private String sequence;
    private String url;

    public String getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getId() {
        return id;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMobileImg() {
        return mobileImg;
    }

    public String getPcImg() {
        return pcImg;
    }

    public String getSequence() {
        return sequence;
    }

    public String getUrl() {
        return url;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setMobileImg(String mobileImg) {
        this.mobileImg = mobileImg;
    }

    public void setPcImg(String pcImg) {
        this.pcImg = pcImg;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
