package com.yunos.tv.edu.bundle.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.edu.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mtop.MtopServer;

/**
 * The start: does the host's part for one screen. Starts the server replacement on a store
 * (property start.store, the sample store by default), opens the screen that the manifest resolves
 * for start.uri (a child:// URI or an action), runs the main looper until the loads finish, prints
 * the screen's visible texts and saves a screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String target = System.getProperty("start.uri");
        MtopServer server = startServer(new File(System.getProperty("start.store", "stubs/mtop/store.json")));
        try {
            Activity activity = open(target.contains("://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(target)) : new Intent(target));
            runUntilQuiet();
            System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            printTexts(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                System.out.println("opened next: " + next.getData());
            }
            File shot = new File("target/screenshots/" + target.replaceAll("[^A-Za-z0-9_.]+", "_") + ".png");
            screenshot(activity, shot);
            System.out.println("screenshot: " + shot.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Starts the server replacement on store and points the app at it. */
    public static MtopServer startServer(File store) throws Exception {
        MtopServer server = new MtopServer(store);
        server.start();
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Opens the activity that the manifest resolves for intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalArgumentException("no screen for " + intent);
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper while background loads post to it, until it has been quiet for a second. */
    public static void runUntilQuiet() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
