package com.welvavan.douyupenghu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device under Robolectric: it starts each activity the code starts, as Android would, and lets
 * a person or a test look at and touch what the windows show.
 */
public class Phone {
    public final List<Activity> stack = new ArrayList<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** Other apps on the phone (stand-ins) by package name: each takes the activity intents started for it. */
    public static final Map<String, Consumer<Intent>> APPS = new HashMap<>();

    static {
        // bindService creates and binds the app's own services from the manifest, and the last unbind
        // destroys them, as Android does (LogService and its Timer).
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The external storage is mounted, as on a phone (AccountStorage saves only while it is). */
    public Phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> c) {
        T a = start(Robolectric.buildActivity(c));
        idle();
        return a;
    }

    private <T extends Activity> T start(ActivityController<T> c) {
        T a = c.setup().get();
        stack.add(a);
        controllers.put(a, c);
        return a;
    }

    /** Leaves the game: every activity still open is paused, stopped and destroyed, topmost first. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            controllers.remove(stack.remove(i)).pause().stop().destroy();
        }
        idle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main thread and follows started and finished activities. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && APPS.containsKey(next.getComponent().getPackageName())) {
                    APPS.get(next.getComponent().getPackageName()).accept(next);
                    changed = true;
                    continue;
                }
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    start(Robolectric.buildActivity(c, next));
                    changed = true;
                } catch (Exception e) {
                    System.out.println("phone: cannot start " + next + ": " + e);
                }
            }
            for (int j = stack.size() - 1; j >= 0; j--) {
                Activity a = stack.get(j);
                if (a.isFinishing()) {
                    stack.remove(j);
                    controllers.remove(a).pause().stop().destroy();
                    changed = true;
                    if (j > 0) {
                        Activity to = stack.get(j - 1);
                        for (int k = j - 1; k >= 0; k--) {
                            if (startedForResult(stack.get(k))) {
                                to = stack.get(k);
                                break;
                            }
                        }
                        try {
                            shadowOf(to).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without a request for a result
                        }
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The result goes to the activity that asked for one (it may not be the one right below). */
    private static boolean startedForResult(Activity a) {
        try {
            return field(Activity.class, "mStartedActivity").getBoolean(a);
        } catch (Exception e) {
            return false;
        }
    }

    /** Idles until the condition holds (network answers come from other threads). */
    public boolean waitFor(Callable<Boolean> cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void settle(final long ms) {
        // the main looper's clock moves only when told: let the same time pass there, as it passes
        final long start = System.currentTimeMillis();
        final long[] passed = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                long now = Math.min(ms, System.currentTimeMillis() - start);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed[0]));
                passed[0] = now;
                return false;
            }
        }, ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - passed[0]));
        idle();
    }

    /** Every window root that shows, the topmost last. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        List<View> out = new ArrayList<>();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            for (View v : new ArrayList<>((List<View>) field(g, "mViews").get(global))) {
                if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                    out.add(v);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The view with this id name, or else the view showing this text, topmost window first. */
    public View find(String name) {
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? first(roots.get(i), w -> w.getId() == id) : null;
            if (v == null) {
                v = first(roots.get(i), w -> w instanceof TextView && name.equals(String.valueOf(((TextView) w).getText())));
            }
            if (v == null && roots.get(i).getClass().getSimpleName().equals(name)) {
                v = roots.get(i);
            }
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The first shown view that matches (pages of a pager may repeat an id in hidden views). */
    private static View first(View v, Predicate<View> match) {
        if (match.test(v) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View need(String name) {
        View v = find(name);
        if (v == null) {
            throw new AssertionError("no view " + name + " on screen:\n" + screen());
        }
        return v;
    }

    public void click(String name) {
        View v = need(name);
        if (!(v.getParent() instanceof View)) {
            // a window of its own that reads touches itself (the floating ball): a tap
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
        } else if (!v.performClick() && !((View) v.getParent()).performClick()) {
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int at = list.getPositionForView(row);
                    list.performItemClick(row, at, list.getItemIdAtPosition(at));
                    break;
                }
            }
        }
        idle();
    }

    public void type(String name, String text) {
        ((EditText) need(name)).setText(text);
        idle();
    }

    public String text(String name) {
        return String.valueOf(((TextView) need(name)).getText());
    }

    /** The back key, given to the topmost window that takes keys (not the floating ball). */
    public void back() {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        for (int i = roots.size() - 1; i > 0 && (((WindowManager.LayoutParams) top.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; i--) {
            top = roots.get(i - 1);
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** What the windows show, topmost first, as text. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            sb.append("== window ").append(roots.size() - i).append(" ==\n");
            if (roots.get(i) instanceof ImageView) {
                sb.append("  [] ").append(roots.get(i).getClass().getSimpleName()).append('\n');
            }
            describe(roots.get(i), sb);
        }
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0 || v instanceof EditText) {
            String id = v.getId() > 0 ? idName(v.getId()) : "";
            CharSequence t = ((TextView) v).getText();
            if (v instanceof EditText && t.length() == 0) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            sb.append("  [").append(id).append("] ").append(v.getClass().getSimpleName()).append(": ")
                    .append(String.valueOf(t).replace('\n', ' ')).append('\n');
        } else if (v instanceof WebView) {
            // Robolectric's WebView fetches nothing: the page it was asked for stands in its place
            sb.append("  [").append(v.getId() > 0 ? idName(v.getId()) : "").append("] WebView: ")
                    .append(((WebView) v).getUrl()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String idName(int id) {
        try {
            return app().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws every window that shows, bottom first, into a PNG. */
    public void screenshot(File file) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View v : roots) {
            Rect at = new Rect();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, at);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // the window as it stands now: animations read the window's drawing time
            Object attachInfo = field(View.class, "mAttachInfo").get(v);
            field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
            int save = canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
