/*
 * Plays both the device and the user for the app under Robolectric. run starts the launch intent,
 * then hands each script line to step, which finds views through windows, find and findText and
 * sends touches, keys, broadcasts or WebView events. Every action is followed by settle, which
 * advances the main looper in frame-sized steps, draws changed windows, and calls follow and
 * finishPageLoads so that started activities, services and page loads are carried out. The methods
 * share the back stack of Screen entries, the background flag, the notes that report prints and
 * clears after each line, and the notification numbering the notification command reads.
 */
package com.oa.eastfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.oa.eastfirst.application.BaseApplication;

/**
 * The launch command's device: starts the manifest's launcher activity under Robolectric with the stand-in
 * server running, then reads one user's action a line from the file named by -Dscript (see README):
 * tap ID, type ID TEXT ({sms}: the last SMS code), ime ID, item LIST POS [CHILD], click TEXT,
 * drag ID[:ROW] DX DY [long], scroll LIST end, page PAGER N, back, home, open, net wifi|mobile|off,
 * install PACKAGE, notification N, link URL, js OBJECT.METHOD [ARG], video full|exit, wait MS, shot FILE.png,
 * broadcast ACTION [key=value ...].
 * Touches and keys go through the windows as a finger's and the back key's do; a view that is not on the
 * screen is not touched. It plays the device's part: frames are drawn while time passes, intents and
 * results pass through a Parcel, launch modes and clear-top bring back the activity that is there, started
 * services run, the task goes to the back and comes again, and WebViews finish their pages, report titles
 * and keep history. After each line it prints the current activity, the texts on the screen, each dialog
 * and popup window, any new toast and notification, and a new screen orientation. A line that fails is printed
 * and the script goes on.
 * It runs only when -Dscript is given; -Dlog=true also prints the app's log. With -Ddevice=DIR the app's
 * storage (preferences, files, databases) and the device's ANDROID_ID are kept in DIR from one launch to
 * the next, as on a device.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LaunchDriver.Device.class)
public class LaunchDriver {

    /** The app as the device starts it: its storage and the device's ANDROID_ID are there before onCreate. */
    public static class Device extends BaseApplication {
        /**
         * Runs before BaseApplication.onCreate so that everything the app reads on start is
         * already there: the ANDROID_ID, restored preferences, files and databases, packages
         * installed by earlier launches, and the network from leading net lines. The ID is 16 hex
         * digits from a random long; it is written to DIR/android_id on the first launch and read
         * back on later ones, and without -Ddevice a new one is made each run.
         */
        @Override
        public void onCreate() {
            String dir = System.getProperty("device");
            String id = String.format("%016x", new SecureRandom().nextLong());
            try {
                if (dir != null && !dir.isEmpty()) {
                    File file = new File(dir, "android_id");
                    if (file.isFile()) {
                        id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                    } else {
                        Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
                    }
                    restoreStorage(this, new File(dir));
                    File packages = new File(dir, "packages");
                    // Replays each install that earlier launches appended to DIR/packages.
                    for (String name : packages.isFile() ? Files.readAllLines(packages.toPath()) : new ArrayList<String>()) {
                        install(this, name);
                    }
                }
                // net lines at the top of the script are the device's network before the app starts
                String script = System.getProperty("script");
                // Scanning stops at the first line that is neither blank, a comment nor a net
                // line, so only a leading block of net lines counts; with -Dscript=- nothing is
                // applied here because the path is not a file.
                for (String line : script != null && new File(script).isFile()
                        ? Files.readAllLines(new File(script).toPath()) : new ArrayList<String>()) {
                    if (line.trim().startsWith("net ")) {
                        network(this, line.trim().substring(4).trim());
                        netLinesBeforeStart++;
                    } else if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, id);
            super.onCreate();
        }
    }

    /**
     * One activity on the back stack: its controller, the request code it was started with (-1
     * when no result is wanted), and whether it is stopped, which decides later whether it must be
     * paused, stopped or restarted.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** Whether the device has no network now; the number of net lines at the top of the script, applied before the start. */
    private static boolean offline;
    private static int netLinesBeforeStart;

    /**
     * Put at the head of the task list when the app goes home, so code that reads the running
     * tasks sees another task in front.
     */
    private static final ComponentName LAUNCHER =
            new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    /**
     * The top of the back stack is first: push and peek work at the front, and iteration runs from
     * top to bottom.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Running services by class name, so a second start of the same service reuses the one already
     * created.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Messages gathered during a step, printed and then cleared by report.
     */
    private final List<String> notes = new ArrayList<>();
    private Application app;
    private Intent launch;
    /**
     * The most recently created activity, whose queue of started activities follow reads.
     */
    private Activity last;
    private boolean background;
    private int toastsSeen;
    /**
     * Counter for onStartCommand's startId, increasing across all services.
     */
    private int startId;
    /**
     * The last phone number typed, used to look up the SMS code for {sms}.
     */
    private String phone;
    /**
     * The WebChromeClient that is showing a full-screen view, or null when none is.
     */
    private WebChromeClient video;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // Without -Dscript the test is skipped rather than failed, so an ordinary test run passes
        // over it.
        Assume.assumeTrue("no -Dscript given", script != null && !script.isEmpty());
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("server " + AppTestRunner.server().baseUrl());
        // -1 as the request code marks the launch as expecting no result.
        start(launch, -1);
        settle(500);
        report("start");
        BufferedReader in = "-".equals(script) ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(script));
        String line;
        // read counts non-comment lines; the first netLinesBeforeStart of them were applied in
        // Device.onCreate and are only reported here. Example: a script of net off, a comment,
        // then tap x gives netLinesBeforeStart 1, so net off is skipped and tap x runs.
        for (int read = 0; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                if (read++ >= netLinesBeforeStart) {
                    step(line);
                }
            } catch (Throwable e) {
                // Any failure, such as a missing view or a bad argument, is printed and followed
                // by half a second of settling, so the script goes on from a steady state.
                System.out.println("! " + line + ": " + e);
                settle(500);
            }
            report(line);
        }
        in.close();
        String device = System.getProperty("device");
        if (device != null && !device.isEmpty()) {
            // Storage is saved only after the last line has run.
            saveStorage(app, new File(device));
        }
    }

    /**
     * Each preferences file is cleared and refilled from the serialised map with typed puts and
     * committed, so the app reads it at once; values of any other type are dropped. Files and
     * databases are then copied over the app's directories.
     */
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
        // The parent of any database path is the databases directory; the name x only serves to
        // find it.
        copyTree(new File(device, "databases"), app.getDatabasePath("x").getParentFile());
    }

    private static void saveStorage(Application app, File device) throws Exception {
        device.mkdirs();
        Map<String, Map<String, Object>> all = new HashMap<>();
        // Each XML file under shared_prefs names one preferences file, whose values are read back
        // through the API as a map.
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName().replaceFirst("\\.xml$", "");
            all.put(name, new HashMap<String, Object>(app.getSharedPreferences(name, 0).getAll()));
        }
        // Java serialisation keeps each value's type, which restoreStorage relies on to pick the
        // matching put.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(device, "prefs.ser")));
        out.writeObject(all);
        out.close();
        copyTree(app.getFilesDir(), new File(device, "files"));
        copyTree(app.getDatabasePath("x").getParentFile(), new File(device, "databases"));
    }

    private static void copyTree(File from, File to) throws Exception {
        // A missing source directory gives null and copies nothing; existing target files are
        // replaced.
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

    /**
     * Each case ends with a settle long enough for its effect to appear before report runs.
     */
    private void step(String line) throws Exception {
        // parts splits at most twice, so parts[2] keeps the rest of the line with its spaces, as
        // the text for type needs; words splits everywhere, for commands with several numeric
        // arguments.
        String[] parts = line.split("\\s+", 3);
        String[] words = line.split("\\s+");
        switch (parts[0]) {
            case "tap":
                tap(find(parts[1]), parts[1]);
                break;
            case "type":
                String text = parts.length > 2 ? parts[2] : "";
                // {sms} needs a phone number typed earlier; without one, or when the server has no
                // code yet, the step is noted and skipped.
                if (text.contains("{sms}")) {
                    String code = phone == null ? null : AppTestRunner.server().lastSmsCode(phone);
                    if (code == null) {
                        notes.add("no SMS code has come" + (phone == null ? "" : " to " + phone));
                        return;
                    }
                    text = text.replace("{sms}", code);
                }
                TextView field = (TextView) find(parts[1]);
                if (shown(field, parts[1]) != null) {
                    field.requestFocus();
                    // setText replaces the whole text at once rather than typing key by key.
                    field.setText(text);
                    // An 11-digit text starting with 1 is remembered as the phone for later {sms}
                    // lookups.
                    if (text.matches("1\\d{10}")) {
                        phone = text;
                    }
                    settle(300);
                }
                break;
            case "ime":
                ime((TextView) find(parts[1]), parts[1]);
                break;
            case "item":
                View row = row(parts[1], Integer.parseInt(words[2]));
                // With a child id the tap goes to that view inside the row; the rest of the line
                // after item names it in notes.
                tap(row != null && words.length > 3 ? row.findViewById(id(words[3])) : row, line.substring(5));
                break;
            case "click":
                tap(findText(line.substring(6).trim()), line.substring(6).trim());
                break;
            case "drag":
                String[] target = words[1].split(":");
                // ID:ROW drags a list row, scrolled into view first; a plain ID drags that view
                // from its centre.
                View from = target.length > 1 ? row(target[0], Integer.parseInt(target[1])) : find(words[1]);
                float[] at = shown(from, words[1]);
                if (at != null) {
                    gesture(from.getRootView(), at[0], at[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]),
                            words.length > 4 && "long".equals(words[4]));
                    settle(700);
                }
                break;
            case "scroll":
                AbsListView list = (AbsListView) find(parts[1]);
                // At most 40 swipes. Each starts a quarter of the height below the centre and
                // moves up half the height: for a list 800 high, from centre+200 to centre-200. It
                // stops once atEnd holds or the list is no longer shown.
                for (int i = 0; i < 40 && shown(list, parts[1]) != null && !atEnd(list); i++) {
                    float[] c = shown(list, parts[1]);
                    gesture(list.getRootView(), c[0], c[1] + list.getHeight() / 4f, 0, -list.getHeight() / 2f, false);
                    settle(300);
                }
                settle(1200);
                break;
            case "page":
                ViewPager pager = (ViewPager) find(parts[1]);
                int page = Integer.parseInt(parts[2]);
                for (int i = 0; i < 20 && shown(pager, parts[1]) != null && pager.getCurrentItem() != page; i++) {
                    float[] c = shown(pager, parts[1]);
                    // Each swipe covers 70% of the width, leftward to go forward, centred on the
                    // pager: with width 1000 going forward, dx is -700 and the finger moves from
                    // centre+350 to centre-350. At most 20 swipes are made.
                    float dx = (page > pager.getCurrentItem() ? -0.7f : 0.7f) * pager.getWidth();
                    gesture(pager.getRootView(), c[0] - dx / 2, c[1], dx, 0, false);
                    settle(800);
                }
                settle(700);
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                settle(1000);
                break;
            case "home":
                toBackground();
                settle(1000);
                break;
            case "open":
                // open launches again once the stack has emptied, comes back from home when in the
                // background, and does nothing when the app is already in front.
                if (stack.isEmpty()) {
                    start(launch, -1);
                } else if (background) {
                    toForeground();
                }
                settle(1500);
                break;
            case "net":
                network(app, parts[1]);
                // Listeners for connectivity changes get the broadcast as a device sends it; the
                // network type extra is present only while a network is up.
                Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, offline);
                if (!offline) {
                    change.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, "wifi".equals(parts[1])
                            ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
                }
                app.sendBroadcast(change);
                settle(1500);
                break;
            case "install":
                install(app, parts[1]);
                String device = System.getProperty("device");
                if (device != null && !device.isEmpty()) {
                    // Appended to DIR/packages so the next launch's Device installs it again
                    // before the app starts.
                    Files.write(new File(device, "packages").toPath(), (parts[1] + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                notes.add(parts[1] + " is installed");
                break;
            case "notification":
                int n = Integer.parseInt(parts[1]);
                StatusBarNotification tapped = null;
                for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
                    // N is the 1-based number report printed when it first saw the notification;
                    // the active one is matched by identity, so a notification replaced by a new
                    // object no longer matches.
                    if (n <= notifications.size() && sbn.getNotification() == notifications.get(n - 1)) {
                        tapped = sbn;
                    }
                }
                if (tapped == null) {
                    notes.add("no notification " + n + " in the notification shade");
                    break;
                }
                // Auto-cancel notifications leave the shade before their intent is sent, as
                // tapping one does.
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(tapped.getTag(), tapped.getId());
                }
                tapped.getNotification().contentIntent.send();
                settle(1500);
                break;
            case "link":
                WebView web = webView();
                // A path starting with / is taken on the server. The WebViewClient gets the first
                // say, as for a link tapped in a page, and the URL loads only when it does not
                // override.
                String url = parts[1].startsWith("/") ? AppTestRunner.server().baseUrl() + parts[1] : parts[1];
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                settle(1500);
                break;
            case "js":
                js(webView(), parts[1], parts.length > 2 ? parts[2] : null);
                settle(1500);
                break;
            case "video":
                if ("full".equals(parts[1]) && video == null) {
                    video = shadowOf(webView()).getWebChromeClient();
                    // The app receives an empty FrameLayout as the custom view; the callback
                    // clears video when the app ends full screen itself.
                    video.onShowCustomView(new FrameLayout(top()), () -> video = null);
                } else if ("exit".equals(parts[1]) && video != null) {
                    WebChromeClient chrome = video;
                    // Cleared before the call, so even if onHideCustomView throws, a later video
                    // full can start again.
                    video = null;
                    chrome.onHideCustomView();
                }
                settle(1000);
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
                    // Each extra is key=value; a key ending in :int is parsed as an int and :bytes
                    // gives the UTF-8 bytes, so count:int=3 puts int 3 under count. A pair without
                    // = throws, and run prints the line as failed.
                    for (String pair : parts[2].split("\\s+")) {
                        int eq = pair.indexOf('=');
                        String key = pair.substring(0, eq);
                        String value = pair.substring(eq + 1);
                        if (key.endsWith(":int")) {
                            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                        } else if (key.endsWith(":bytes")) {
                            intent.putExtra(key.substring(0, key.length() - 6),
                                    value.getBytes(StandardCharsets.UTF_8));
                        } else {
                            intent.putExtra(key, value);
                        }
                    }
                }
                app.sendBroadcast(intent);
                settle(1500);
                break;
            default:
                System.out.println("! unknown command: " + parts[0]);
        }
    }

    /** The device's networks as a phone reports them, each connected or not; with none the stand-in server can't be reached. */
    private static void network(Context context, String kind) throws Exception {
        // Both networks always get a state, so code asking for wifi or mobile by type finds an
        // entry either way. offline is static because Device.onCreate calls this before any
        // LaunchDriver instance exists; the server is made unreachable along with it, so requests
        // fail.
        if (!kind.matches("wifi|mobile|off")) {
            throw new IllegalArgumentException("net wifi|mobile|off");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, 0, "wifi".equals(kind));
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                "mobile".equals(kind));
        // the active one first: with none, Robolectric forgets every network
        shadowOf(cm).setActiveNetworkInfo(wifi.isConnected() ? wifi : mobile.isConnected() ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        offline = "off".equals(kind);
        AppTestRunner.server().setReachable(!offline);
    }

    private static NetworkInfo networkInfo(int type, int subType, boolean connected) {
        // A connected network reports CONNECTED in both its detailed and plain state; mobile also
        // carries the LTE subtype.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Puts an app on the device, so that the app finds its package. */
    private static void install(Context context, String packageName) {
        // Only the package and application names are registered.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lets the main looper, its clock and frames, and the background threads run for about ms milliseconds. The
     * app's wall clock (System.currentTimeMillis) is the machine's, so real time passes as the looper's clock does.
     */
    private void settle(long ms) throws Exception {
        // Time runs in chunks of up to 50 ms, each idled in slices of up to 16 ms with a frame
        // drawn after each slice; after a chunk, follow and finishPageLoads act on what the app
        // did, then the thread sleeps until real time catches up. For ms=120 the chunks are 50, 50
        // and 20, and the first chunk's slices 16, 16, 16 and 2.
        long start = System.nanoTime() / 1000000;
        for (long done = 0, step; done < ms; done += step) {
            step = Math.min(50, ms - done);
            for (long t = 0; t < step; t += 16) {
                ShadowLooper.idleMainLooper(Math.min(16, step - t), TimeUnit.MILLISECONDS);
                drawFrame();
            }
            follow();
            finishPageLoads();
            // The wake-up target is start+done+step on the real clock; when the work took longer,
            // max(0, ...) skips the sleep.
            Thread.sleep(Math.max(0, start + done + step - System.nanoTime() / 1000000));
        }
    }

    /**
     * Shared drawing surface, replaced only by a larger one when a window outgrows it.
     */
    private Bitmap frame;

    /** A frame as the display draws it: each window that has changed is drawn, so scrolls and animations go on. */
    private void drawFrame() throws Exception {
        for (View root : windows()) {
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                onWindowThread(root, () -> root.draw(new Canvas(frame)));
            }
        }
    }

    // ---- the user's touches and keys

    /** The centre of the part of the view on the screen, or null (said) when it is not shown. */
    private float[] shown(View view, String name) {
        Rect r = new Rect();
        // Being in the background counts as not shown, since none of the app's windows is on the
        // screen then.
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(r) || background) {
            notes.add(name + " is not shown");
            return null;
        }
        List<View> windows = windows();
        // Windows above the view's own are checked; one that is focusable and touch-modal takes
        // the touch, as a dialog does. If the view's root is not among the windows, indexOf gives
        // -1 and every window is checked.
        for (View w : windows.subList(windows.indexOf(view.getRootView()) + 1, windows.size())) {
            int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                notes.add(name + " is behind a window");
                return null;
            }
        }
        return new float[] {r.exactCenterX(), r.exactCenterY()};
    }

    /** A finger's tap at the view's centre: down and up through its window. */
    private void tap(View view, String name) throws Exception {
        float[] at = shown(view, name);
        if (at != null) {
            View root = view.getRootView();
            // Down and up share the down time; 80 ms between them stays well short of a long
            // press, and the 1.5 s after gives the result time to show.
            long down = SystemClock.uptimeMillis();
            touch(root, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
            settle(80);
            touch(root, down, MotionEvent.ACTION_UP, at[0], at[1]);
            settle(1500);
        }
    }

    /** A finger's drag: down, a long press when asked, moves over about 300 ms, a rest, and up. */
    private void gesture(View root, float x, float y, float dx, float dy, boolean longPress) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        // With long, the finger rests 200 ms past the long-press timeout before moving; otherwise
        // 20 ms.
        settle(longPress ? ViewConfiguration.getLongPressTimeout() + 200 : 20);
        // Twenty moves 16 ms apart, each a twentieth of the distance further, so the finger
        // reaches x+dx, y+dy after about 320 ms.
        for (int i = 1; i <= 20; i++) {
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
            settle(16);
        }
        settle(150);
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View root, long down, int action, float x, float y) throws Exception {
        // The event comes from MotionEvent's pool and is recycled after dispatch, which runs to
        // completion before returning.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        onWindowThread(root, () -> root.dispatchTouchEvent(event));
        event.recycle();
    }

    /** A key pressed and let go, delivered to the window that has the focus: a dialog's, else the activity's. */
    private void key(int code) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            // The activity's window at index 0 always qualifies, so the key reaches the activity
            // when no focusable dialog lies above it.
            if (i == 0 || (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                long down = SystemClock.uptimeMillis();
                onWindowThread(root, () -> {
                    root.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
                    root.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                });
                return;
            }
        }
        notes.add("no window has the focus");
    }

    /** The keyboard's action key: the field's IME action, or Enter where the field has none. */
    private void ime(TextView field, String name) throws Exception {
        if (shown(field, name) == null) {
            return;
        }
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        // IME_MASK_ACTION keeps the action bits of imeOptions; an unspecified action or
        // IME_ACTION_NONE falls back to the Enter key.
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (ic != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action > EditorInfo.IME_ACTION_NONE) {
            ic.performEditorAction(action);
        } else {
            key(KeyEvent.KEYCODE_ENTER);
        }
        settle(1500);
    }

    /** A list row on the screen, scrolled to first when it is not; null when there is none. */
    private View row(String listId, int position) throws Exception {
        AbsListView list = (AbsListView) find(listId);
        // A position at or past the adapter's count is noted and gives null, which the callers
        // then report as not shown.
        if (list.getAdapter() == null || position >= list.getAdapter().getCount()) {
            notes.add(listId + " has no row " + position);
            return null;
        }
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // setSelection scrolls the position into view; the child index is relative to the
            // first visible position, so position 12 with first visible 10 is child 2.
            list.setSelection(position);
            settle(300);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean atEnd(AbsListView list) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        View lastRow = list.getChildAt(list.getChildCount() - 1);
        // At the end when the adapter is empty, or when the last position is visible and its row
        // ends within the padding: count 30, last visible 29, bottom 790 in a list 800 high with
        // no padding is the end.
        return count == 0 || list.getLastVisiblePosition() >= count - 1
                && (lastRow == null || lastRow.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    // ---- the device: activities, services, the task

    /** Opens what the app started, starts its services, and closes finished activities. */
    private void follow() throws Exception {
        Intent service;
        // A service is created on its first start only; every start, the first included, gets
        // onStartCommand with a fresh startId, and each intent passes through a Parcel.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                running = Robolectric.buildService(type, parcel(service)).create();
                services.put(name, running);
            }
            running.withIntent(parcel(service)).startCommand(0, ++startId);
        }
        // Each stop request destroys the service running under that class name, if there is one.
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        if (last == null) {
            return;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Only activities started from last, the latest created activity, are picked up here.
        while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            start(s.intent, s.requestCode);
        }
        sweep(null);
        // Robolectric only records moveTaskToBack; the flag is reset by reflection so the move is
        // handled once, after which the device behaves as after home.
        if (!stack.isEmpty() && !background && shadowOf(top()).isTaskMovedToBack()) {
            ReflectionHelpers.setField(shadowOf(top()), "isTaskMovedToBack", false);
            notes.add("the app moved its task to the back");
            toBackground();
        }
    }

    /** Starts an activity as the device does: a launch mode or clear-top brings back the one that is there. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        ActivityInfo info;
        try {
            // An intent that names no activity of the package throws here and is only noted.
            info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (Exception e) {
            notes.add("not opened: " + intent);
            return;
        }
        int flags = intent.getFlags();
        // singleTask and singleInstance act here as singleTop plus clear-top.
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = singleTask || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        Screen there = null;
        // The stack iterates from the top, so there ends up as the topmost unfinished instance of
        // the same class.
        for (Screen s : stack) {
            if (!s.activity().isFinishing() && s.activity().getClass().getName().equals(info.name)) {
                there = s;
                break;
            }
        }
        // NEW_TASK with CLEAR_TASK finishes everything and always leads to a new instance.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                s.activity().finish();
            }
            there = null;
        } else if (there != null && clearTop) {
            // Clear-top finishes every screen above the existing one; without singleTop that one
            // finishes too and a new one is made. A stack of B over A with a CLEAR_TOP intent for
            // a standard A finishes B and the old A, creates a new A, and a later sweep destroys
            // the finished two.
            for (Screen s : stack) {
                if (s == there) {
                    break;
                }
                s.activity().finish();
            }
            if (!singleTop) {
                there.activity().finish();
                there = null;
            }
        } else if (there != null && !(singleTop && there == stack.peek())) {
            // Without clear-top an instance is reused only when singleTop and already on top;
            // otherwise a new one is created.
            there = null;
        }
        // A start while in the background, such as from a notification, brings the process to the
        // foreground.
        if (background) {
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            background = false;
        }
        if (there != null) {
            // A running top activity gets pause, onNewIntent and resume; a stopped or covered one
            // is brought back by sweep, which also closes what lies above it.
            if (there == stack.peek() && !there.stopped) {
                there.controller.pause().newIntent(parcel(intent)).resume();
            } else {
                sweep(parcel(intent));
            }
            return;
        }
        // as on a device: the top one pauses, the new one is created and resumed, then the old one stops
        Screen covered = stack.isEmpty() || stack.peek().stopped ? null : stack.peek();
        if (covered != null) {
            covered.controller.pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        // setup runs create, start, postCreate and resume, and makes the window visible.
        stack.push(new Screen(Robolectric.buildActivity(type, parcel(intent)).setup(), requestCode));
        last = top();
        if (covered != null) {
            covered.controller.stop();
            covered.stopped = true;
        }
    }

    /**
     * Destroys finished activities; when the top one goes, it pauses, the one below comes back (with newIntent)
     * and gets its result, then the finished ones stop and are destroyed, in a device's order.
     */
    private void sweep(Intent newIntent) throws Exception {
        Screen done = null;
        List<Screen> closing = new ArrayList<>();
        // Finished screens are popped from the top; done ends as the lowest popped, directly above
        // the screen that comes back, and its result goes to that screen.
        while (!stack.isEmpty() && top().isFinishing()) {
            done = stack.pop();
            if (!done.stopped) {
                done.controller.pause();
            }
            closing.add(done);
        }
        // Finished screens lower down are removed without any screen coming back for them.
        for (Iterator<Screen> it = stack.iterator(); it.hasNext();) {
            Screen s = it.next();
            if (s.activity().isFinishing()) {
                it.remove();
                closing.add(s);
            }
        }
        // Nothing is resumed while in the background; the top screen comes back later through
        // toForeground.
        if ((done != null || newIntent != null) && !stack.isEmpty() && !background) {
            Screen below = stack.peek();
            if (newIntent != null) {
                below.controller.newIntent(newIntent);
            }
            if (below.stopped) {
                below.controller.restart();
            }
            // A result is delivered only for a request code of 0 or more, and its intent is
            // parcelled like any other handover.
            if (done != null && done.requestCode >= 0) {
                ShadowActivity finished = shadowOf(done.activity());
                Intent data = finished.getResultIntent();
                shadowOf(below.activity()).internalCallDispatchActivityResult(null, done.requestCode,
                        finished.getResultCode(), data == null ? null : parcel(data));
            }
            if (below.stopped) {
                below.controller.resume();
                below.stopped = false;
            }
        }
        // Stop and destroy come last, after the screen below has resumed.
        for (Screen s : closing) {
            if (!s.stopped) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
    }

    /** Home, or the app's moveTaskToBack: the process goes to the background and the top activity stops. */
    private void toBackground() {
        // A second home in a row changes nothing; with an empty stack only the flag is set.
        if (!background && !stack.isEmpty()) {
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            if (!stack.peek().stopped) {
                stack.peek().controller.pause().stop();
                stack.peek().stopped = true;
            }
            // the launcher's task comes on top of the task list that the app reads
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // The current task list is copied and the launcher's task put first, so the app finds
            // another task on top.
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(am.getRunningTasks(Integer.MAX_VALUE));
            ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
            home.baseActivity = home.topActivity = LAUNCHER;
            tasks.add(0, home);
            shadowOf(am).setTasks(tasks);
        }
        background = true;
    }

    /** The app's icon tapped again: its task comes to the front. */
    private void toForeground() {
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        background = false;
        // Only called when the stack is not empty; a top that was never stopped is left as it is.
        Screen s = stack.peek();
        if (s.stopped) {
            s.controller.restart().resume();
            s.stopped = false;
        }
    }

    private void importance(int importance) {
        // The process list holds just this app, with the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** An intent as the binder hands it over: written to a Parcel and read back in the app's class loader. */
    private Intent parcel(Intent in) {
        // Writing and reading back hands the receiver a separate Intent, so later changes on
        // either side do not reach the other; the extras class loader lets app classes in the
        // extras be read.
        Parcel p = Parcel.obtain();
        try {
            in.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent out = Intent.CREATOR.createFromParcel(p);
            out.setExtrasClassLoader(app.getClassLoader());
            return out;
        } finally {
            p.recycle();
        }
    }

    private Activity top() {
        return stack.peek().activity();
    }

    /** The windows on the screen, bottom first: the top activity's, then each dialog and popup window. */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        // With no activity, or in the background, none of the app's windows is on the screen.
        if (stack.isEmpty() || background) {
            return shown;
        }
        // Identity map of every activity's decor, so the windows of activities below the top are
        // left out.
        Map<View, Boolean> decors = new IdentityHashMap<>();
        for (Screen s : stack) {
            decors.put(s.activity().getWindow().getDecorView(), true);
        }
        View decor = top().getWindow().getDecorView();
        shown.add(decor);
        // Other root views that are visible and have window layout params are dialogs or popup
        // windows, kept in the order the window manager lists them.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && !decors.containsKey(root) && root.getVisibility() == View.VISIBLE
                    && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                shown.add(root);
            }
        }
        return shown;
    }

    private int id(String name) {
        // 0 when the package has no id of that name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with that id in the topmost window that has one; "list" without such an id: the largest list shown. */
    private View find(String idName) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // An id of 0 can match no view; then only the list fallback applies.
            View view = id(idName) == 0 ? null : windows.get(i).findViewById(id(idName));
            List<View> lists = new ArrayList<>();
            if (view == null && "list".equals(idName)) {
                views(windows.get(i), AbsListView.class, lists);
            }
            for (View v : lists) {
                Rect r = new Rect();
                // A list replaces the found view when its visible area is larger, so with no list
                // id the shown list covering most of the window wins.
                if (v.isShown() && v.getGlobalVisibleRect(r) && (view == null || r.height() * r.width()
                        > view.getWidth() * view.getHeight())) {
                    view = v;
                }
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName
                + (stack.isEmpty() || background ? " (the app is not in front)" : " on " + top().getClass().getSimpleName()));
    }

    /** The view on the screen that shows this text (exactly, else containing it), topmost window first. */
    private View findText(String text) {
        List<View> windows = windows();
        // Pass 0 looks for exact text and pass 1 for text containing it, each from the topmost
        // window down, so an exact match anywhere beats a partial one in a window above.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                List<View> views = new ArrayList<>();
                views(windows.get(i), TextView.class, views);
                for (View v : views) {
                    String t = String.valueOf(((TextView) v).getText()).trim();
                    if ((pass == 0 ? t.equals(text) : t.contains(text)) && v.getGlobalVisibleRect(new Rect())
                            && v.isShown()) {
                        return v;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no text " + text + " on the screen");
    }

    private static void views(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), type, found);
            }
        }
    }

    // ---- WebViews

    /** The WebView on the screen in the topmost window. */
    private WebView webView() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            views(windows.get(i), WebView.class, views);
            for (View v : views) {
                if (v.isShown()) {
                    return (WebView) v;
                }
            }
        }
        throw new IllegalArgumentException("no web page on the screen");
    }

    /** The page's script calls a JavaScript interface of the app, on the WebView's own thread as a device does. */
    private void js(WebView web, String call, String arg) throws Exception {
        int dot = call.lastIndexOf('.');
        Object target = shadowOf(web).getJavascriptInterface(call.substring(0, dot));
        Method method = null;
        // A method qualifies by name, by taking one argument when ARG is given and none otherwise,
        // and by @JavascriptInterface; when several qualify, the last one found is used.
        for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
            if (m.getName().equals(call.substring(dot + 1)) && m.getParameterCount() == (arg == null ? 0 : 1)
                    && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                method = m;
            }
        }
        if (method == null) {
            notes.add("the page has no " + call);
            return;
        }
        final Method m = method;
        final Throwable[] failed = new Throwable[1];
        // The JavaBridge thread is started on the first call and kept for the rest of the run.
        if (bridge == null) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        onBridge(() -> {
            try {
                m.invoke(target, arg == null ? new Object[0] : new Object[] {arg});
            } catch (Throwable e) {
                // Reflection wraps the app's exception; the cause goes into notes instead of
                // failing the line.
                failed[0] = e.getCause() != null ? e.getCause() : e;
            }
        });
        if (failed[0] != null) {
            notes.add(call + " threw " + failed[0]);
        }
    }

    /** The thread on which the page's script calls the app, with a Looper of its own as on a device. */
    private static HandlerThread bridge;

    /** Runs the work on the JavaBridge thread and waits for it; what it throws is thrown here. */
    private static void onBridge(Runnable work) throws Exception {
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // The caller waits up to 10 s and then goes on; an exception caught by then is rethrown, a
        // checked one wrapped in IllegalStateException.
        new Handler(bridge.getLooper()).post(() -> {
            try {
                work.run();
            } catch (Throwable e) {
                failed[0] = e;
            } finally {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        if (failed[0] instanceof RuntimeException) {
            throw (RuntimeException) failed[0];
        } else if (failed[0] != null) {
            throw new IllegalStateException(failed[0]);
        }
    }

    /** Runs the work on the thread that made the window, as a device's input and display do. */
    private static void onWindowThread(View root, Runnable work) throws Exception {
        Object viewRoot = root.getViewRootImpl();
        // A window whose ViewRootImpl thread is the bridge was created during a script call, so
        // its touches and drawing run on that thread as well.
        if (bridge != null && viewRoot != null && ReflectionHelpers.getField(viewRoot, "mThread") == bridge) {
            onBridge(work);
        } else {
            work.run();
        }
    }

    /**
     * Per WebView, the load state seen last time; weak keys let WebViews that are gone drop out.
     */
    private final Map<WebView, Object[]> pagesSeen = new WeakHashMap<>();

    /** Each page a WebView loads is started, titled and finished, and goes into its history, as on a device. */
    private void finishPageLoads() throws Exception {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            views(root, WebView.class, views);
        }
        for (View v : views) {
            WebView view = (WebView) v;
            ShadowWebView s = shadowOf(view);
            // The snapshot holds url, loadData, loadDataWithBaseURL, back count and reload count;
            // a change in one of them, checked in that order, is a new page load.
            Object[] now = {s.getLastLoadedUrl(), s.getLastLoadData(), s.getLastLoadDataWithBaseURL(),
                    s.getGoBackInvocations(), s.getReloadInvocations()};
            Object[] was = pagesSeen.put(view, now);
            // A WebView seen for the first time is compared with an empty state, so a load made
            // before it was seen still counts.
            was = was == null ? new Object[] {null, null, null, 0, 0} : was;
            String url = null;
            String html = null;
            // javascript: URLs run script in the page and start no load.
            if (now[0] != was[0] && !((String) now[0]).startsWith("javascript:")) {
                url = (String) now[0];
            } else if (now[1] != was[1]) {
                ShadowWebView.LoadData d = s.getLastLoadData();
                // loadData pages are named by a data: URL built from the MIME type and the data.
                url = "data:" + d.mimeType + "," + d.data;
                html = d.data;
            } else if (now[2] != was[2]) {
                ShadowWebView.LoadDataWithBaseURL d = s.getLastLoadDataWithBaseURL();
                url = d.historyUrl != null ? d.historyUrl : d.baseUrl != null ? d.baseUrl : "about:blank";
                html = d.data;
            } else if (!now[3].equals(was[3]) || !now[4].equals(was[4])) {
                // Back and reload load whatever the WebView reports as its current URL and add no
                // history entry.
                url = view.getUrl();
            }
            if (url == null) {
                continue;
            }
            if (now[3].equals(was[3]) && now[4].equals(was[4])) {
                s.pushEntryToHistory(url);
            }
            String title = title(url, html);
            // a missing file, or no answer with the network off, is reported as an error and never finishes
            String error = html != null ? null : url.startsWith("file://") && !new File(Uri.parse(url).getPath()).isFile()
                    ? "net::ERR_FILE_NOT_FOUND" : offline && url.matches("https?://.*") ? "net::ERR_INTERNET_DISCONNECTED" : null;
            // The report shows the URL with the error, or with the title when that differs from
            // the URL.
            titles.put(view, url + (error != null ? " (" + error + ")"
                    : title == null || title.equals(url) ? "" : " (" + title + ")"));
            if (s.getWebViewClient() != null) {
                // Callbacks come in a page load's order: started, then either the error, or title,
                // progress 100 and finished.
                s.getWebViewClient().onPageStarted(view, url, null);
            }
            if (error != null) {
                if (s.getWebViewClient() != null) {
                    s.getWebViewClient().onReceivedError(view, mainFrame(url), webError(error));
                }
                continue;
            }
            if (s.getWebChromeClient() != null) {
                if (title != null) {
                    s.getWebChromeClient().onReceivedTitle(view, title);
                }
                s.getWebChromeClient().onProgressChanged(view, 100);
            }
            if (s.getWebViewClient() != null) {
                s.getWebViewClient().onPageFinished(view, url);
            }
        }
    }

    private static WebResourceRequest mainFrame(String url) {
        // A main-frame GET with no headers, in the form onReceivedError takes for a failed page.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static WebResourceError webError(String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                // Descriptions mentioning FILE map to ERROR_FILE_NOT_FOUND, all others to
                // ERROR_HOST_LOOKUP.
                return description.contains("FILE") ? WebViewClient.ERROR_FILE_NOT_FOUND : WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /**
     * Page HTML by URL, fetched once and reused for later loads of the same URL.
     */
    private final Map<String, String> pages = new HashMap<>();
    private final Map<WebView, String> titles = new WeakHashMap<>();

    /** The page's title (its url when it has none); null when the page cannot be had here. */
    private String title(String url, String html) {
        if (html == null && pages.containsKey(url)) {
            html = pages.get(url);
        }
        try {
            // Only loopback http(s) URLs are fetched; a status of 400 or more reads the error
            // body.
            if (html == null && url.matches("https?://(127\\.0\\.0\\.1|localhost)[:/].*")) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else if (html == null && url.startsWith("file://")) {
                html = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any read failure leaves the page without a title, and nothing is cached for it.
            html = null;
        }
        if (html == null) {
            return null;
        }
        pages.put(url, html);
        Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
        // The title is the text of the first title tag, ignoring case and line breaks; an empty or
        // missing title gives the URL itself.
        return m.find() && !m.group(1).trim().isEmpty() ? m.group(1).trim() : url;
    }

    // ---- what the screen shows

    private void shot(String file) throws Exception {
        List<View> windows = windows();
        View root = windows.isEmpty() ? null : windows.get(0);
        // The bottom window sets the picture size; without a laid-out window it is 480 by 800.
        int width = root != null && root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root != null && root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows) {
            canvas.save();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // Popups are placed at their layout x and y; other windows above the bottom are
            // centred like a dialog, so an 800x400 dialog on a 1080x1920 screen is shifted by 140
            // and 760.
            if (w.getClass().getSimpleName().contains("Popup")) {
                canvas.translate(lp.x, lp.y);
            } else if (w != root) {
                canvas.translate((width - w.getWidth()) / 2f, (height - w.getHeight()) / 2f);
            }
            onWindowThread(w, () -> w.draw(canvas));
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  saved " + file + " (" + width + "x" + height + ")");
    }

    /** Each notification the app posted, in the order shown; the orientation each activity asked for. */
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<Activity, Integer> orientations = new WeakHashMap<>();

    private void report(String line) {
        System.out.println("> " + line);
        for (String note : notes) {
            System.out.println("  (" + note + ")");
        }
        notes.clear();
        List<View> windows = windows();
        if (windows.isEmpty()) {
            System.out.println(stack.isEmpty() ? "  (no activity)" : "  (the app is in the background: "
                    + top().getClass().getSimpleName() + ")");
        }
        for (View root : windows) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            // The first window is the activity's and is labelled with its class name; later ones
            // are labelled popup or dialog by their class name.
            String kind = root == windows.get(0) ? "activity: " + top().getClass().getSimpleName() + "\n  texts"
                    : root.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog";
            System.out.println("  " + kind + ": " + String.join(" | ", texts));
            List<View> webs = new ArrayList<>();
            views(root, WebView.class, webs);
            for (View web : webs) {
                if (web.isShown() && titles.containsKey(web)) {
                    System.out.println("  page: " + titles.get(web));
                }
            }
        }
        // Notifications are numbered in the order report first sees them, and these numbers are
        // what the notification command takes.
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            Notification posted = sbn.getNotification();
            if (!notifications.contains(posted)) {
                notifications.add(posted);
                System.out.println("  notification " + notifications.size() + ": "
                        + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        if (!stack.isEmpty()) {
            int asked = top().getRequestedOrientation();
            Integer was = orientations.put(top(), asked);
            // Only a change in the top activity's requested orientation since the last report is
            // printed, never its first value.
            if (was != null && was != asked) {
                System.out.println("  the screen turns to " + (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "landscape"
                        : asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ? "portrait" : "the sensor's orientation"));
            }
        }
        int shown = ShadowToast.shownToastCount();
        // Only the latest toast's text is printed, even if several appeared during the step.
        if (shown > toastsSeen) {
            toastsSeen = shown;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree; a text view counts only when some
        // part of it is on the screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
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
