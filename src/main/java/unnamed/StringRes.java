package unnamed;

import com.briterel.aa.R;

/** The app's string resources under the names the code uses (written by src/build/res-ids.py). */
public final class StringRes {
    public static final int AGREEMENT_HTML = R.string.agreement_html;
    public static final int COUNTDOWN_FORMAT = R.string.countdown_format;
    public static final int cert_invalid = R.string.cert_invalid;
    public static final int data_error = R.string.data_error;
    public static final int default_error = R.string.default_error;
    public static final int network_error = R.string.network_error;
    public static final int request_failed = R.string.request_failed;
    public static final int request_timeout = R.string.request_timeout;
    public static final int service_error = R.string.service_error;

    private StringRes() {
    }
}
