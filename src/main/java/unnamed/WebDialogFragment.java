package unnamed;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briterel.aa.R;

/**
 * A web page shown over the current screen (the agreements of the launch screen's privacy
 * dialog): arguments "URL" (the page) and "WEB_TITLE" (its title), with a close button.
 */
public class WebDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shell_dialog_web, container, false);
        Bundle args = getArguments();
        String url = args != null ? args.getString("URL") : null;
        String title = args != null ? args.getString("WEB_TITLE") : null;
        ((TextView) view.findViewById(R.id.web_dialog_title)).setText(title);
        view.findViewById(R.id.web_dialog_close).setOnClickListener(v -> dismiss());
        WebView webView = view.findViewById(R.id.web_dialog_web);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
