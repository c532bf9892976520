package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.briterel.aa.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A loading indicator in one of two forms.
 * <ul>
 * <li>{@code new LoadingDialog(activity)}: a small modal dialog with a spinner and a message.</li>
 * <li>{@code new LoadingDialog(activity, container, host)}: a page that covers container with a
 * spinner and a message; {@link #showError} puts the message and a retry button there, and the
 * retry calls host's method marked {@link InitialLoad} whose identity matches {@link #setTag}
 * (default "") with the arguments given there.</li>
 * </ul>
 * One name per action: {@link #show(String)} shows (or updates the message), {@link #dismiss()}
 * closes, {@link #showError(String)} reports a failure.
 */
public class LoadingDialog {

    private final Context context;
    private final View container;
    private final Object host;

    private Dialog dialog;
    private TextView dialogMessage;

    private View page;
    private View pageContent;
    private View pageProgress;
    private TextView pageMessage;
    private View pageRetry;
    private final List<View> hiddenViews = new ArrayList<>();
    private final List<Integer> hiddenVisibility = new ArrayList<>();
    private final List<Integer> coverVisibility = new ArrayList<>();
    private boolean showing;

    private String identity = "";
    private Object[] args = new Object[0];
    private int gravity = Gravity.CENTER;
    private DialogInterface.OnDismissListener onDismissListener;

    public LoadingDialog(Context context) {
        this(context, null, null);
    }

    public LoadingDialog(Context context, View container, Object host) {
        this.context = context;
        this.container = container;
        this.host = host;
    }

    /** The {@link InitialLoad#identity()} of host's method that a retry calls, and its arguments. */
    public LoadingDialog setTag(String identity, Object... args) {
        this.identity = identity == null ? "" : identity;
        this.args = args == null ? new Object[0] : args;
        return this;
    }

    /** Where the spinner and message sit inside the covered container (a Gravity value). */
    public LoadingDialog setGravity(int gravity) {
        this.gravity = gravity;
        if (pageContent != null) {
            ((FrameLayout.LayoutParams) pageContent.getLayoutParams()).gravity = gravity;
            pageContent.requestLayout();
        }
        return this;
    }

    public LoadingDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public boolean isShowing() {
        return container == null ? dialog != null && dialog.isShowing() : showing;
    }

    /** Shows the spinner with message (an empty message shows the spinner alone). */
    public void show(String message) {
        if (container == null) {
            showDialog(message);
        } else {
            showPage(message, false);
        }
    }

    /** Closes the dialog or uncovers the container. */
    public void dismiss() {
        if (container == null) {
            // The dialog's own dismiss listener tells onDismissListener.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (showing) {
            removePage();
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
        }
    }

    /**
     * The covering page shows message and a retry button in place of the spinner. The modal form
     * just closes, as its callers report the message themselves.
     */
    public void showError(String message) {
        if (container == null) {
            dismiss();
        } else {
            showPage(TextUtils.isEmpty(message) ? context.getString(R.string.common_load_failed) : message, true);
        }
    }

    // ---- modal dialog ----

    private void showDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.common_loading_dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_loading, null);
            dialogMessage = view.findViewById(R.id.common_loading_message);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(d -> {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(d);
                }
            });
        }
        setText(dialogMessage, message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean isFinishing() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    // ---- covering page ----

    private void showPage(String message, boolean error) {
        if (page == null) {
            page = LayoutInflater.from(context).inflate(R.layout.common_view_loading, null);
            pageContent = page.findViewById(R.id.common_loading_content);
            pageProgress = page.findViewById(R.id.common_loading_progress);
            pageMessage = page.findViewById(R.id.common_loading_message);
            pageRetry = page.findViewById(R.id.common_loading_retry);
            pageRetry.setOnClickListener(v -> retry());
            ((FrameLayout.LayoutParams) pageContent.getLayoutParams()).gravity = gravity;
        }
        pageProgress.setVisibility(error ? View.GONE : View.VISIBLE);
        pageRetry.setVisibility(error ? View.VISIBLE : View.GONE);
        setText(pageMessage, message);
        if (!showing) {
            attachPage();
            showing = true;
        }
    }

    private void attachPage() {
        if (container instanceof ViewGroup && canCover((ViewGroup) container)) {
            ViewGroup group = (ViewGroup) container;
            if (group instanceof LinearLayout) {
                // Children of a LinearLayout do not overlap: they step aside while the page shows.
                for (int i = 0; i < group.getChildCount(); i++) {
                    hide(group.getChildAt(i), View.GONE);
                }
            }
            group.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            page.bringToFront();
        } else if (container.getParent() instanceof ViewGroup) {
            // Views that cannot hold an extra child give their place in the parent to the page.
            ViewGroup parent = (ViewGroup) container.getParent();
            ViewGroup.LayoutParams lp = copyLayoutParams(container.getLayoutParams());
            int index = parent.indexOfChild(container);
            hide(container, parent instanceof LinearLayout ? View.GONE : View.INVISIBLE);
            parent.addView(page, index + 1, lp);
        }
    }

    private void removePage() {
        if (page != null && page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        // Only views still hidden by the page come back: what the screen showed meanwhile stays.
        for (int i = 0; i < hiddenViews.size(); i++) {
            if (hiddenViews.get(i).getVisibility() == coverVisibility.get(i)) {
                hiddenViews.get(i).setVisibility(hiddenVisibility.get(i));
            }
        }
        hiddenViews.clear();
        hiddenVisibility.clear();
        coverVisibility.clear();
        showing = false;
    }

    private void hide(View view, int visibility) {
        hiddenViews.add(view);
        hiddenVisibility.add(view.getVisibility());
        coverVisibility.add(visibility);
        view.setVisibility(visibility);
    }

    private static boolean canCover(ViewGroup group) {
        if (group instanceof ScrollView || group instanceof HorizontalScrollView || group instanceof NestedScrollView) {
            return false;
        }
        return group instanceof FrameLayout || group instanceof LinearLayout || group instanceof RelativeLayout
                || group instanceof ConstraintLayout || group instanceof CoordinatorLayout;
    }

    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp == null) {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (lp instanceof ConstraintLayout.LayoutParams) {
            return new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) lp);
        }
        if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        }
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new ViewGroup.LayoutParams(lp);
    }

    /** Uncovers the container and runs host's load method again; that load shows its own page. */
    private void retry() {
        dismiss();
        if (host == null) {
            return;
        }
        Method method = findLoadMethod(host.getClass(), identity, args.length);
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(host, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("retry of " + method, e);
        }
    }

    static Method findLoadMethod(Class<?> type, String identity, int argCount) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                InitialLoad mark = m.getAnnotation(InitialLoad.class);
                if (mark != null && mark.identity().equals(identity) && m.getParameterTypes().length == argCount) {
                    return m;
                }
            }
        }
        return null;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
