package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.bundle.detail.activity.ChildKGIntroActivity;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.KindergartenIntroManager;
import com.yunos.tv.edu.manager.StartupManager;
import com.yunos.tv.player.media.view.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildKGIntroActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;

    @Before
    public void resetIntro() {
        // The manager is a singleton that lives beyond one test, so its loaded flag and URLs are
        // cleared here; otherwise a later test could reuse the previous store's intro without
        // loading it.
        KindergartenIntroManager intro = KindergartenIntroManager.instance();
        intro.hasLoadSuccess = false;
        intro.videoUrl = null;
        intro.imageUrl = null;
        StartupManager startup = new StartupManager(RuntimeEnvironment.getApplication());
        // Clears the cached video and image, so a file cached by one test cannot stand in for the
        // stream in another.
        startup.clearCache(StartupManager.FileType.KINDERGARTEN_VIDEO);
        startup.clearCache(StartupManager.FileType.KINDERGARTEN_IMAGE);
    }

    @After
    public void stopServer() {
        // The server is null when the test never called serve, as in the failed-load test.
        if (server != null) {
            server.stop();
        }
    }

    /** Serves a store whose intro is the given JSON, with a video and an image in its media folder. */
    private void serve(String introJson) throws Exception {
        // The JSON refers to these files by paths under /media/, for example /media/kg_intro.png.
        File media = folder.newFolder("media");
        Files.copy(new File("stubs/mtop/media/kg_intro.png").toPath(), new File(media, "kg_intro.png").toPath());
        FileOutputStream video = new FileOutputStream(new File(media, "intro.mp4"));
        // The video content is only an eight-byte ftyp box header.
        video.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        video.close();
        File store = folder.newFile("store.json");
        // Wraps the intro under an "intro" key; for example serve("{}") stores {"intro":{}}.
        Files.write(store.toPath(), ("{\"intro\":" + introJson + "}").getBytes(StandardCharsets.UTF_8));
        server = StartScreen.startServer(store);
    }

    private ChildKGIntroActivity openIntro() throws Exception {
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://kindergarten_intro")));
        // Lets the background intro load and its callbacks finish before the test inspects the
        // screen.
        StartScreen.runUntilQuiet();
        return (ChildKGIntroActivity) activity;
    }

    /**
     * Drains the started-activity queue, checking that each intent carries the timetable action as
     * its data string and resolves to ChildSyllabusActivity. Draining means a second call counts
     * only the starts made since the first.
     */
    private static int timetableStarts(Activity activity) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(ChargeActivityManager.ACTION_KINDERGARTEN_TIMETABLE, intent.getDataString());
            assertEquals("com.yunos.tv.edu.bundle.detail.activity.ChildSyllabusActivity", RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
            count++;
        }
        return count;
    }

    @Test
    public void imageShowsThenTimetableOpensAfterThreeSeconds() throws Exception {
        serve("{\"imageUrl\":\"/media/kg_intro.png\"}");
        ChildKGIntroActivity activity = openIntro();

        ImageView image = activity.findViewById(R.id.start_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.start_video).getVisibility());
        // Showing the image records that the introduction has been shown, in the private
        // preferences file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("v3edu_prishareprf", Context.MODE_PRIVATE)
                .getBoolean("has_show_kindergarten_introduction", false));

        // At 2900 ms nothing has started yet; 200 ms more reaches 3100 ms, past the three-second
        // delay, so exactly one start follows and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, timetableStarts(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, timetableStarts(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysAndItsCompletionOpensTheTimetableOnce() throws Exception {
        serve("{\"videoUrl\":\"/media/intro.mp4\",\"imageUrl\":\"/media/kg_intro.png\"}");
        ChildKGIntroActivity activity = openIntro();

        VideoView video = activity.findViewById(R.id.start_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(video.isPlaying());
        // playType 1 marks the video path, chosen because the store offers a video as well as an
        // image.
        assertEquals(1, activity.playType);

        // Running the clock for the stub player's full duration makes playback complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoView.DURATION_MS));
        assertFalse(video.isPlaying());
        assertEquals(1, timetableStarts(activity));
        // Enter after the completion reaches startNextActivity again, and the guard holds.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // No new start: the earlier completion already opened the timetable once.
        assertEquals(0, timetableStarts(activity));
    }

    @Test
    public void enterSkipsTheVideoAndAStreamedVideoIsCachedForTheNextVisit() throws Exception {
        serve("{\"videoUrl\":\"/media/intro.mp4\"}");
        ChildKGIntroActivity activity = openIntro();
        StartupManager startup = new StartupManager(activity);
        // Streaming the video during this first visit has already cached it.
        assertNotNull(startup.getCachedVideo(StartupManager.FileType.KINDERGARTEN_VIDEO));

        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A second Enter still yields only one start.
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, timetableStarts(activity));
        assertFalse(((VideoView) activity.findViewById(R.id.start_video)).isPlaying());
        // Skipping counts the video as shown and clears its cache.
        assertNull(startup.getCachedVideo(StartupManager.FileType.KINDERGARTEN_VIDEO));
    }

    @Test
    public void withNeitherVideoNorImageTheScreenGoesStraightOn() throws Exception {
        serve("{}");
        ChildKGIntroActivity activity = openIntro();

        // An empty intro still counts as a successful load.
        assertTrue(KindergartenIntroManager.instance().hasLoadSuccess);
        assertEquals(1, timetableStarts(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.kg_btn_enter_kindergarten).getVisibility());
    }

    @Test
    public void aFailedLoadGoesStraightOnAndIsRetriedNextTime() throws Exception {
        // Port 1 on the loopback address refuses the connection, so the load fails; no server is
        // started in this test.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        ChildKGIntroActivity activity = openIntro();

        assertFalse(KindergartenIntroManager.instance().hasLoadSuccess);
        // Loading is no longer flagged and hasLoadSuccess stays false, which leaves the load open
        // to a retry on the next visit.
        assertFalse(KindergartenIntroManager.instance().isLoading);
        assertEquals(1, timetableStarts(activity));
    }
}
