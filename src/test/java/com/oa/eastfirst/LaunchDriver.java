package com.oa.eastfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launch command's device: starts the manifest's launcher activity under Robolectric with the stand-in
 * server running, then reads lines from the file named by -Dscript (see README):
 * tap ID, type ID TEXT, back, wait MS, shot FILE.png, broadcast ACTION [key=value ...] (key:int=N and key:bytes=TEXT for int and byte[] extras).
 * After each line it prints the current activity, the visible texts and any new toast.
 * It runs only when -Dscript is given; -Dlog=true also prints the app's log. With -Ddevice=DIR the app's
 * storage (preferences, files, databases) is kept in DIR from one launch to the next, as on a device.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchDriver {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        Assume.assumeTrue("no -Dscript given", script != null && !script.isEmpty());
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        String device = System.getProperty("device");
        if (device != null && !device.isEmpty()) {
            restoreStorage(app, new File(device));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("server " + AppTestRunner.server().baseUrl());
        open(launch, -1);
        settle(500);
        report("start");
        BufferedReader in = "-".equals(script) ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(script));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                step(line);
            } catch (RuntimeException e) {
                System.out.println("! " + line + ": " + e);
                settle(500);
            }
            report(line);
        }
        in.close();
        if (device != null && !device.isEmpty()) {
            saveStorage(app, new File(device));
        }
    }

    @SuppressWarnings("unchecked")
    private static void restoreStorage(Application app, File device) throws Exception {
        File prefs = new File(device, "prefs.ser");
        if (prefs.isFile()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs));
            Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) in.readObject();
            in.close();
            for (Map.Entry<String, Map<String, Object>> file : all.entrySet()) {
                android.content.SharedPreferences.Editor editor =
                        app.getSharedPreferences(file.getKey(), 0).edit().clear();
                for (Map.Entry<String, Object> e : file.getValue().entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof String) {
                        editor.putString(e.getKey(), (String) v);
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(e.getKey(), (Boolean) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(e.getKey(), (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(e.getKey(), (Long) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(e.getKey(), (Float) v);
                    } else if (v instanceof Set) {
                        editor.putStringSet(e.getKey(), (Set<String>) v);
                    }
                }
                editor.commit();
            }
        }
        copyTree(new File(device, "files"), app.getFilesDir());
        copyTree(new File(device, "databases"), app.getDatabasePath("x").getParentFile());
    }

    private static void saveStorage(Application app, File device) throws Exception {
        device.mkdirs();
        Map<String, Map<String, Object>> all = new HashMap<>();
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName().replaceFirst("\\.xml$", "");
            all.put(name, new HashMap<String, Object>(app.getSharedPreferences(name, 0).getAll()));
        }
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(device, "prefs.ser")));
        out.writeObject(all);
        out.close();
        copyTree(app.getFilesDir(), new File(device, "files"));
        copyTree(app.getDatabasePath("x").getParentFile(), new File(device, "databases"));
    }

    private static void copyTree(File from, File to) throws Exception {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        to.mkdirs();
        for (File child : children) {
            if (child.isDirectory()) {
                copyTree(child, new File(to, child.getName()));
            } else {
                Files.copy(child.toPath(), new File(to, child.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "tap":
                View target = find(parts[1]);
                if (!target.isShown()) {
                    System.out.println("  (" + parts[1] + " is not shown)");
                }
                target.performClick();
                settle(1500);
                break;
            case "type":
                ((EditText) find(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                settle(300);
                break;
            case "back":
                top().onBackPressed();
                settle(1500);
                break;
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            case "shot":
                shot(parts[1]);
                break;
            case "broadcast":
                Intent intent = new Intent(parts[1]);
                if (parts.length > 2) {
                    for (String pair : parts[2].split("\\s+")) {
                        int eq = pair.indexOf('=');
                        String key = pair.substring(0, eq);
                        String value = pair.substring(eq + 1);
                        if (key.endsWith(":int")) {
                            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                        } else if (key.endsWith(":bytes")) {
                            intent.putExtra(key.substring(0, key.length() - 6),
                                    value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        } else {
                            intent.putExtra(key, value);
                        }
                    }
                }
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                settle(1500);
                break;
            default:
                System.out.println("! unknown command: " + parts[0]);
        }
    }

    /** Lets the main looper, its clock and the background threads run for about ms milliseconds. */
    private void settle(long ms) throws Exception {
        long step = 50;
        for (long done = 0; done < ms; done += step) {
            Thread.sleep(step / 2);
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            finishPageLoads();
        }
    }

    private final Map<WebView, String> pagesDone = new WeakHashMap<>();

    /** Robolectric's WebView never finishes a page, a device's does: each newly loaded page is reported done. */
    private void finishPageLoads() {
        if (stack.isEmpty()) {
            return;
        }
        List<WebView> views = new ArrayList<>();
        webViews(top().getWindow().getDecorView(), views);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            webViews(dialog.getWindow().getDecorView(), views);
        }
        for (WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(pagesDone.get(view))) {
                pagesDone.put(view, url);
                TestSupport.pageLoaded(view);
            }
        }
    }

    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                webViews(group.getChildAt(i), found);
            }
        }
    }

    /** Opens activities the app started, closes finished ones and hands results back. */
    private void follow() {
        if (stack.isEmpty()) {
            return;
        }
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Screen done = stack.pop();
            ShadowActivity finished = shadowOf(done.controller.get());
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (done.requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.controller.getIntent(),
                            finished.getResultCode(), finished.getResultIntent());
                }
                ActivityController<? extends Activity> below = stack.peek().controller;
                below.restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            System.out.println("  (not opened: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such activity: " + intent.getComponent().getClassName() + ")");
        }
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  saved " + file + " (" + width + "x" + height + ")");
    }

    private void report(String line) {
        if (stack.isEmpty()) {
            System.out.println("> " + line + "\n  (no activity)");
            return;
        }
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(top().getWindow().getDecorView(), texts);
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("> " + line + "\n  activity: " + top().getClass().getSimpleName()
                + "\n  texts: " + String.join(" | ", texts));
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
