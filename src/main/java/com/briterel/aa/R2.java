/*
 * Copies fourteen view ids from R.id under the same names, so code that names R2.id gets the same
 * values the resource table assigns; the class holds no state or logic.
 */
package com.briterel.aa;

/** ButterKnife's copy of R, with the members the bindings use (written by src/build/res-ids.py). */
public final class R2 {
    /**
     * Each constant equals its R.id namesake, so an id must be added here, with the same name,
     * before code can name it through R2.id.
     */
    public static final class id {
        public static final int active_num_one = R.id.active_num_one;
        public static final int active_num_two = R.id.active_num_two;
        public static final int active_one = R.id.active_one;
        public static final int active_two = R.id.active_two;
        public static final int activityName = R.id.activityName;
        public static final int ivDelete = R.id.ivDelete;
        public static final int ll_root_container = R.id.ll_root_container;
        public static final int nav_layout = R.id.nav_layout;
        public static final int nestedScrollView = R.id.nestedScrollView;
        public static final int productName = R.id.productName;
        public static final int rootLayout = R.id.rootLayout;
        public static final int ruleDescription = R.id.ruleDescription;
        public static final int time = R.id.time;
        public static final int time_two = R.id.time_two;
    }
}
