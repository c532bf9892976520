package hostexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.WebHosts;

/**
 * The app's host here: Robolectric stands in for the phone. Starts the stand-in backend, points the app's own
 * "HOST" setting at it, launches the launcher activity, lets the main looper run, follows each activity the app
 * starts, then prints the texts of the visible screen and writes a screenshot PNG.
 * Optional user input, as steps: -Dhost.steps="tap:同意;type:手机号=13800000000;tap:登录" (tap a view by its text,
 * type into a field by its hint or text). Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    private Activity top;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("host.port", 0));
        System.out.println("[host] stand-in backend at " + server.url());
        new File(UserManager.dataDir).mkdirs(); // a fresh install: the app's folder, with no stored user
        new File(UserManager.dataDir, "user2.dat").delete();
        CacheStore.getInstance().putString("HOST", server.url());
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, server.url());
        ApiConfig.a = server.url();

        top = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        for (String step : System.getProperty("host.steps", "").split(";")) {
            if (!step.isBlank()) {
                perform(step.trim());
                settle();
            }
        }
        System.out.println("[host] screen: " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (screen != null) {
            System.out.println("[host] dialog:");
            printTexts(screen, "  ");
        }
        File png = new File(System.getProperty("host.screenshot", "target/host-example/screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            snapshot(top.getWindow().getDecorView(), screen)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Runs the main looper (real time too, for the backend's answers) and opens the activities the app starts. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + Long.getLong("host.seconds", 8) * 1000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("[host] started " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private void perform(String step) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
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
                ((EditText) view).setText(field.length > 1 ? field[1] : "");
            }
        }
    }

    private static View find(View view, String text, boolean editable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (!editable || view instanceof EditText)) {
            TextView tv = (TextView) view;
            if (text.contentEquals(tv.getText()) || tv.getHint() != null && text.contentEquals(tv.getHint())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, editable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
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
