/*
 * Holds R.string ids under the names callers use. Several fields point to one resource under two
 * spellings: for example, SERVICE_TEL and service_tel both hold R.string.service_tel, so changing
 * that one resource changes what both names show.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's string resources under the names the code uses (written by src/build/res-ids.py). */
public final class StringRes {
    /**
     * Each value is a resource id to resolve through Resources, not the text itself. The names
     * follow the resource names as they stand, in both upper and lower case.
     */
    public static final int AGREEMENT_HTML = R.string.agreement_html;
    public static final int AGREEMENT_TIP = R.string.agreement_tip;
    public static final int ARTICLE_SEARCH_TOTAL = R.string.article_search_total;
    public static final int COUNTDOWN_FORMAT = R.string.countdown_format;
    public static final int PRODUCT_SEARCH_TOTAL = R.string.product_search_total;
    public static final int SERVICE_TEL = R.string.service_tel;
    public static final int agreement_dialog_message = R.string.agreement_dialog_message;
    public static final int camera_permission_rationale = R.string.camera_permission_rationale;
    public static final int camera_permission_tip = R.string.camera_permission_tip;
    /**
     * cancel, confirm and loading name the same resources as the matching fields of StringIds, so
     * either class resolves to the same string.
     */
    public static final int cancel = R.string.cancel;
    public static final int cert_invalid = R.string.cert_invalid;
    public static final int confirm = R.string.confirm;
    public static final int data_error = R.string.data_error;
    public static final int default_error = R.string.default_error;
    public static final int homeTitle = R.string.homeTitle;
    public static final int loading = R.string.loading;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int loadingText = R.string.loadingText;
    public static final int loading_data = R.string.loading_data;
    public static final int loading_message = R.string.loading_message;
    public static final int login_agreement = R.string.login_agreement;
    public static final int login_agreement_confirm = R.string.login_agreement_confirm;
    public static final int marquee_notice = R.string.marquee_notice;
    public static final int modifying = R.string.modifying;
    public static final int network_error = R.string.network_error;
    public static final int orderCountFormat = R.string.orderCountFormat;
    public static final int orderFeeFormat = R.string.orderFeeFormat;
    public static final int permissionCameraTitle = R.string.permissionCameraTitle;
    public static final int request_failed = R.string.request_failed;
    public static final int request_timeout = R.string.request_timeout;
    public static final int saving = R.string.saving;
    public static final int searchResultCount = R.string.searchResultCount;
    public static final int service_error = R.string.service_error;
    /**
     * service_phone is a resource separate from service_tel, so editing one does not change the
     * text behind the other.
     */
    public static final int service_phone = R.string.service_phone;
    public static final int service_tel = R.string.service_tel;
    public static final int storagePermissionTitle = R.string.storagePermissionTitle;
    public static final int storage_permission = R.string.storage_permission;
    public static final int storage_permission_tip = R.string.storage_permission_tip;
    public static final int tip_add_from_dragging = R.string.tip_add_from_dragging;
    public static final int tip_deleting = R.string.tip_deleting;
    public static final int tip_loading = R.string.tip_loading;

    /**
     * The private constructor keeps the class from being instantiated, so it only holds ids.
     */
    private StringRes() {
    }
}
