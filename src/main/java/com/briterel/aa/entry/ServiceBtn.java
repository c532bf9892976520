/*
 * Describes the service buttons for a code: a list of ToolModules, each naming a tool type and
 * holding ModulesBean buttons. A button carries either an image path or a local image resource id,
 * plus a name, a title, a url and a count.
 */
package com.briterel.aa.entry;

import java.util.ArrayList;

public class ServiceBtn {
    public String code;

    public ArrayList<ToolModules> toolModules;

    public static class ToolModules {
        public String toolType;

        public ArrayList<ModulesBean> modules;

        public static class ModulesBean {
            public String img;//链接路径
            /**
             * An int resource id kept next to the img path, so a button can use a local image.
             */
            public int imgResource;
            public String name;
            public String title;//标题
            public String url;
            public int countNum;

            /**
             * Leaves strings null and ints 0.
             */
            public ModulesBean() {
            }

            /**
             * Sets everything except img, which stays null.
             */
            public ModulesBean(int imgResource, String name, String title, String url, int countNum) {
                this.imgResource = imgResource;
                this.name = name;
                this.title = title;
                this.url = url;
                this.countNum = countNum;
            }
        }
    }
}
