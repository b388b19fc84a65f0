package com.yunos.tv.edu.bundle.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.yunos.tv.edu.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mtop.MtopServer;

/**
 * The start: does the host's part for one screen. Starts the server replacement on a store
 * (property start.store, the sample store by default), opens the screen that the manifest resolves
 * for start.uri (a child:// URI or an action), runs the main looper until the loads finish, presses
 * the keys named in start.keys (KEYCODE_... names, comma-separated) if any, each on the page shown
 * then (a screen that closes on opening another gives way to it first), prints the screen's visible
 * texts (and those of a dialog it shows) and saves a screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /**
     * Caps how many screen-to-screen forwards are followed, so screens that keep forwarding to
     * each other still stop.
     */
    private static final int MAX_HOPS = 3;
    /** How much of a screen's own timers (delayed starts, auto-shown menus) the start lets run. */
    private static final long SETTLE_MS = 2000;
    /**
     * SETTLE_MS is run in steps of this size: 2000 / 500 gives 4 steps, with loads drained after
     * each.
     */
    private static final long SETTLE_STEP_MS = 500;

    @Test
    public void start() throws Exception {
        // start.uri has no default. Without it the try below fails at once, and the finally still
        // stops the server.
        String target = System.getProperty("start.uri");
        MtopServer server = startServer(new File(System.getProperty("start.store", "stubs/mtop/store.json")));
        try {
            // A value containing "://" is opened as a VIEW intent on that URI; anything else is
            // used as an action name.
            ActivityController<? extends Activity> page = openPage(target.contains("://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(target)) : new Intent(target));
            settle();
            // An unset property splits to one empty name, and empty names (as from ",,") are
            // skipped below, so no key is pressed for them.
            String[] keys = System.getProperty("start.keys", "").split(",");
            // As Android would, the page that a finishing screen started opens next (a few hops at
            // most), and the keys left go to it.
            for (int key = 0, hop = 0; ; ) {
                Activity shown = page.get();
                // The peek leaves the intent in place, so report() can still print it as the page
                // opened next.
                Intent next = shown.isFinishing() && hop < MAX_HOPS ? shadowOf(shown).peekNextStartedActivity() : null;
                if (next != null) {
                    report(shown);
                    // The finishing page is torn down before the next one opens, as a finished
                    // activity would be.
                    page.pause().stop().destroy();
                    // A copy is opened because openPage sets the explicit class on the intent it
                    // gets.
                    page = openPage(new Intent(next));
                    settle();
                    hop++;
                } else if (key < keys.length) {
                    if (!keys[key].isEmpty()) {
                        press(shown, KeyEvent.keyCodeFromString(keys[key]));
                        settle();
                    }
                    key++;
                } else {
                    break;
                }
            }
            Activity activity = page.get();
            report(activity);
            File shot = new File("target/screenshots/" + target.replaceAll("[^A-Za-z0-9_.]+", "_") + ".png");
            screenshot(activity, shot);
            System.out.println("screenshot: " + shot.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Prints the screen's visible texts, those of a dialog it shows, and the page it opened next. */
    private static void report(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        for (View window : windowsOver(activity)) {
            System.out.println("window:");
            printTexts(window);
        }
        // This call removes the intent from the shadow, so a later call does not see it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("opened next: " + (next.getData() != null ? next.getData()
                    : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())
                    + (next.getExtras() == null ? "" : " " + next.getExtras()));
        }
    }

    /** The sample store, for a test to change before it serves it. */
    public static JSONObject sampleStore() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/mtop/store.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the server replacement on store, written to a file in folder. */
    public static MtopServer serve(JSONObject store, TemporaryFolder folder) throws Exception {
        // Each call gets a new file, removed together with the folder.
        File file = folder.newFile();
        Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(file);
    }

    /** Starts the server replacement on store and points the app at it. */
    public static MtopServer startServer(File store) throws Exception {
        MtopServer server = new MtopServer(store);
        server.start();
        // The property is process-wide and is not reset on stop, so the last started server is the
        // one the app uses.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Opens the activity that the manifest resolves for intent, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        return openPage(intent).get();
    }

    /** Opens the activity that the manifest resolves for intent, keeping its controller. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> openPage(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalArgumentException("no screen for " + intent);
        }
        // The explicit class makes buildActivity create the resolved activity and not one it picks
        // itself.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // A TV is driven by its remote: keys move the focus.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Runs the main looper while background loads post to it, until it has been quiet for a second. */
    public static void runUntilQuiet() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        // Quiet is measured in wall time, because background threads post to the looper as they
        // finish. After 15 s this returns even if posts keep coming.
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            // The sleep gives background threads time to post before the looper is checked again.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper while the clock moves on by SETTLE_MS, as the loads this starts finish. */
    public static void settle() throws InterruptedException {
        runUntilQuiet();
        // The steps are 0, 500, 1000 and 1500 ms, so 2000 ms of looper time passes in all.
        for (long ms = 0; ms < SETTLE_MS; ms += SETTLE_STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_STEP_MS));
            runUntilQuiet();
        }
    }

    /** The shown windows over the activity's own (its dialogs and panels), the top one last. */
    public static List<View> windowsOver(Activity activity) {
        List<View> windows = new ArrayList<View>();
        View page = activity.getWindow().getDecorView();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A dialog holds the page's token, a panel its window's.
            IBinder token = ((WindowManager.LayoutParams) window.getLayoutParams()).token;
            // Skips the page's own window and hidden ones. The list keeps WindowManagerGlobal's
            // order, so the top window comes last.
            if (window != page && window.isShown()
                    && (token == activity.getWindow().getAttributes().token || token == page.getWindowToken())) {
                windows.add(window);
            }
        }
        return windows;
    }

    /** Sends a key press to the window on top (a dialog or panel, else the activity), as the user's remote would. */
    public static void press(Activity activity, int keyCode) throws InterruptedException {
        List<View> over = windowsOver(activity);
        View window = over.isEmpty() ? activity.getWindow().getDecorView() : over.get(over.size() - 1);
        boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The up is sent even if the down was handled, so no view is left with a key held down.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // As Android's input stage does, an arrow key that no view handled moves the focus.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.findFocus();
        // Focus moves only when the down went unhandled, and the search starts from the focus
        // inside the top window.
        View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
        runUntilQuiet();
    }

    private static void printTexts(View view) {
        for (String text : texts(view)) {
            if (!text.isEmpty()) {
                System.out.println("text: " + text);
            }
        }
    }

    /** The texts of the text views shown in view's tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Hidden text views and their own texts are left out, but hidden groups are still walked.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the page's size, so the page must already be laid out with a nonzero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : windowsOver(activity)) {
            canvas.save();
            // Dialogs and panels are drawn centered on the page, not at their real positions.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
