package hostexample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.WebHosts;

/**
 * The app's host here: Robolectric stands in for the phone. Starts the stand-in backend, points the app's own
 * "HOST" setting at it, launches the launcher activity, lets the main looper run and keeps the screens the app
 * starts as a stack, as a phone does: the one on top shows; when it finishes, the one below comes back and, if it
 * started it for a result, gets that result. New texts are printed as they show; at the end the texts of the
 * visible screen and a screenshot PNG. User input, as steps (README): tap:TEXT (a view's text, hint, content
 * description or id name), type:FIELD=VALUE ($code: the newest code sent), back, scroll, link:URL (on a web
 * page), relaunch. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /** A started screen: its controller, the intent, the request code it was started with and its caller. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private StubServer server;
    /** The texts each screen has shown, so that a screen coming back prints only what is new on it. */
    private final Map<Activity, Set<String>> shown = new HashMap<>();
    private int toasts;

    private Activity top() {
        return stack.peek().controller.get();
    }

    @Test
    public void run() throws Exception {
        server = StubServer.start(Integer.getInteger("host.port", 0));
        System.out.println("[host] stand-in backend at " + server.url());
        new File(UserManager.dataDir).mkdirs(); // a fresh install: the app's folder, with no stored user
        new File(UserManager.dataDir, "user2.dat").delete();
        CacheStore.getInstance().putString("HOST", server.url());
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, server.url());
        ApiConfig.a = server.url();
        String sim = System.getProperty("host.sim", "");
        if (!sim.isEmpty()) { // the phone's SIM number, which the user lets the app read (one-tap login)
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(sim);
        }

        launch();
        for (String step : System.getProperty("host.steps", "").split(";")) {
            if (!step.isBlank()) {
                perform(step.trim());
                settle();
            }
        }
        if (stack.isEmpty()) {
            System.out.println("[host] the app is closed");
            server.stop();
            return;
        }
        System.out.println("[host] screen: " + top().getClass().getName());
        printTexts(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        View screen = dialog != null ? dialog.getWindow().getDecorView() : null;
        if (screen != null) {
            System.out.println("[host] dialog:");
            printTexts(screen, "  ");
        }
        File png = new File(System.getProperty("host.screenshot", "target/host-example/screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            snapshot(top().getWindow().getDecorView(), screen)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Opens the app from its launcher icon. */
    private void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.push(new Screen(Robolectric.buildActivity(SplashActivity.class, intent).setup(), intent, -1, null));
        settle();
    }

    /**
     * Runs the main looper (real time too, for the backend's answers), opens the activities the app starts and
     * closes the ones that finish, until for 3 s nothing new has started and the texts shown have not changed (a
     * countdown that ticks, such as the launch ad's, is waited for), host.seconds at most.
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + Long.getLong("host.seconds", 8) * 1000;
        while (!stack.isEmpty() && System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(top()).getNextStartedActivity(); // the same start, in the list without request codes
                open(next.intent, next.requestCode);
                quietSince = System.currentTimeMillis();
            } else if (closeFinished()) {
                quietSince = System.currentTimeMillis();
            }
            if (!stack.isEmpty() && printNewTexts()) {
                quietSince = System.currentTimeMillis();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                Set<String> texts = new LinkedHashSet<>();
                if (ShadowToast.getLatestToast().getView() != null) {
                    collectTexts(ShadowToast.getLatestToast().getView(), texts);
                }
                System.out.println("[host] toast: " + (ShadowToast.getTextOfLatestToast() != null
                        ? ShadowToast.getTextOfLatestToast() : String.join(" | ", texts)));
            }
        }
    }

    /** Shows the screen an intent names in this app, as its launch mode asks; other apps' screens are only named. */
    private void open(Intent intent, int requestCode) throws Exception {
        ResolveInfo resolved = top().getPackageManager().resolveActivity(intent, 0);
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : resolved == null ? null : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        if (component == null || !component.getPackageName().equals(top().getPackageName())) {
            System.out.println("[host] started outside the app: " + intent);
            return;
        }
        System.out.println("[host] started " + component.getClassName());
        ActivityInfo info = top().getPackageManager().getActivityInfo(component, 0);
        boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (Screen screen : stack) {
            if (screen.controller.get().getClass().getName().equals(component.getClassName())
                    && (clearTop || singleTop && screen == stack.peek())) {
                boolean wasTop = screen == stack.peek();
                while (stack.peek() != screen) {
                    remove(stack.peek());
                }
                if (!wasTop) {
                    screen.controller.restart().resume();
                }
                screen.controller.newIntent(intent);
                return;
            }
        }
        // The caller: the top screen that is not closing (a screen may close as it starts the next one).
        Screen caller = stack.stream().filter(screen -> !screen.controller.get().isFinishing()).findFirst().orElse(stack.peek());
        stack.peek().controller.pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode, caller));
    }

    /** Closes each finished screen; a caller gets the result it asked for, and the screen on top comes back. */
    private boolean closeFinished() {
        boolean closed = false;
        for (Screen screen; (screen = stack.stream().filter(s -> s.controller.get().isFinishing()).findFirst().orElse(null)) != null; ) {
            boolean wasTop = screen == stack.peek();
            remove(screen);
            closed = true;
            Screen below = stack.peek();
            boolean comesBack = wasTop && below != null && !below.controller.get().isFinishing();
            if (comesBack) {
                below.controller.restart();
            }
            if (screen.requestCode >= 0 && stack.contains(screen.caller)) {
                Activity activity = screen.controller.get();
                shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (comesBack) {
                below.controller.resume();
            }
        }
        return closed;
    }

    /** Takes a screen off the stack and destroys it. */
    private void remove(Screen screen) {
        System.out.println("[host] closed " + screen.controller.get().getClass().getName());
        if (screen == stack.peek()) {
            screen.controller.pause();
        }
        stack.remove(screen);
        screen.controller.stop().destroy();
    }

    private void perform(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[host] " + step + ": the app is closed");
            return;
        }
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        if (step.startsWith("tap:")) {
            View view = find(root, step.substring(4), false);
            System.out.println("[host] tap " + step.substring(4) + (view == null ? ": not on screen" : ""));
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            }
        } else if (step.startsWith("type:")) {
            String[] field = step.substring(5).split("=", 2);
            View view = find(root, field[0], true);
            System.out.println("[host] type into " + field[0] + (view == null ? ": not on screen" : ""));
            if (view instanceof EditText) {
                // $code: the code the user reads, the newest captcha answer or SMS code the backend sent
                String value = field.length < 2 ? "" : field[1].equals("$code") ? server.lastCode : field[1];
                ((EditText) view).setText(value);
            }
        } else if (step.equals("back")) {
            System.out.println("[host] back");
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else if (!root.dispatchKeyEventPreIme(key)) {
                    top().dispatchKeyEvent(key);
                }
            }
        } else if (step.equals("scroll")) {
            View list = largestList(root);
            System.out.println("[host] scroll" + (list == null ? ": no list on screen" : ""));
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
                ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            } else if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
            }
        } else if (step.startsWith("link:")) {
            // A link tapped on the web page shown: its web view's client decides, else the page loads it.
            WebView web = (WebView) shownViews(root).stream().filter(WebView.class::isInstance).findFirst().orElse(null);
            System.out.println("[host] link " + step.substring(5) + (web == null ? ": no web page on screen" : ""));
            if (web != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, step.substring(5))) {
                web.loadUrl(step.substring(5));
            }
        } else if (step.equals("relaunch")) {
            // The user closes the app and opens it again from its icon: what it stored stays.
            System.out.println("[host] relaunch");
            while (!stack.isEmpty()) {
                remove(stack.peek());
            }
            launch();
        } else {
            System.out.println("[host] unknown step: " + step);
        }
    }

    /** The dialog showing on the top screen, or null. */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && activityOf(dialog) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Dialog dialog) {
        Object context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The views under root that show (root included), in drawing order. */
    private static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            views.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shownViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /** A shown view with this text, hint, content description or id name (an editable field when asked). */
    private static View find(View root, String text, boolean editable) {
        for (View view : shownViews(root)) {
            if (view instanceof TextView && (!editable || view instanceof EditText)) {
                TextView tv = (TextView) view;
                if (text.contentEquals(tv.getText()) || tv.getHint() != null && text.contentEquals(tv.getHint())) {
                    return view;
                }
            }
            if (!editable && (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())
                    || text.equals(idName(view)))) {
                return view;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown list (RecyclerView or AbsListView) that takes the most room on screen, or null. */
    private static View largestList(View root) {
        View best = null;
        int bestArea = 0;
        Rect area = new Rect();
        for (View view : shownViews(root)) {
            if ((view instanceof RecyclerView || view instanceof AbsListView) && view.getGlobalVisibleRect(area)
                    && (best == null || area.width() * area.height() > bestArea)) {
                best = view;
                bestArea = area.width() * area.height();
            }
        }
        return best;
    }

    /**
     * Prints the texts that the top screen (and its dialog) shows now and did not show before, unless only their
     * numbers changed (a countdown ticking); whether the texts shown changed at all.
     */
    private boolean printNewTexts() {
        Set<String> now = new LinkedHashSet<>();
        collectTexts(top().getWindow().getDecorView(), now);
        Dialog dialog = dialog();
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), now);
        }
        Set<String> before = shown.getOrDefault(top(), Set.of());
        List<String> added = new ArrayList<>(now);
        added.removeAll(before);
        List<String> gone = new ArrayList<>(before);
        gone.removeAll(now);
        boolean ticked = !gone.isEmpty() && String.join("|", added).replaceAll("\\d", "").equals(String.join("|", gone).replaceAll("\\d", ""));
        if (!added.isEmpty() && !ticked) {
            System.out.println("[host] shows: " + String.join(" | ", added));
        }
        shown.put(top(), now);
        return !added.isEmpty() || !gone.isEmpty();
    }

    private static void collectTexts(View root, Set<String> texts) {
        for (View view : shownViews(root)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().replace('\n', ' '));
            }
        }
    }

    private static void printTexts(View root, String indent) {
        for (View view : shownViews(root)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
        }
    }

    private static Bitmap snapshot(View screen, View dialog) {
        int width = Math.max(screen.getWidth(), 1);
        int height = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        return bitmap;
    }
}
