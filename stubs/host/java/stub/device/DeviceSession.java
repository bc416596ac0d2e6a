// Stand-in for the device: the Robolectric session Device runs. It launches HomeActivity, keeps
// the activity stack (starting, finishing, results), hands intents for other apps (maps, dialer,
// camera, gallery) to pretend apps, and reads one command per line from standard input
// (README "Start"). Not a test: its name keeps it out of surefire's test patterns.
package stub.device;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.firebase.client.Firebase;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.main.HomeActivity;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric as if a person used a phone. After setup it launches
 * HomeActivity and reads one command per line from standard input. Each command goes through
 * run(), which reports any exception, settles the app, and prints new toasts and the new top
 * activity. The stack list mirrors the back stack: follow() turns the activity starts Robolectric
 * records into launch() calls, and pop() closes finishing activities and hands their results to
 * the caller. Intents for other packages go to otherApp(), and a request for a result waits in
 * pending until a pick command answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")   // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSession {
    /** An activity on the stack (or, as pending, a request to another app), and who asked for it. */
    private static final class Entry {
        ActivityController<Activity> controller;
        Activity activity, caller;
        Intent intent;
        int requestCode;
        boolean started, resumed, stopped;
    }

    private interface Action {
        void run() throws Exception;
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Set<Request<?>> requests = Collections.synchronizedSet(new HashSet<>());
    private PrintStream out;
    private Application app;
    private Entry pending;                 // a pick/capture request waiting for "pick"
    private int toastsSeen;
    private Object lastPermissionRequest;
    private Activity lastTop;
    private Canvas frame;

    @Test
    public void session() throws Exception {
        Object answers = System.getProperties().get(Device.ANSWERS);
        out = answers instanceof PrintStream ? (PrintStream) answers : System.out;
        app = RuntimeEnvironment.getApplication();
        String url = System.getProperty(Device.SERVER_URL);
        if (url != null) {
            ReqConst.SERVER_URL = url;
            Firebase.setServerUrl(url);
        }
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // A real device grants runtime permissions only after the user accepts a prompt; here
        // every permission the manifest asks for is granted before HomeActivity starts.
        if (asked != null) shadowOf(app).grantPermissions(asked);       // the user allows everything
        installOtherApps();
        // Without -Ddevice.location, the GPS and network last known locations are this fixed
        // point, and they never change afterwards.
        placeDevice(System.getProperty("device.location", "48.8566,2.3522"));
        if (app instanceof SelvirexApp) {                               // Volley requests in flight, for "wait"
            ((SelvirexApp) app).getRequestQueue().addRequestEventListener((req, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requests.add(req);
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requests.remove(req);
            });
        }
        run(() -> launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class), -1, null));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            final String cmd = line.trim();
            if (cmd.isEmpty() || cmd.startsWith("#")) continue;
            out.println("> " + cmd);
            if (cmd.equals("quit")) break;
            run(() -> command(cmd));
        }
        out.println("bye");
    }

    /** Runs a command, lets the app settle, follows the activity stack; reports any exception. */
    private void run(Action action) {
        for (Action a : new Action[] {action, this::settle}) {
            try {
                a.run();
            } catch (Throwable t) {
                report(t);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast t : toasts.subList(toastsSeen, toasts.size())) {
            out.println("toast: " + (t.getView() != null ? Views.firstText(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text")));
        }
        toastsSeen = toasts.size();
        if (top() != lastTop) out.println("now: " + (top() == null ? "no activity (the app closed)" : top().getClass().getSimpleName()));
        lastTop = top();
    }

    private void report(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        StackTraceElement[] st = root.getStackTrace();
        if (st.length > 0 && st[0].getClassName().startsWith("stub.device.")) {   // a refused command
            out.println("error: " + root.getMessage());
            return;
        }
        out.println("error: " + root);
        for (StackTraceElement e : st) {
            boolean app = e.getClassName().startsWith("com.selvirex");
            if (e == st[0] || app) out.println("  at " + e);
            if (app) break;
        }
        t.printStackTrace(System.err);
    }

    private void command(String cmd) throws Exception {
        String[] w = cmd.split("\\s+", 3);
        String rest = w.length > 1 ? cmd.substring(w[0].length()).trim() : null;
        Activity top = top();
        Dialog dialog = dialog();
        if (top == null && !w[0].equals("wait")) throw new IllegalStateException("no activity (the app closed)");
        View decor = top == null ? null : top.getWindow().getDecorView();
        View dialogDecor = dialog == null ? null : dialog.getWindow().getDecorView();
        switch (w[0]) {
            case "screen":
                out.println("activity: " + top.getClass().getSimpleName());
                Views.layout(decor, true);
                Views.print(top.findViewById(android.R.id.content), out, "  ");
                if (dialog != null) {
                    out.println("dialog:");
                    Views.layout(dialogDecor, false);
                    View content = dialog.findViewById(android.R.id.content);
                    Views.print(content != null ? content : dialogDecor, out, "  ");
                }
                if (pending != null) out.println("waiting for a picked file: pick <file>");
                break;
            case "tap":
                if (rest == null) throw new IllegalArgumentException("usage: tap <id | text>");
                out.println("tapped " + tap(top, dialog, rest));
                break;
            case "type":
                if (rest == null) throw new IllegalArgumentException("usage: type <id> <text>");
                View field = find(top, dialog, w[1], false);
                if (field == null) throw new IllegalArgumentException("no visible view with id " + w[1]);
                Views.type(field, w.length > 2 ? w[2] : "");
                out.println("typed into " + w[1]);
                break;
            case "back":
                if (dialog != null) dialog.onBackPressed();
                else top.onBackPressed();
                out.println(dialog != null ? "dialog closed" : "back");
                break;
            case "wait":
                waitIdle(rest == null ? -1 : Long.parseLong(rest));
                break;
            case "pick":
                pick(rest);
                break;
            case "shot":
                if (rest == null) throw new IllegalArgumentException("usage: shot <file.png>");
                File f = new File(rest).getAbsoluteFile();
                Views.shot(decor, dialogDecor, f);
                out.println("saved " + f);
                break;
            default:
                throw new IllegalArgumentException("unknown command (screen, tap, type, back, wait, pick, shot, quit)");
        }
    }

    /** A visible view by id entry name (or, with byText, by text or type), in the dialog first. */
    private View find(Activity top, Dialog dialog, String key, boolean byText) {
        List<View> roots = new ArrayList<>();
        if (dialog != null) roots.add(Views.layout(dialog.getWindow().getDecorView(), false));
        roots.add(Views.layout(top.getWindow().getDecorView(), true));
        for (int mode = -1; mode < (byText ? 3 : 0); mode++) {      // id, exact text, part of it, type
            for (View r : roots) {
                View v = mode < 0 ? Views.byId(r, key) : Views.byText(r, key, mode);
                if (v != null) return v;
            }
        }
        return null;
    }

    private String tap(Activity top, Dialog dialog, String key) {
        View v = find(top, dialog, key, true);
        if (v != null) return Views.describe(Views.click(v));
        View row = dialog != null ? Views.listItem(dialog.getWindow().getDecorView(), key, false)
                : Views.listItem(top.getWindow().getDecorView(), key, true);   // a list row further down
        if (row != null) return Views.describe(row);
        for (View nav : Views.views(top.getWindow().getDecorView(), false, new ArrayList<>())) {
            if (!(nav instanceof NavigationView)) continue;
            MenuItem item = Views.menuItem(((NavigationView) nav).getMenu(), key);  // drawer entries
            if (item != null) {
                ((NavigationView) nav).getMenu().performIdentifierAction(item.getItemId(), 0);
                return "menu item " + item.getTitle();
            }
        }
        throw new IllegalArgumentException("nothing visible to tap: " + key);
    }

    /** The newest showing dialog of the top activity. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || c == top())) return shown.get(i);
        }
        return null;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    // ---- the activity stack -------------------------------------------------------------------

    /** Half a second of app time (posted work, animations), then follows started/finished activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            // Unlike a device, main-looper time moves only here: five 100 ms steps make 500 ms per
            // round, and settle stops after 20 rounds (10 s) even if activities are still starting
            // or finishing.
            for (int i = 0; i < 5; i++) step();
            if (!follow()) return;
        }
    }

    /** 100 ms of app time, one frame drawn (drawers, pagers and scrollers move on while drawn). */
    private void step() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        answerPermissions();
        if (top() == null) return;
        View decor = Views.layout(top().getWindow().getDecorView(), true);
        if (frame == null) frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        decor.draw(frame);
        if (dialog() != null) Views.layout(dialog().getWindow().getDecorView(), false).draw(frame);
    }

    /** Starts the activities asked for, drops the finished ones; true if the stack changed. */
    private boolean follow() throws Exception {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);                               // handed out newest first
        }
        shadowOf(app).clearNextStartedActivities();
        Activity starter = top();
        for (ShadowActivity.IntentForResult s : started) launch(s.intent, s.requestCode, starter);
        boolean changed = !started.isEmpty();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                pop(i);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Activity starter) throws Exception {
        ComponentName cn = intent.getComponent();
        Class<?> cls = cn != null && cn.getPackageName().equals(app.getPackageName()) ? Class.forName(cn.getClassName()) : null;
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            otherApp(intent, requestCode, starter);
            return;
        }
        Entry prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null && prev.resumed) {
            prev.controller.pause();
            prev.resumed = false;
        }
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity((Class<Activity>) cls, intent);
        e.activity = e.controller.get();
        e.intent = intent;
        e.requestCode = requestCode;
        e.caller = starter;
        stack.add(e);
        try {
            e.controller.create();
            if (!e.activity.isFinishing()) {                 // finished in onCreate: never started
                e.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
                e.started = e.resumed = true;
            }
        } catch (RuntimeException | Error failed) {
            stack.remove(e);
            if (prev != null) {
                prev.controller.resume();
                prev.resumed = true;
            }
            throw failed;
        }
        if (prev != null && !prev.stopped && !prev.activity.isFinishing()) {
            prev.controller.stop();
            prev.stopped = true;
        }
    }

    /** Closes a finished activity; its result goes to the activity that asked for it. */
    private void pop(int i) {
        Entry e = stack.remove(i);
        Entry below = i == stack.size() && i > 0 ? stack.get(i - 1) : null;
        if (e.resumed) e.controller.pause();
        if (below != null && below.stopped && !below.activity.isFinishing()) {
            below.controller.restart();
            below.stopped = false;
        }
        if (e.requestCode >= 0 && stack.stream().anyMatch(c -> c.activity == e.caller)) {
            ShadowActivity s = shadowOf(e.activity);
            shadowOf(e.caller).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
        }
        if (below != null && !below.resumed && !below.activity.isFinishing()) {
            below.controller.resume().topActivityResumed(true);
            below.resumed = true;
        }
        if (e.started && !e.stopped) e.controller.stop();
        e.controller.destroy();
    }

    // ---- other apps: maps, dialer, browser, camera, gallery ----------------------------------

    /** Pretend apps, so that resolveActivity finds a camera, a gallery, a map app, a dialer... */
    private void installOtherApps() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        String[][] apps = {   // package, actions (with a dot), data schemes; "*/*": any type
            {"device.camera", MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, "*/*"},
            {"device.gallery", Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT, "*/*", "content", "file"},
            {"device.maps", Intent.ACTION_VIEW, "geo"},
            {"device.dialer", Intent.ACTION_DIAL, Intent.ACTION_CALL, Intent.ACTION_VIEW, "tel"},
            {"device.browser", Intent.ACTION_VIEW, "http", "https"},
            {"device.messages", Intent.ACTION_SENDTO, Intent.ACTION_SEND, "mailto", "sms", "smsto"},
        };
        for (String[] a : apps) {
            // The pretend apps are only package-manager entries with filters, so resolveActivity
            // finds them, but none of their activities ever runs; launch hands their intents to
            // otherApp.
            ComponentName cn = new ComponentName(a[0], a[0] + ".Main");
            pm.addActivityIfNotPresent(cn);
            IntentFilter[] filters = {new IntentFilter(), new IntentFilter(), new IntentFilter()};  // plain, typed, with data
            for (IntentFilter f : filters) {
                f.addCategory(Intent.CATEGORY_DEFAULT);
                for (int i = 1; i < a.length; i++) if (a[i].contains(".")) f.addAction(a[i]);
            }
            for (int i = 1; i < a.length; i++) {
                if (a[i].equals("*/*")) filters[1].addDataType(a[i]);
                else if (!a[i].contains(".")) filters[2].addDataScheme(a[i]);
            }
            for (IntentFilter f : filters) if (f == filters[0] || f.countDataTypes() + f.countDataSchemes() > 0) pm.addIntentFilterForActivity(cn, f);
        }
    }

    private void otherApp(Intent intent, int requestCode, Activity starter) {
        // No permission screen opens for this intent; answerPermissions grants the request in the
        // next step.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;  // answerPermissions
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        out.println("intent: " + inner.getAction() + (inner.getData() != null ? " " + inner.getData() : "")
                + (inner.getType() != null ? " type=" + inner.getType() : ""));
        if (requestCode >= 0) {
            // No other app opens. The request waits until a pick command returns a file or cancels
            // it, and a newer request replaces an unanswered one.
            pending = new Entry();
            pending.intent = intent;
            pending.activity = starter;
            out.println("waiting for a picked file: pick <file> (pick alone cancels)");
        }
    }

    /** Answers the pending pick/capture request with a file (or cancels it). */
    private void pick(String path) throws Exception {
        if (pending == null) throw new IllegalStateException("no pick or capture request is waiting");
        Intent request = pending.intent;
        if (Intent.ACTION_CHOOSER.equals(request.getAction()) && request.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Intent data = null;
        if (path != null) {
            File f = new File(path).getAbsoluteFile();
            if (!f.isFile()) throw new IllegalArgumentException("no file " + f);
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // a capture writes there
            if (output != null) {
                try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                        : app.getContentResolver().openOutputStream(output)) {
                    Files.copy(f.toPath(), os);
                }
            }
            data = new Intent().setData(output != null ? output : Uri.fromFile(f));
            if (String.valueOf(request.getType()).startsWith("video") || String.valueOf(request.getData()).contains("video")
                    || MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction())) {
                videoFrame(output != null && "file".equals(output.getScheme()) ? output.getPath() : f.getPath());
            }
        }
        Entry p = pending;
        pending = null;
        shadowOf(p.activity).receiveResult(p.intent, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        out.println(data == null ? "pick cancelled" : "picked " + data.getData());
    }

    /** The device's position (-Ddevice.location=lat,lng) as its last known location. */
    private void placeDevice(String latLng) {
        String[] parts = latLng.split(",");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(Double.parseDouble(parts[0].trim()));
            here.setLongitude(Double.parseDouble(parts[1].trim()));
            here.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
    }

    /** The device has no video decoder: a picked video's frame is a plain grey picture. */
    private static void videoFrame(String path) {
        // Metadata and frame are fixed rather than read from the file: 320x240 pixels and 1000 ms,
        // whatever the video holds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF9E9E9E);
        // Frames are registered at -1, 0 and 500000 microseconds, so these getFrameAtTime times,
        // where a negative time asks for a representative frame, all get the grey picture.
        for (long at : new long[] {-1, 0, 500000}) ShadowMediaMetadataRetriever.addFrame(path, at, frame);
    }

    /** Answers a permission request of the top activity: all granted. */
    private void answerPermissions() {
        Activity top = top();
        ShadowActivity.PermissionsRequest r = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (r == null || r == lastPermissionRequest) return;
        lastPermissionRequest = r;
        shadowOf(app).grantPermissions(r.requestedPermissions);
        // The new int array is all zeros, which is PERMISSION_GRANTED for each permission; a real
        // device passes the user's choices, which may be denials.
        top.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        out.println("permissions granted: " + String.join(", ", r.requestedPermissions));
    }

    /**
     * No argument: runs pending work until the main looper, Volley, uploads and Picasso are quiet
     * (at most 10 s). With ms: lets that much app time pass, network answers included.
     */
    private void waitIdle(long ms) throws Exception {
        long start = System.currentTimeMillis(), appTime = 0;
        // Each pass adds 100 ms of app time but sleeps only 20 ms of wall time, so ms counts app
        // time. Without ms, the loop ends after five quiet passes in a row or 10 s of wall time.
        for (int quiet = 0; ms >= 0 ? appTime < ms : System.currentTimeMillis() - start < 10_000 && quiet < 5; appTime += 100) {
            step();
            boolean moved = follow();
            Thread.sleep(20);
            quiet = moved || busy() ? 0 : quiet + 1;
        }
        out.println((busy() ? "still busy after " : "idle after ") + appTime + " ms");
    }

    private boolean busy() {
        if (!shadowOf(getMainLooper()).isIdle()) return true;
        synchronized (requests) {
            for (Request<?> r : requests) if (!r.hasHadResponseDelivered() && !r.isCanceled()) return true;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            if (n.equals("upload") && t.getState() == Thread.State.RUNNABLE) return true;
            if (n.startsWith("Picasso-") && !Arrays.asList("Picasso-Idle", "Picasso-Dispatcher", "Picasso-Stats", "Picasso-refQueue").contains(n)) return true;
        }
        return false;
    }
}
