/*
 * Models a label tree: a token plus a list of DataBean groups, each with a label, a value and
 * ChildrenBean entries. ChildrenBean extends SectionItem, so a child can be a section header or a
 * selectable item carrying a label, a value and an isChoose flag. deepClone builds a separate
 * ChildrenBean from another one's header state and fields.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.SectionItem;

public class ProductLabel {

    private String token;
    /**
     * Null until set; getData returns it as is.
     */
    private List<DataBean> data;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One top-level group whose children list can be null when it was never set.
     */
    public static class DataBean {

        private String label;
        private String value;
        private List<ChildrenBean> children;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        /**
         * A child entry that can be a section header or a selectable option.
         */
        public static class ChildrenBean extends SectionItem<ChildrenBean> {

            private String label;
            private String value;
            /**
             * Defaults to false, so a new option starts unselected.
             */
            private boolean isChoose;


            /**
             * Leaves label and value null and isChoose false.
             */
            public ChildrenBean(boolean isHeader, String header) {
                super(isHeader, header);
            }

            public ChildrenBean(boolean isHeader, String header, String label, String value) {
                super(isHeader, header);
                this.label = label;
                this.value = value;
            }

            /**
             * Only the SectionItem part is built from the given item. label, value and isChoose
             * keep their defaults here, whereas deepClone copies them.
             */
            public ChildrenBean(ChildrenBean newItem) {
                super(newItem);
            }

            /**
             * Builds a non-header item with an empty header string and the given label and value.
             */
            public ChildrenBean(String label, String value) {
                super(false, "");
                this.label = label;
                this.value = value;
            }

            /**
             * Copies from the argument, not from this instance. It reads isHeader and header from
             * SectionItem and copies label, value and isChoose, so toggling the copy's selection
             * leaves the source unchanged.
             */
            public ChildrenBean deepClone(ChildrenBean bean) {
                ChildrenBean newBean = new ChildrenBean(bean.isHeader, bean.header);
                newBean.setLabel(bean.getLabel());
                newBean.setValue(bean.getValue());
                newBean.setChoose(bean.isChoose());
                return newBean;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public boolean isChoose() {
                return isChoose;
            }

            public void setChoose(boolean choose) {
                isChoose = choose;
            }
        }
    }
}
