/*
 * Runs the app as a scripted session instead of a test. run() reads the settings, opens the first
 * activity, then alternates steps with waitMs, whose loop idles the main looper, runs started
 * services and calls follow(). A stack of Screen records mirrors the back stack. open pushes a new
 * screen and stops the one under it. follow pops finished screens, hands back results for those
 * started for a result, and resumes the screen beneath. shot renders the top decor, plus any
 * showing dialog, into numbered PNGs. Host, StoreHost, PushHost, PlayStoreHost and DisplayHost are
 * called for set-up, services, push, purchase and view surfaces.
 */
package com.lorrelio.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start command (see README, ./run): starts the app as Android would, in Robolectric.
 * It creates the manifest's Application, starts the launcher activity (or the one named by -Dmanly.activity), grants the
 * permissions the manifest asks for (unless -Dmanly.deny=true), lets time pass, follows each activity the app starts and saves a PNG of every
 * screen under target/screens/. It reaches the app only through the manifest and intents.
 * After each step but wait the screen on top is saved again. Steps (-Dmanly.steps, separated by ','): wait:MS, click:ID_NAME (or OUTER/INNER), item:RECYCLER_ID_NAME:POSITION, seek:ID_NAME:SHARE, drag:ID_NAME:X1/Y1/X2/Y2, back, home (the app
 * goes to the background), buy (the Play Store's buy screen answers), shot (a PNG of the screen as it is now), push:KEY=VALUE&KEY=VALUE (a push message, as Play services would deliver it), notification (a tap on the
 * newest notification), grant / deny (the system's permission dialog answers), token (a new
 * push token). Extras for the first activity: -Dmanly.extras=KEY=VALUE;KEY:int=5. Not a test: run only by ./run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.class, qualifiers = "w360dp-h780dp-mdpi")
public class AppRunner {
    /**
     * Screens that have been opened, top first. Only activities inside the app are ever pushed.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Counter for PNG names, so files sort in the order shot: 01-..., 02-...
     */
    private int shots;
    private Application app;
    private File screens;

    /**
     * An opened activity and the request code it was started with, or -1 when it was not started
     * for a result. follow() uses the code to decide whether the screen beneath gets a result.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** The system's permission dialog this screen has open, until grant / deny answers it. */
        Intent permissionRequest;
        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        screens = new File(setting("screens", "target/screens"));
        screens.mkdirs();
        Host.setUp(app);
        // Every permission the manifest requests is granted up front unless the deny setting is
        // true. A manifest that requests none yields null and is skipped.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null && !Boolean.parseBoolean(setting("deny", "false"))) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent first;
        String start = setting("activity", "");
        // An empty activity setting means the package's launch intent; otherwise an explicit
        // component is built from the class name.
        if (start.isEmpty()) {
            first = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            first = new Intent().setComponent(new ComponentName(app, start));
        }
        putExtras(first, setting("extras", ""));
        open(first, -1);
        // startWait, 4000 ms by default, lets the first screen settle before any step runs.
        waitMs(Long.parseLong(setting("startWait", "4000")));
        // Steps are separated by commas. Blank entries from stray commas or an empty setting are
        // skipped.
        for (String step : setting("steps", "").split(",")) {
            step = step.trim();
            if (!step.isEmpty()) {
                step(step);
            }
        }
        // time goes on after the last step (a timer it started fires), and the screen it leads to is saved
        if (!setting("steps", "").trim().isEmpty()) {
            waitMs(Long.parseLong(setting("endWait", "3500")));
            if (top() != null) {
                shot(top().activity());
            }
        }
        // Every screen still on the stack is closed, from the top down.
        while (!stack.isEmpty()) {
            stack.pop().controller.pause().stop().destroy();
        }
        System.out.println("screens saved under " + screens.getAbsolutePath());
        // the photos the app saved to its album are kept beside the screens
        File[] album = com.lorrelio.manly_pro.common.FileUtils.getAlbumDirectory().listFiles();
        // A null listing, with no album directory, copies nothing. Each photo is copied with an
        // album- prefix.
        for (File photo : album == null ? new File[0] : album) {
            java.nio.file.Files.copy(photo.toPath(), new File(screens, "album-" + photo.getName()).toPath());
            System.out.println("album photo: " + screens.getName() + "/album-" + photo.getName());
        }
        printNotifications();
        System.out.println("reports the content server received: " + Host.server.reports());
        Host.tearDown();
    }

    /** A setting of the run: -Dmanly.NAME, else the environment's MANLY_NAME (as ./run passes them). */
    static String setting(String name, String fallback) {
        // Looks up the system property manly.NAME, then the environment variable MANLY_NAME in
        // upper case, then the fallback. For example, startWait reads manly.startWait or
        // MANLY_STARTWAIT.
        String value = System.getProperty("manly." + name, System.getenv("MANLY_" + name.toUpperCase(java.util.Locale.ROOT)));
        return value != null ? value : fallback;
    }

    private void step(String step) throws Exception {
        System.out.println("step: " + step);
        // The split keeps at most three parts, so the last part keeps its colons: item:list:3
        // gives item, list and 3.
        String[] p = step.split(":", 3);
        switch (p[0]) {
            case "wait":
                waitMs(Long.parseLong(p[1]));
                return;
            case "click": {
                // OUTER/INNER: the INNER view inside OUTER (a view whose id repeats)
                View v = window();
                // Each name is looked up inside the view found before it. Once a lookup gives
                // null, v stays null.
                for (String name : p[1].split("/")) {
                    v = v == null ? null : v.findViewById(id(name));
                }
                if (v == null) {
                    throw new IllegalStateException("no view " + p[1] + " on " + top().activity().getClass().getName());
                }
                v.performClick();
                break;
            }
            case "item": {
                RecyclerView list = window().findViewById(id(p[1]));
                // Only an item that the list has laid out has a view holder.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(Integer.parseInt(p[2]));
                holder.itemView.performClick();
                break;
            }
            case "seek": {
                // a finger drags across the bar to that share of its width
                View bar = seekBarIn(window().findViewById(id(p[1])));
                float y = bar.getHeight() / 2f;
                // x is the given share of the track between the paddings. With width 200 and
                // padding 10 on each side, share 0.5 gives 10 + 180 × 0.5 = 100.
                float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * Float.parseFloat(p[2]);
                long t = android.os.SystemClock.uptimeMillis();
                // Down at the track's left start, one move to x, then up at x, 50 ms apart, all at
                // mid-height.
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "drag": {
                // a finger drags across the view, from X1/Y1 to X2/Y2 (shares of its width and height), through the window
                View v = window().findViewById(id(p[1]));
                String[] share = p[2].split("/");
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float[] xy = new float[4];
                // Even indexes are x and odd ones are y. Each share is scaled by the width or
                // height and offset by the view's place in the window. A 200x400 view at (0, 100)
                // with X1 0.5 and Y1 0.25 starts at (100, 200).
                for (int i = 0; i < 4; i++) {
                    xy[i] = at[i % 2] + Float.parseFloat(share[i]) * (i % 2 == 0 ? v.getWidth() : v.getHeight());
                }
                long t = android.os.SystemClock.uptimeMillis();
                // Eleven events, a down, nine moves and an up, each a tenth further along and 20
                // ms later. Idling after each lets the app handle the gesture as it goes.
                for (int i = 0; i <= 10; i++) {
                    int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                    window().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, action,
                            xy[0] + (xy[2] - xy[0]) * i / 10, xy[1] + (xy[3] - xy[1]) * i / 10, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            }
            case "back":
                // A showing dialog takes the back press before the activity does.
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                break;
            case "home":
                // The top activity is paused and stopped but stays on the stack, and the push side
                // is told the app is in the background.
                top().controller.pause().stop();
                PushHost.setForeground(app, false);
                break;
            case "buy":
                System.out.println(PlayStoreHost.finishBuy(top().activity()) ? "  the buy screen answered" : "  no buy screen open");
                break;
            case "grant":
            case "deny": {
                // the system's permission dialog answers the request the screen has open (started for a result)
                Intent request = top().permissionRequest;
                if (request == null) {
                    System.out.println("  no permission request open");
                    break;
                }
                // Cleared first, so a second answer finds no request open.
                top().permissionRequest = null;
                String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                // Every requested name gets the same result. A grant also grants the names to the
                // app, so later permission checks pass.
                java.util.Arrays.fill(results, "grant".equals(p[0]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if ("grant".equals(p[0])) {
                    shadowOf(app).grantPermissions(names);
                }
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                // Delivered as the result of the intent the screen started, with the names and
                // results extras that the system dialog returns.
                shadowOf(top().activity()).receiveResult(request, Activity.RESULT_OK, answer);
                break;
            }
            case "push":
                // substring(5) drops the leading "push:", so the whole rest, colons included,
                // becomes the query. Without a query the extras are empty.
                Host.startService(app, "com.google.firebase.MESSAGING_EVENT", extras(p.length > 1 ? step.substring(5) : ""));
                waitMs(500);
                printNotifications();
                break;
            case "notification": {
                List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // The newest notification is the last one listed, and sending its content intent
                // acts as the tap. At least one notification must be shown.
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            }
            case "token":
                Host.startService(app, "com.google.firebase.INSTANCE_ID_EVENT", new Intent());
                break;
            case "shot":
                // Nothing to do here: the shot after the switch saves the screen.
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // The app gets 300 ms to react to the step before the top screen is saved.
        waitMs(300);
        if (top() != null) {
            shot(top().activity());
        }
    }

    private void printNotifications() {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Prints each notification's channel and notes whether it has a big content view.
            System.out.println("  notification on channel " + n.getChannelId() + (n.bigContentView != null ? " with its picture view" : ""));
        }
    }

    /**
     * Turns KEY=VALUE&KEY=VALUE into string extras. Entries with no '=' or an empty key are
     * dropped, and a value keeps any later '='.
     */
    private Intent extras(String query) {
        Intent intent = new Intent();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return intent;
    }

    /**
     * The key's suffix picks the type: count:int=5 puts int 5 under count, and flag:bool=true puts
     * a boolean under flag. The 4 and 5 are the lengths of ":int" and ":bool". Entries with no key
     * are skipped, and an unparsable int throws.
     */
    private static void putExtras(Intent intent, String spec) {
        for (String kv : spec.split(";")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = kv.substring(0, eq);
            String value = kv.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /** The dialog showing over the screen, if any: steps act on it first. */
    private static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View window() {
        // Steps look up views in the dialog's window while a dialog shows, and in the top
        // activity's window otherwise.
        return (dialog() != null ? dialog().getWindow() : top().activity().getWindow()).getDecorView();
    }

    private static View seekBarIn(View view) {
        // Searches depth first and returns the first AbsSeekBar below the view. A seek bar itself,
        // a plain view or a group with no seek bar is returned as given.
        if (view instanceof android.view.ViewGroup && !(view instanceof android.widget.AbsSeekBar)) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = seekBarIn(group.getChildAt(i));
                if (found instanceof android.widget.AbsSeekBar) {
                    return found;
                }
            }
        }
        return view;
    }

    private int id(String name) {
        // Resolves an id name in the app's package. 0 means no such id, which stops the run with
        // the name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private Screen top() {
        return stack.peek();
    }

    /** Lets time pass: the app's own threads and timers run in real time, the main looper runs what they post. */
    private void waitMs(long ms) throws Exception {
        // At least one pass runs, even for 0 ms. Each pass moves the looper's clock 50 ms, runs
        // services started meanwhile and follows new screens. It then sleeps 20 ms so the app's
        // own threads progress in real time.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            StoreHost.runStartedServices(app);
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // A final follow catches starts made during the last pass.
        follow();
    }

    /** Opens the activities the app started, closes the finished ones, and shoots each new screen. */
    private void follow() throws Exception {
        // Repeats until a pass finds nothing to do. Each pass checks, in order, for a start for
        // result from the top screen, then any other start, then a finishing top screen.
        boolean changed = true;
        while (changed) {
            changed = false;
            Screen top = top();
            if (top != null) {
                ShadowActivity shadow = shadowOf(top.activity());
                ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                if (forResult != null) {
                    // every start is kept in both of the instrumentation's lists: take it from both
                    shadowOf(app).getNextStartedActivity();
                    open(forResult.intent, forResult.requestCode);
                    changed = true;
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next, -1);
                changed = true;
                continue;
            }
            // A finishing top screen is popped and destroyed. The screen beneath gets its result
            // only if the top was started for a result, and is then restarted, resumed and shot.
            if (top != null && top.activity().isFinishing()) {
                stack.pop();
                // The shadow is kept to read the result code and intent that the activity set
                // before finishing.
                ShadowActivity shadow = shadowOf(top.activity());
                top.controller.pause().stop().destroy();
                System.out.println("closed " + top.activity().getClass().getName());
                Screen under = top();
                if (under != null) {
                    if (top.requestCode >= 0) {
                        shadowOf(under.activity()).receiveResult(top.activity().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    under.controller.restart().resume();
                    shot(under.activity());
                }
                changed = true;
            }
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // An explicit intent names its class; an implicit one resolves to the first matching
        // activity, or to null when none matches.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : (found.isEmpty() ? null : found.get(0).activityInfo.name);
        // Only classes under com.lorrelio or pub.devrel are built. Anything else is printed and
        // skipped, except a permission request, which is kept on the top screen for grant or deny.
        if (name == null || !name.startsWith("com.lorrelio") && !name.startsWith("pub.devrel")) {
            System.out.println("outside the app: " + intent);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && top() != null) {
                top().permissionRequest = intent;
            }
            return;
        }
        Screen under = top();
        // A screen that is already finishing is left for follow to close.
        if (under != null && !under.activity().isFinishing()) {
            under.controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the screen is pushed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(new Screen(controller, requestCode));
        System.out.println("screen: " + name);
        // Idling runs what the new screen posted while starting, before it is shot.
        shadowOf(Looper.getMainLooper()).idle();
        shot(controller.get());
    }

    private void shot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Surfaces are given before drawing, so TextureViews on the screen have something to
        // render to.
        DisplayHost.giveSurfaces(decor);
        // Before layout the decor reports 0, and 1080x1920 is used instead.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        android.app.Dialog dialog = dialog();
        if (dialog != null) {
            // Covers the screen with translucent black and draws the dialog's window centred on
            // it.
            canvas.drawColor(0x99000000);
            View window = dialog.getWindow().getDecorView();
            canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The name joins the counter and the activity's simple name, for example
        // 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
