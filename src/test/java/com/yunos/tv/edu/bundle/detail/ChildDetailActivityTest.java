package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.tv.app.widget.FocusButton;
import com.yunos.tv.edu.bundle.detail.activity.ChildDetailActivity;
import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bundle.detail.view.ChildDetailFrameLayout;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.DbProgramManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.recently.entity.DbItemProgram;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.player.media.view.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChildDetailActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;
    private JSONObject store;
    private ActivityController<ChildDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        store = new JSONObject(new String(Files.readAllBytes(new File("stubs/mtop/store.json").toPath()), StandardCharsets.UTF_8));
        while (DetailActivityStack.getInstance().pollActivity() != null) {
            // Pages of earlier tests do not count.
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        ChargeUtils.setPaidForTest(false);
    }

    private ChildDetailActivity open(String uri) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Opens the page as StartScreen does, keeping its controller to take it through its lifecycle. */
    private ChildDetailActivity open(Intent intent) throws Exception {
        if (server == null) {
            File file = folder.newFile();
            Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
            server = StartScreen.startServer(file);
        }
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(ChildDetailActivity.class, intent).setup();
        StartScreen.settle();
        return controller.get();
    }

    private static ChildDetailVideoManager manager(Activity activity) {
        return (ChildDetailVideoManager) ((ChildDetailFrameLayout) activity.findViewById(R.id.detail_video)).getManager();
    }

    private static TVBoxVideoView video(Activity activity) {
        return (TVBoxVideoView) activity.findViewById(R.id.detail_video_view);
    }

    /** The file id that plays now. */
    private static String playing(Activity activity) {
        assertTrue(video(activity).isPlaying());
        return manager(activity).getProgramRBO().fileId;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Runs the main looper while the clock moves on by ms. */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StartScreen.runUntilQuiet();
    }

    /** Lets the video run to its end and the next one start. */
    private static void playToEnd() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            StartScreen.settle();
        }
    }

    @Test
    public void aSeriesPlaysItsFirstValidEpisodeWithTheMenuAndTheNextVisitResumesIt() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        assertEquals("d1-e1", playing(activity));
        List<String> texts = screen(activity);
        DbItemProgram row = DbProgramManager.getInstance().getLastPlayProgram("d1");
        assertEquals("1", row.lastplayFileName);

        // The caption of the next load: title, minutes, ages, year and episode count.
        manager(activity).setSelectePos(2);
        manager(activity).setMediacontrollerTitle();
        manager(activity).showLoading();
        assertTrue(screen(activity).toString(), screen(activity).contains("The duck\n5分钟  3-6岁  2020(4 episodes in all)"));

        manager(activity).playCurrentProgram(2, false, 2000);
        idle(300);
        assertEquals("d1-e3", playing(activity));
        controller.pause().stop().destroy();
        ChildDetailActivity next = open("child://detail?id=d1");
        assertEquals("d1-e3", playing(next));
        assertTrue(video(next).getCurrentPosition() >= 2000);
    }
}
