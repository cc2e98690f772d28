package com.zalnolor.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.account.AccountManager;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.SdkServer;

/**
 * The start: does the host's part. It starts the server stand-in and points the SDK at it, lets Android create
 * SmApp (the manifest's Application) and launch the launcher AppActivity, runs the main looper through the
 * start-up, then prints each window's visible texts and writes target/start-*.png. Run it with
 * {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends SdkTestBase {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        boolean agreement = idleUntil(() -> findByIdName("tv_agree") != null, 10_000);
        show("start-1");
        if (agreement) {
            findByIdName("tv_agree").performClick();
            idleUntil(() -> windows().size() > 1 && findByIdName("tv_agree") == null, 10_000);
            show("start-2");
            // the login screen comes 300 ms after the start-up (a new user: no stored account)
            idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return findByIdName("tv_tab_login") != null;
            }, 10_000);
            show("start-3");
        }
    }

    /** Prints the visible texts of each window and writes a PNG of the screen. */
    static void show(String name) throws Exception {
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(windows.get(i), texts);
            System.out.println("window " + i + " (" + windows.get(i).getClass().getSimpleName() + "): " + texts);
        }
        File file = new File("target/" + name + ".png");
        writePng(windows, file);
        System.out.println("screen written to " + file.getPath());
    }

    /** Runs the main looper until the condition holds or the time is up; says whether it held. */
    static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The root views of the windows on the screen, bottom first. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> out = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.getVisibility() == View.VISIBLE) {
                    out.add(v);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the login form: asks for a code, types the code the server sent, ticks the agreement, logs in. */
    static String loginByPhone(SdkServer server, String phone) throws Exception {
        assertTrue(waitFor("tv_tab_login"));
        type("et_phone_number", phone);
        type("et_verify_code", sendCode(server, phone));
        View check = findByIdName("iv_agreement_check");
        if (!check.isSelected()) {
            click("iv_agreement_check");
        }
        long uploads = uploads(server);
        click("tv_perform");
        assertTrue(waitFor(() -> uploads(server) > uploads)); // a finished login uploads the device info
        return AccountManager.getInstance().getAccount().uuid;
    }

    /** Clicks the code button and reads the code the server "sent" (its log line "SMS <type> to <phone>: <code>"). */
    static String sendCode(SdkServer server, String phone) throws Exception {
        if (!findByIdName("btn_get_verify_code").isEnabled()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the last code's countdown
        }
        int before = server.log().size();
        click("btn_get_verify_code");
        String prefix = " to " + phone + ": ";
        assertTrue(waitFor(() -> server.log().subList(before, server.log().size()).stream().anyMatch(l -> l.contains(prefix))));
        List<String> log = server.log();
        String line = log.stream().skip(before).filter(l -> l.startsWith("SMS ") && l.contains(prefix)).reduce((a, b) -> b).get();
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    static long uploads(SdkServer server) {
        return server.received().stream().filter(r -> r.path.equals("user/v1/device/upload")).count();
    }

    /** The visible texts of all windows. */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts;
    }

    static String text(String idName) {
        View view = findByIdName(idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    static void type(String idName, String text) {
        ((TextView) findByIdName(idName)).setText(text);
    }

    /** Clicks after the SDK's 500 ms double-click guard has passed, then lets the main looper run. */
    static void click(String idName) throws Exception {
        View view = findByIdName(idName);
        assertNotNull(idName + " on screen: " + texts(), view);
        click(view);
    }

    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView with the given text, the topmost window's (windows are listed bottom first). */
    static TextView findText(String text) {
        List<View> found = new ArrayList<>();
        for (View window : windows()) {
            collect(window, text, found);
        }
        return found.isEmpty() ? null : (TextView) found.get(found.size() - 1);
    }

    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    static boolean waitFor(String idName) throws Exception {
        return waitFor(() -> findByIdName(idName) != null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (20 s of real time at most). */
    static boolean waitFor(BooleanSupplier condition) throws Exception {
        boolean held = idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 20_000);
        if (!held) {
            System.out.println("not reached; on screen: " + texts() + ", toast: " + ShadowToast.getTextOfLatestToast());
        }
        return held;
    }

    /** The topmost shown view whose id has the given resource name. */
    static View findByIdName(String idName) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = findByIdName(windows.get(i), idName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findByIdName(View view, String idName) {
        if (view.getId() != View.NO_ID && view.isShown()) {
            try {
                if (idName.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByIdName(group.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (((TextView) view).getHint() != null) {
                texts.add("[" + ((TextView) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(List<View> windows, File file) throws Exception {
        View first = windows.get(0);
        int width = Math.max(first.getWidth(), 1);
        int height = Math.max(first.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        for (View window : windows) {
            Rect at = new Rect(0, 0, window.getWidth(), window.getHeight());
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
                // Robolectric does not place windows: place each as the window manager would by its gravity
                Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), lp.x, lp.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
