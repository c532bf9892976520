/*
 * Plain data holder for an article record, which also carries a list of attached materials of the
 * nested MaterialsBean type. It has no logic beyond one field per getter and setter pair, so the
 * values it holds are whatever the caller last set. Times are kept as raw strings, counters as
 * ints and flags as primitive booleans. Lists are stored by reference, so a caller and this object
 * share the same list.
 */
package com.briterel.aa.entry;

import java.util.List;

/**
 * Built through the no-arg constructor plus setters. Until a setter runs, reference fields read
 * null, int counters read 0 and flags read false.
 */
public class ClaimArticle {

    /**
     * The id is a String, so it is compared as text, not as a number.
     */
    private String id;
    private String articleType;
    private String title;
    /**
     * 封面图
     */
    private String coverImg;
    private String tag;
    /**
     * 描述
     */
    private String articleDescribe;
    /**
     * 作者
     */
    private String author;
    /**
     * A primitive boolean has no unknown state, so an article whose flag was never set reads as
     * not published.
     */
    private boolean publish;
    /**
     * Both time fields are raw strings with no parsing or format check here, so any ordering or
     * date arithmetic needs a parser elsewhere.
     */
    private String publishTime;
    private String updateTime;
    /**
     * Defaults to 0 when never set, so unset articles all share index 0.
     */
    private int orderIndex;
    /**
     * The counters are plain ints with no lower bound and no overflow handling, and their setters
     * accept negative values.
     */
    private int readTimes;
    private int collectTimes;
    private int shareTimes;
    private int laudTimes;
    /**
     * Kept apart from readTimes; no getter here adds or merges the two.
     */
    private int customReadTimes;
    private String url;
    private String externalUrl;
    private String createTime;
    private String createBy;
    /**
     * Boxed Integer and Long lists, so single elements may be null and need a check before
     * unboxing.
     */
    private List<Integer> columnTypes;
    private List<Long> columnIds;
    /**
     * Typed as List<String>, while productName is a wildcard list; nothing here keeps the two
     * lists the same length or in the same order.
     */
    private List<String> productCode;//相关产品
    /**
     * The wildcard type means the element type is not known at compile time, so readers must check
     * or cast each element they take out.
     */
    private List<?> productName;

    /**
     * Stored as a string with no unit or numeric check.
     */
    private String liveLength;//视频时长
    private boolean copy;
    private boolean comment;//是否允许评论
    private boolean share;
    private boolean subMark;
    /**
     * 版权信息
     */
    private String copyWriter;
    private boolean brand;
    /**
     * Each entry is a MaterialsBean; the list may be null or empty, and callers must handle both.
     */
    private List<MaterialsBean> materials;
    private List<?> tagList;
    /**
     * 水印
     */
    private String watermarkContent;
    /**
     * The watermark flag and watermarkContent are set independently; setting one does not clear or
     * fill the other.
     */
    private boolean watermark;

    /**
     * Leaves every field at its Java default, as described on the class.
     */
    public ClaimArticle() {
    }

    public String getArticleDescribe() {
        return articleDescribe;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getAuthor() {
        return author;
    }

    public int getCollectTimes() {
        return collectTimes;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen through
     * this object.
     */
    public List<Long> getColumnIds() {
        return columnIds;
    }

    public List<Integer> getColumnTypes() {
        return columnTypes;
    }

    public String getCopyWriter() {
        return copyWriter;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getCustomReadTimes() {
        return customReadTimes;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getId() {
        return id;
    }

    public int getLaudTimes() {
        return laudTimes;
    }

    public String getLiveLength() {
        return liveLength;
    }

    public List<MaterialsBean> getMaterials() {
        return materials;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public List<String> getProductCode() {
        return productCode;
    }

    public List<?> getProductName() {
        return productName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public String getTag() {
        return tag;
    }

    public List<?> getTagList() {
        return tagList;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getWatermarkContent() {
        return watermarkContent;
    }

    public boolean isBrand() {
        return brand;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isPublish() {
        return publish;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isSubMark() {
        return subMark;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setArticleDescribe(String articleDescribe) {
        this.articleDescribe = articleDescribe;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBrand(boolean brand) {
        this.brand = brand;
    }

    public void setCollectTimes(int collectTimes) {
        this.collectTimes = collectTimes;
    }

    /**
     * Stores the caller's list reference, null included; later changes the caller makes to that
     * list show up here.
     */
    public void setColumnIds(List<Long> columnIds) {
        this.columnIds = columnIds;
    }

    public void setColumnTypes(List<Integer> columnTypes) {
        this.columnTypes = columnTypes;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setCopyWriter(String copyWriter) {
        this.copyWriter = copyWriter;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustomReadTimes(int customReadTimes) {
        this.customReadTimes = customReadTimes;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLaudTimes(int laudTimes) {
        this.laudTimes = laudTimes;
    }

    public void setLiveLength(String liveLength) {
        this.liveLength = liveLength;
    }

    public void setMaterials(List<MaterialsBean> materials) {
        this.materials = materials;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setProductCode(List<String> productCode) {
        this.productCode = productCode;
    }

    public void setProductName(List<?> productName) {
        this.productName = productName;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setSubMark(boolean subMark) {
        this.subMark = subMark;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagList(List<?> tagList) {
        this.tagList = tagList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setWatermarkContent(String watermarkContent) {
        this.watermarkContent = watermarkContent;
    }

    /**
     * A static nested class, so it can be created without an enclosing ClaimArticle. It has only
     * the implicit no-arg constructor, and all of its fields are strings that start as null.
     */
    public static class MaterialsBean {

        private String id;
        private String materialId;
        private String materialName;
        private String materialUrl;
        private String downMaterialUrl;
        private String downMaterialName;
        /**
         * The size and duration fields are free text with no unit or numeric check, so their
         * format is whatever the setter received.
         */
        private String size;
        private String duration;
        private String videoImg;
        /**
         * Held as a plain string; nothing here ties it to an enclosing article's id or checks that
         * the two match.
         */
        private String articleId;
        private String createTime;

        public String getArticleId() {
            return articleId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDownMaterialName() {
            return downMaterialName;
        }

        public String getDownMaterialUrl() {
            return downMaterialUrl;
        }

        public String getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        public String getMaterialId() {
            return materialId;
        }

        public String getMaterialName() {
            return materialName;
        }

        public String getMaterialUrl() {
            return materialUrl;
        }

        public String getSize() {
            return size;
        }

        public String getVideoImg() {
            return videoImg;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDownMaterialName(String downMaterialName) {
            this.downMaterialName = downMaterialName;
        }

        public void setDownMaterialUrl(String downMaterialUrl) {
            this.downMaterialUrl = downMaterialUrl;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public void setMaterialName(String materialName) {
            this.materialName = materialName;
        }

        public void setMaterialUrl(String materialUrl) {
            this.materialUrl = materialUrl;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setVideoImg(String videoImg) {
            this.videoImg = videoImg;
        }
    }
}
