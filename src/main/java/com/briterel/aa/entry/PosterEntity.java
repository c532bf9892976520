package com.briterel.aa.entry;

/**
 * One poster of the poster center: its image, the product it advertises, the user's card data
 * (sent back as is when the poster is rendered with a card) and the copywriting that goes with
 * it. userCard and productCard are the files of the two rendered posters, kept on this device.
 */
public class PosterEntity {
    private String id, url, productCode, copywriting;
    private Object userCarteVO;
    private transient String userCard, productCard;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getProductCode() {
        return productCode;
    }

    public Object getUserCarteVO() {
        return userCarteVO;
    }

    public String getCopywriting() {
        return copywriting;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getProductCard() {
        return productCard;
    }

    public void setProductCard(String productCard) {
        this.productCard = productCard;
    }
}
