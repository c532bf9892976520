/*
 * Describes one selectable filter tag in a grouped product filter list, built on SectionItem so it
 * can act as a section header or as an item. It keeps its child tags, the group it belongs to, and
 * UI flags for selection and expand or collapse state.
 */
package com.briterel.aa.entry;

import java.util.ArrayList;
import java.util.List;

import unnamed.SectionItem;

public class ProductFilterTag extends SectionItem<ProductFilterTag> {

    public String name;
    public String id;
    public int groupType;
    /**
     * The index of the group this tag belongs to.
     */
    public int sectionGroupIndex;//用于标记是第几组的数据


    /**
     * Starts as an empty list, so it is never null unless it is reassigned.
     */
    public List<ProductFilterTag> tagList = new ArrayList<>();
    public boolean isChoose;
    /**
     * Starts true, so a new tag is expanded by default.
     */
    public boolean isExpend = true;
    public boolean isShowMoreText = false;//是否显示展开或者收起状态文字
    public boolean isShowExpendStatus = false;

    public String nameFirst;

    public String companyName;
    public String companyCode;
    public String companyFirstChar;

    public int salesStatus;
    public int sellType;

    /**
     * Both arguments go straight to SectionItem, and all other fields keep their initial values.
     */
    public ProductFilterTag(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
