/*
 * Holds view ids from the app's R.id under the names the code already uses, so callers can look
 * views up through this class. Each field copies its R.id value, and the class cannot be
 * instantiated.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's id resources under the names the code uses (written by src/build/res-ids.py). */
public final class ViewIds {
    /**
     * Each constant is an id to pass to findViewById, not a view, and it matches only inside a
     * layout that declares that id. Removing or renaming an id in the layouts stops the matching
     * line here from compiling, so the two change together.
     */
    public static final int back = R.id.back;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int cl_layout = R.id.cl_layout;
    public static final int controlPanel = R.id.controlPanel;
    public static final int current_time = R.id.current_time;
    public static final int duration = R.id.duration;
    public static final int et_confirm = R.id.et_confirm;
    public static final int et_id_card = R.id.et_id_card;
    public static final int et_mobile = R.id.et_mobile;
    public static final int et_name = R.id.et_name;
    public static final int et_password = R.id.et_password;
    public static final int fl_message = R.id.fl_message;
    public static final int fullscreen = R.id.fullscreen;
    public static final int ll_edt_layout = R.id.ll_edt_layout;
    public static final int ll_root = R.id.ll_root;
    public static final int play_btn = R.id.play_btn;
    public static final int seek = R.id.seek;
    public static final int tabContent = R.id.tabContent;
    public static final int tabStrip = R.id.tabStrip;
    public static final int toggle_goods = R.id.toggle_goods;
    public static final int toggle_order = R.id.toggle_order;
    public static final int toggle_receipt_revisit = R.id.toggle_receipt_revisit;
    public static final int toggle_subscribe = R.id.toggle_subscribe;
    public static final int toggle_system = R.id.toggle_system;
    public static final int toggle_work_order = R.id.toggle_work_order;
    public static final int tv_card = R.id.tv_card;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_title = R.id.tv_title;
    public static final int video_player = R.id.video_player;

    private ViewIds() {
    }
}
