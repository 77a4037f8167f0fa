// Stand-in: the device. Runs the app under Robolectric from its launcher activity, prints what the
// screen shows and reads one command a line from standard input (see README.md, "Start").
package stub.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("lover.server") == null) {
            StubServer server = StubServer.start().useForApp();
            System.out.println("# backend replacement: -Dlover.server=" + server.httpUrl() + " -Dlover.ws=" + server.wsUrl());
        } else {
            System.out.println("# backend replacement: " + System.getProperty("lover.server"));
        }
        Class<?> device = Device.class;
        try {
            Class.forName("com.elnovio.basic.LoverApplication", false, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            System.out.println("# com.elnovio.basic.LoverApplication is not in the build: android.app.Application runs");
            device = BareDevice.class;
        }
        Result result = new JUnitCore().run(device);
        result.getFailures().forEach(f -> System.out.println("# host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device with the manifest's application class. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {TolerantReceiverShadow.class, Storage.class, Storage.Decoder.class, Text.Measure.class, Text.Draw.class, MediaProbe.Retriever.class, Sound.Microphone.class,
            MediaSessions.Session.class, MediaSessions.Controller.class, MediaSessions.Transport.class})
    public static class Device extends Screen {
    }

    /** The device while the manifest's application class is not in the build. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class, shadows = {TolerantReceiverShadow.class, Storage.class, Storage.Decoder.class, Text.Measure.class, Text.Draw.class, MediaProbe.Retriever.class, Sound.Microphone.class,
            MediaSessions.Session.class, MediaSessions.Controller.class, MediaSessions.Transport.class})
    public static class BareDevice extends Screen {
    }

    public abstract static class Screen {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private int toastsSeen;
        private int broadcastsSeen;
        private final java.util.Set<Activity> openedByName = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

        @Test
        public void run() throws Exception {
            FlutterHostBridge.setListener((channel, message) -> {
                System.out.println("# to flutter " + channel + ": " + com.alibaba.fastjson.JSON.toJSONString(message));
                return null;
            });
            bindableServices();
            screenCaptureConsent();
            installPermissions();
            MediaStoreProvider.install();
            DeviceState.install();
            MessagesProvider.install();
            Sound.install();
            // a screen's frames come as the clock passes: a running animation does not move the clock on itself
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            String launcher = launcherActivity();
            System.out.println("# launcher: " + launcher);
            open(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), launcher)), -1);
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            java.util.concurrent.BlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (java.io.IOException e) {
                    // end of input
                }
                lines.add(END);
            });
            reader.setDaemon(true);
            reader.start();
            while (true) {
                String line = lines.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (line == null) {
                    // nobody types: the device runs on (messages arrive, screens open), as during `wait`
                    Activity before = top();
                    try {
                        passTime();
                        settle();
                    } catch (Throwable t) {
                        fault(t);
                    }
                    if (top() != before) print();
                    continue;
                }
                if (line == END) break;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    if (!command(line)) break;
                    // an ordered broadcast that the app sends twice from its socket thread before the main
                    // looper runs is finished twice by Robolectric's delivery: the device goes on
                    settle();
                } catch (Throwable t) {
                    fault(t);
                }
                print();
            }
        }

        private static final String END = new String("end of input");

        /** The wall-clock time (ms) up to which the device's clock has run. */
        private long clockAt;

        /**
         * The device's clock (uptime, the app's System time, timers and ticks) runs on by the real time that
         * passed since it last ran, read from java.time (the app's System clock is the device's own).
         */
        private void passTime() {
            long now = java.time.Instant.now().toEpochMilli();
            if (clockAt == 0) clockAt = System.currentTimeMillis();
            if (now > clockAt) {
                ShadowLooper.idleMainLooper(now - clockAt, java.util.concurrent.TimeUnit.MILLISECONDS);
                clockAt = now;
            }
        }

        private static void fault(Throwable t) {
            System.out.println("! " + t);
            for (StackTraceElement e : t.getStackTrace()) {
                if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java.")) {
                    System.out.println("!   at " + e);
                }
            }
        }

        private ShadowActivity.PermissionsRequest permissionsAsked;
        /** The open request for another app's screen (file chooser, camera) that waits for `pick`, and who asked. */
        private Activity requester;
        private Intent request;

        /** The system's screen-capture consent screen: it resolves, and the device's user grants it when it opens. */
        private static void screenCaptureConsent() {
            Application app = RuntimeEnvironment.getApplication();
            Intent consent = ((android.media.projection.MediaProjectionManager) app.getSystemService(
                    android.content.Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
            if (consent.getComponent() == null) return;
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = consent.getComponent().getPackageName();
            info.activityInfo.name = consent.getComponent().getClassName();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(consent, info);
        }

        /** The manifest's install-time permissions (network, audio settings, wake lock, ...): the device grants them. */
        private static void installPermissions() throws Exception {
            java.util.Set<String> runtime = new java.util.HashSet<>(java.util.Arrays.asList("CAMERA", "RECORD_AUDIO",
                    "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO", "READ_MEDIA_AUDIO",
                    "POST_NOTIFICATIONS", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "READ_PHONE_STATE",
                    "SYSTEM_ALERT_WINDOW", "REQUEST_INSTALL_PACKAGES"));
            String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
            Matcher m = Pattern.compile("uses-permission android:name=\"android\\.permission\\.([A-Z_]+)\"").matcher(manifest);
            while (m.find()) {
                if (!runtime.contains(m.group(1))) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + m.group(1));
            }
        }

        /** A runtime permission prompt of the top screen: the device's user allows it. */
        private boolean permissionPrompt(Activity top) {
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            if (asked == null || asked == permissionsAsked) return false;
            permissionsAsked = asked;
            System.out.println("# permission prompt " + java.util.Arrays.toString(asked.requestedPermissions) + ": allowed");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            return true;
        }

        /** The services that the app binds: the device creates each on a bind and hands back its binder. */
        private static final String[] BOUND_SERVICES = {
            "com.elnovio.im.service.CoreService", "com.elnovio.im.service.GetService", "com.elnovio.musiclist.MusicPlayerService"};

        @SuppressWarnings("unchecked")
        private static void bindableServices() {
            Application app = RuntimeEnvironment.getApplication();
            for (String name : BOUND_SERVICES) {
                try {
                    Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(name);
                    android.app.Service service = Robolectric.buildService(type).create().get();
                    ComponentName component = new ComponentName(app, type);
                    Intent bind = new Intent(app, type);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
                } catch (ClassNotFoundException e) {
                    System.out.println("# " + name + " is not in the build");
                }
            }
        }

        /**
         * A broadcast sent to a receiver of the manifest by its class (a notification's tap, a control's
         * button): the device creates the receiver and hands it the intent, as the system does.
         */
        private boolean explicitBroadcasts() throws Exception {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            boolean delivered = false;
            for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
                Intent b = sent.get(broadcastsSeen);
                if (b.getComponent() == null || !manifest().contains("<receiver android:name=\"" + b.getComponent().getClassName() + "\"")) continue;
                System.out.println("# broadcast to " + b.getComponent().getClassName());
                ((android.content.BroadcastReceiver) Class.forName(b.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                        .onReceive(RuntimeEnvironment.getApplication(), b);
                delivered = true;
            }
            return delivered;
        }

        /** The device's task list (ActivityManager.getRunningTasks): the app's one task, from the bottom screen to the top. */
        private void runningTask() {
            List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (!stack.isEmpty()) {
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.baseActivity = stack.get(0).get().getComponentName();
                task.topActivity = top().getComponentName();
                task.numActivities = stack.size();
                tasks.add(task);
            }
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
        }

        private static String manifestText;

        private static String manifest() throws java.io.IOException {
            if (manifestText == null) manifestText = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
            return manifestText;
        }

        private static String launcherActivity() throws Exception {
            String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
            for (String block : manifest.split("<activity")) {
                Matcher m = Pattern.compile("android:name=\"([^\"]+)\"").matcher(block);
                if (block.contains("android.intent.category.LAUNCHER") && m.find()) return m.group(1);
            }
            throw new IllegalStateException("no launcher activity in the manifest");
        }

        private Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        @SuppressWarnings("unchecked")
        private void open(Intent intent, int requestCode) throws Exception {
            ComponentName c = intent.getComponent();
            if (c == null) {
                System.out.println("# intent for another app: " + intent);
                return;
            }
            if (!c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) && requestCode >= 0 && top() != null) {
                // a system prompt (screen capture and the like): the device's user grants it
                System.out.println("# system prompt " + c.getClassName() + ": granted");
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent());
                return;
            }
            Class<? extends Activity> type;
            try {
                type = (Class<? extends Activity>) Class.forName(c.getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("# " + c.getClassName() + " is not in the build");
                return;
            }
            Activity below = top();
            if (below != null) {
                ActivityController<? extends Activity> b = stack.get(stack.size() - 1);
                b.pause().saveInstanceState(new android.os.Bundle()).stop();
                windowShown(below, false);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, Parcels.copy(intent));
            stack.add(controller);
            controller.setup();
            controller.visible();
            windowShown(controller.get(), true);
        }

        /**
         * The window manager tells a screen's views that their window shows (or no longer shows), so what runs
         * only while seen runs (a Chronometer ticks).
         */
        private static void windowShown(Activity a, boolean shown) {
            View decor = a.getWindow().peekDecorView();
            if (decor != null) decor.dispatchWindowVisibilityChanged(shown ? View.VISIBLE : View.GONE);
        }

        private void settle() throws Exception {
            for (int round = 0; round < 20; round++) {
                ShadowLooper.idleMainLooper();
                runningTask();
                if (explicitBroadcasts() || StartedServices.run()) continue;
                Activity top = top();
                Intent next = null;
                int requestCode = -1;
                if (top != null) {
                    ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
                    if (r != null) {
                        next = r.intent;
                        requestCode = r.requestCode;
                        // the application's list holds the same start
                        Intent same = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                        if (same != null && same.filterEquals(next)) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    }
                }
                if (top != null && permissionPrompt(top)) continue;
                if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    if (next.getComponent() == null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && top != null) {
                        // a permission prompt asked through a fragment: the device's user allows it (location as lover.location says)
                        String[] names = next.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                        shadowOf(top).receiveResult(next, Activity.RESULT_OK, new Intent()
                                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, DeviceState.answer(names)));
                        continue;
                    }
                    if (next.getComponent() == null) {
                        System.out.println("# started: " + next);
                        if (requestCode >= 0 && top != null && Picker.isCrop(next)) {
                            System.out.println("# crop: " + Picker.crop(top, next));
                        } else if (requestCode >= 0 && top != null) {
                            requester = top;
                            request = next;
                            System.out.println("# waiting for a choice: pick <path>, or pick to cancel");
                        }
                        continue;
                    }
                    System.out.println("# start " + next.getComponent().getClassName());
                    open(next, requestCode);
                    continue;
                }
                for (int i = stack.size() - 2; i >= 0; i--) {
                    Activity under = stack.get(i).get();
                    if (under.isFinishing() || under.isDestroyed()) {
                        System.out.println("# finish " + under.getClass().getName());
                        if (!under.isDestroyed()) stack.get(i).destroy();
                        stack.remove(i);
                    }
                }
                if (top != null && (top.isFinishing() || top.isDestroyed())) {
                    ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                    ShadowActivity shadow = shadowOf(top);
                    System.out.println("# finish " + top.getClass().getName());
                    if (!top.isDestroyed()) done.pause().stop().destroy();
                    Activity below = top();
                    if (below == null) {
                        System.out.println("# no activity left");
                        return;
                    }
                    ActivityController<? extends Activity> b = stack.get(stack.size() - 1);
                    // a screen that the `open` line started was started by no screen below: no result goes back
                    if (!openedByName.remove(top)) shadowOf(below).receiveResult(top.getIntent() == null ? new Intent() : top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    else System.out.println("# result " + OpenLine.result(shadow.getResultCode(), shadow.getResultIntent()));
                    b.restart().start().resume().visible();
                    windowShown(below, true);
                    continue;
                }
                return;
            }
        }

        private boolean command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "click": {
                    String key = line.substring(6).trim();
                    View v = find(key);
                    if (!tapLink(v, key)) click(v);
                    return true;
                }
                case "long": {
                    String[] a = line.split("\\s+");
                    View v = a.length > 2 && a[2].matches("\\d+") ? find(a[1]) : null;
                    if (v instanceof AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView) {
                        longPressRow(v, Integer.parseInt(a[2]), a.length > 3 ? a[3] : null);
                    } else {
                        longPress(find(line.substring(5).trim()));
                    }
                    return true;
                }
                case "drag": {
                    String[] a = line.split("\\s+");
                    System.out.println("# " + Drag.drag(find(a[1]), java.util.Arrays.copyOfRange(a, 2, a.length)));
                    return true;
                }
                case "share": {
                    String[] a = line.split("\\s+");
                    Intent send = Share.intent(a[1], java.util.Arrays.copyOfRange(a, 2, a.length));
                    System.out.println("# share " + send + " " + send.getExtras().get(Intent.EXTRA_STREAM));
                    open(send, -1);
                    openedByName.add(top());
                    return true;
                }
                case "cast":
                    System.out.println("# " + Cast.cast(w[1], w.length > 2 ? w[2] : null));
                    return true;
                case "notifications":
                    Notifications.list();
                    return true;
                case "notification":
                    Notifications.tap(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null);
                    return true;
                case "type": {
                    View v = find(w[1]);
                    if (!(v instanceof TextView)) throw new IllegalArgumentException(w[1] + " takes no text");
                    ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    return true;
                }
                case "item": {
                    String[] a = line.split("\\s+");
                    item(find(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : null);
                    return true;
                }
                case "back": {
                    Dialog d = dialog();
                    List<View> popups = Windows.popups(top());
                    if (d != null) d.onBackPressed();
                    else if (!popups.isEmpty()) Windows.back(popups.get(popups.size() - 1));
                    else if (top() != null) top().onBackPressed();
                    return true;
                }
                case "wait": {
                    long end = java.time.Instant.now().toEpochMilli() + Long.parseLong(w[1]);
                    while (java.time.Instant.now().toEpochMilli() < end) {
                        Thread.sleep(Math.max(1, Math.min(50, end - java.time.Instant.now().toEpochMilli())));
                        passTime();
                    }
                    return true;
                }
                case "screen":
                    return true;
                case "flutter":
                    flutter(w[1], w.length > 2 ? w[2] : "null");
                    return true;
                case "open":
                    System.out.println("# start " + w[1]);
                    open(OpenLine.intent(w[1], w.length > 2 ? w[2] : null), -1);
                    openedByName.add(top());
                    return true;
                case "js":
                    System.out.println("# page script returned: " + PageScript.call(roots(), w[1], w.length > 2 ? w[2] : null));
                    return true;
                case "pick": {
                    if (request == null) throw new IllegalStateException("no screen waits for a choice");
                    Activity who = requester;
                    Intent what = request;
                    requester = null;
                    request = null;
                    System.out.println("# " + Picker.answer(who, what, w.length > 1 ? line.substring(4).trim() : null));
                    return true;
                }
                case "quit":
                    return false;
                default:
                    throw new IllegalArgumentException("commands: click <id|text>, type <id> <text>, item <id> <pos>, back, wait <ms>, screen, flutter <method> <json>, open <class> {json}, js [name.]method [args], pick [path], long <id|text> | long <list> <pos> [id], drag <id|text> <value> | drag <id|text> <x1> <y1> <x2> <y2>, share <type> <path>..., cast <url> [title], notifications, notification <n>, quit");
            }
        }

        /** A call from the Flutter side on the app's method channel, handed to the Flutter stand-in. */
        private void flutter(String method, String json) throws Exception {
            String channel = "ivideo.flutter.method/chat";
            try {
                channel = (String) Class.forName("com.elnovio.basic.LoverApplication").getField("chatMethodChannel").get(null);
            } catch (ReflectiveOperationException e) {
                // the channel name as the application gives it
            }
            Object args = json.equals("null") ? null : com.alibaba.fastjson.JSON.parse(json);
            FlutterHostBridge.Reply reply = FlutterHostBridge.invoke(channel, method, args);
            settle();
            System.out.println("# flutter reply: " + reply);
        }

        /** The dialog that shows over the top activity. */
        private Dialog dialog() {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return null;
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            return !(c instanceof Activity) || c == top() ? d : null;
        }

        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            Dialog d = dialog();
            if (d != null && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
            roots.addAll(Windows.popups(top()));
            roots.addAll(floats());
            if (top() != null) roots.add(top().getWindow().getDecorView());
            return roots;
        }

        /** The windows that the app adds over other apps (floating panels, bubbles). */
        @SuppressWarnings("unchecked")
        private static List<View> floats() {
            List<View> floats = new ArrayList<>();
            try {
                Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
                java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
                views.setAccessible(true);
                for (View v : new ArrayList<>((List<View>) views.get(global))) {
                    if (!(v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) continue;
                    int type = ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type;
                    if (type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            || type == android.view.WindowManager.LayoutParams.TYPE_PHONE
                            || type == android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) floats.add(v);
                }
            } catch (ReflectiveOperationException e) {
                System.out.println("# floating windows not readable: " + e);
            }
            return floats;
        }

        private static String idName(View v) {
            if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        private View find(String key) {
            // the pages in front of their pagers first, then the pages beside them
            for (boolean front : new boolean[]{true, false}) {
                for (View root : roots()) {
                    View v = null;
                    for (int pass = 0; pass < 4 && v == null; pass++) v = find(root, key, pass, front);
                    if (v != null) return v;
                }
            }
            throw new IllegalArgumentException("no visible view " + key);
        }

        /** Pass 0: id name; 1: text; 2: text contained; 3: class name (a view with neither, such as a bubble). */
        private static View find(View v, String key, int pass, boolean front) {
            if (!v.isShown() || front && Windows.offPage(v)) return null;
            if (pass == 0 && key.equals(idName(v))) return v;
            if (pass == 3 && key.equals(v.getClass().getSimpleName())) return v;
            if (v instanceof TextView) {
                String t = String.valueOf(((TextView) v).getText());
                if (pass == 1 && t.equals(key) || pass == 2 && t.contains(key)) return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View f = find(g.getChildAt(i), key, pass, front);
                    if (f != null) return f;
                }
            }
            return null;
        }

        /** A link inside a text (a clickable span) whose words are key: the finger taps that link. */
        private static boolean tapLink(View v, String key) {
            if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof android.text.Spanned)) return false;
            android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                String words = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
                if (words.equals(key) || words.contains(key)) {
                    System.out.println("# link: " + words);
                    span.onClick(v);
                    return true;
                }
            }
            return false;
        }

        /** A long press on the view, or the nearest view around it that takes long presses. */
        private static void longPress(View v) {
            View target = v;
            while (target != null && !target.isLongClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target != null && target.isLongClickable() ? target : v).performLongClick();
        }

        /** A long press on a list row: on the row (or its largest view that takes long presses), else the list's own. */
        private static void longPressRow(View list, int position, String inner) {
            View row = row(list, position);
            View target = inner != null ? inside(row, inner) : longClickable(row);
            if (target != null) {
                target.performLongClick();
            } else if (list instanceof AdapterView && ((AdapterView<?>) list).getOnItemLongClickListener() != null) {
                AdapterView<?> a = (AdapterView<?>) list;
                a.getOnItemLongClickListener().onItemLongClick(a, row, position, a.getAdapter().getItemId(position));
            } else {
                row.performLongClick();
            }
        }

        /** The largest shown view of a row that takes long presses (the message bubble rather than the avatar). */
        private static View longClickable(View v) {
            if (v.getVisibility() != View.VISIBLE) return null;
            View best = v.isLongClickable() ? v : null;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = longClickable(((ViewGroup) v).getChildAt(i));
                    if (f != null && (best == null || f.getWidth() * f.getHeight() > best.getWidth() * best.getHeight())) best = f;
                }
            }
            return best;
        }

        private static void click(View v) {
            View target = v;
            while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target != null && target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
            // a view that reads touches itself (a floating bubble): a tap as the finger gives it
            long now = android.os.SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
            android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
            boolean taken = v.dispatchTouchEvent(down) | v.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
            if (!taken) v.performClick();
        }

        private static void item(View v, int position, String inner) {
            if (v instanceof androidx.viewpager.widget.ViewPager) {
                ((androidx.viewpager.widget.ViewPager) v).setCurrentItem(position);
                return;
            }
            View child = row(v, position);
            if (inner != null) {
                // a view inside the row (a row's own check box or button)
                click(inside(child, inner));
                return;
            }
            if (v instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) v;
                // a row that takes its own clicks (set by the adapter) is tapped, others go through the list
                if (child.hasOnClickListeners()) child.performClick();
                else a.performItemClick(child, position, a.getAdapter().getItemId(position));
                return;
            }
            click(child);
        }

        /** The row at position of a list (shown, or made by the adapter). */
        private static View row(View v, int position) {
            if (v instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) v;
                View child = null;
                if (a.getChildCount() > 0 && position >= a.getFirstVisiblePosition() && position <= a.getLastVisiblePosition()) {
                    child = a.getChildAt(position - a.getFirstVisiblePosition());
                }
                if (child == null) child = a.getAdapter().getView(position, null, a);
                return child;
            }
            if (v instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView r = (androidx.recyclerview.widget.RecyclerView) v;
                r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                r.layout(0, 0, 1080, 1920);
                r.scrollToPosition(position);
                r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                r.layout(0, 0, 1080, 1920);
                androidx.recyclerview.widget.RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(position);
                if (h == null) throw new IllegalArgumentException("no item " + position);
                return h.itemView;
            }
            // a row of plain views (a tool bar): its child at position
            if (v instanceof ViewGroup && position < ((ViewGroup) v).getChildCount()) return ((ViewGroup) v).getChildAt(position);
            throw new IllegalArgumentException("not a list: " + v);
        }

        /** The view of a row by its id name. */
        private static View inside(View row, String idName) {
            int id = row.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
            if (id == 0) id = row.getResources().getIdentifier(idName, "id", "android");
            View v = id == 0 ? null : row.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view " + idName + " in the row");
            return v;
        }

        private void print() {
            Activity top = top();
            System.out.println("== " + (top == null ? "(none)" : top.getClass().getName()));
            Dialog d = dialog();
            if (d != null) {
                System.out.println("   dialog " + d.getClass().getName());
                printTree(d.getWindow().getDecorView(), "     ");
            }
            for (View p : Windows.popups(top)) {
                System.out.println("   popup");
                printTree(p, "     ");
            }
            for (View f : floats()) {
                System.out.println("   float " + f.getClass().getName());
                printTree(f, "     ");
            }
            if (top != null) printTree(top.getWindow().getDecorView(), "   ");
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                System.out.println("   toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
            }
        }

        private static void printTree(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String id = idName(v);
            StringBuilder s = new StringBuilder();
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                s.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                s.append(" hint \"").append(((EditText) v).getHint()).append('"');
            }
            if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                // a picture that the app loaded (not one of its resources): its size
                android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
                if (b != null && shadowOf(b).getCreatedFromResId() <= 0) s.append(" image ").append(b.getWidth()).append('x').append(b.getHeight());
            }
            if (!(v instanceof TextView) && !(v instanceof ViewGroup) && v.getClass().getName().startsWith("com.elnovio.")) {
                // a view of the app that draws its own words (the lyric page): the words it draws
                android.graphics.Canvas c = new android.graphics.Canvas();
                try {
                    v.draw(c);
                } catch (RuntimeException e) {
                    // a view that does not draw on the device's canvas prints as the others
                }
                List<String> words = new ArrayList<>();
                for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) words.add(shadowOf(c).getDrawnTextEvent(i).text);
                if (!words.isEmpty()) s.append(" draws \"").append(String.join(" / ", words)).append('"');
            }
            if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
                s.append(" page ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            }
            if (v instanceof android.widget.SeekBar) {
                android.widget.SeekBar bar = (android.widget.SeekBar) v;
                s.append(" progress ").append(bar.getProgress()).append('/').append(bar.getMax());
                if (bar.getSecondaryProgress() > 0) s.append(" mark ").append(bar.getSecondaryProgress());
            }
            if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) s.append(" [disabled]");
            if (v.isSelected()) s.append(" [selected]");
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                s.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
            }
            if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
                s.append(" items=").append(((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount());
            }
            boolean show = id != null || s.length() > 0;
            if (show) System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id) + s);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) printTree(g.getChildAt(i), show ? indent + "  " : indent);
            }
        }
    }
}
