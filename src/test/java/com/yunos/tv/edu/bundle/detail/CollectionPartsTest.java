/*
 * Tests the collection parts through their own calls, without the collection screen. A local
 * server serves the sample store file, and CollectionRequest fetches a collection from it. grid()
 * places the programmes in a FlipGridView with a CollectionAdapter inside a plain Activity and
 * records each item click. The tests check the request's fields, the item views, clicks in and out
 * of touch mode, and the looks the adapter gives selected items and header titles.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.FlipGridView;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.bundle.detail.adapter.CollectionAdapter;
import com.yunos.tv.edu.bundle.detail.model.CollectionRequest;
import com.yunos.tv.edu.bundle.detail.model.CollectionResponseData;
import com.yunos.tv.edu.bundle.detail.model.CollectionResponseDataResult;
import com.yunos.tv.edu.manager.ChildDetailItemManager;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.playvideo.entity.Program;

import mtop.MtopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The collection parts through their own calls, in a plain activity on the sample store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionPartsTest {

    private MtopServer server;
    /**
     * Each click as position and id; JUnit makes a new test instance per test, so the list starts
     * empty in each test.
     */
    private final List<long[]> clicks = new ArrayList<long[]>();

    @Before
    public void setUp() throws Exception {
        // The sample store itself, beside its media.
        server = StartScreen.startServer(new File("stubs/mtop/store.json"));
    }

    @After
    public void tearDown() {
        // setUp always starts a server, so it is stopped unconditionally.
        server.stop();
    }

    private static CollectionResponseDataResult request(String collectionId) throws Exception {
        BaseResponse<CollectionResponseData> response = new CollectionRequest(collectionId).doRequest();
        // A failed response fails the test here; a successful one may still carry a null result,
        // as for an unknown id.
        assertTrue(response.isSuccess());
        return response.getData().result;
    }

    /**
     * A grid showing the programmes through a CollectionAdapter (its items built by a style inflater
     * when styled), in an activity in or out of touch mode.
     */
    private FlipGridView grid(boolean touchMode, boolean styled, List<Program> programs,
            Activity[] activityOut) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(touchMode);
        // setup() drives the activity through create, start and resume before the grid is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller gets the activity through the one-slot array, since the method returns the
        // grid.
        activityOut[0] = activity;
        FlipGridView grid = new FlipGridView(activity);
        CollectionAdapter adapter = new CollectionAdapter(activity, new ChildDetailItemManager(),
                styled ? new StyleLayoutInflater(activity) : null);
        grid.setAdapter(adapter);
        adapter.setDataList(programs);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add(new long[]{position, id});
            }
        });
        activity.setContentView(grid);
        // Laid out, so that keys reach it.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private FlipGridView grid(boolean touchMode, Activity[] activityOut) throws Exception {
        // The unstyled grid on collection c1's programmes.
        return grid(touchMode, false, request("c1").programs, activityOut);
    }

    /** A key press on this activity (the first test activity's window is still shown). */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // A full down-and-up pair, since a click on OK needs both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void theCollectionsProgrammesShowOnAGrid() throws Exception {
        CollectionResponseDataResult collection = request("c1");
        assertEquals("Animal Friends", collection.name);
        // The store's poster paths come back prefixed with the server's base URL.
        assertEquals(server.getBaseUrl() + "/media/ew_5.png", collection.poster);
        assertEquals(server.getBaseUrl() + "/media/kg_bg.png", collection.horizontalPosterBig);
        assertEquals(3, collection.programs.size());

        Activity[] activity = new Activity[1];
        FlipGridView grid = grid(false, true, collection.programs, activity);
        StartScreen.runUntilQuiet();
        assertEquals(3, grid.getChildCount());
        String[] names = {"Animals", "Little Animals", "Shapes"};
        for (int i = 0; i < 3; i++) {
            View item = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.item_title)).getText().toString());
            assertNotNull(((ImageView) item.findViewById(R.id.item_img)).getDrawable());
            // The adapter hands out the same Program objects the response held.
            assertSame(collection.programs.get(i), grid.getAdapter().getItem(i));
        }
    }

    @Test
    public void anUnknownCollectionGivesNoResult() throws Exception {
        assertNull(request("none"));
    }

    @Test
    public void aTouchedItemReportsItsClickOnlyInTouchMode() throws Exception {
        Activity[] activity = new Activity[1];
        FlipGridView grid = grid(true, activity);
        View second = grid.getChildAt(1);
        // In touch mode a click on the second item reports position 1 and the adapter's id for it.
        second.performClick();
        assertEquals(1, clicks.size());
        assertEquals(1, clicks.get(0)[0]);
        assertEquals(grid.getAdapter().getItemId(1), clicks.get(0)[1]);

        clicks.clear();
        // Builds a new activity out of touch mode and replaces activity[0].
        grid = grid(false, activity);
        grid.getChildAt(1).performClick();
        // Out of touch mode a direct click on the item reports nothing.
        assertTrue(clicks.isEmpty());
        // Out of touch mode the grid takes the keys: OK clicks the selected item.
        assertTrue(grid.requestFocus());
        press(activity[0], KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves the selection from the first item to the second, and CENTER reports position
        // 1.
        press(activity[0], KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, clicks.size());
        assertEquals(1, clicks.get(0)[0]);
    }

    @Test
    public void aSelectedItemTakesTheFocusLook() throws Exception {
        Activity[] activity = new Activity[1];
        FlipGridView grid = grid(false, activity);
        CollectionAdapter adapter = (CollectionAdapter) grid.getAdapter();
        View item = grid.getChildAt(0);
        // Selected, the title is selected for scrolling, the text background becomes a bitmap, and
        // the bottom mask turns fully transparent.
        adapter.manageStateOnItemSelected(item, true);
        assertTrue(item.findViewById(R.id.item_title).isSelected());
        assertTrue(item.findViewById(R.id.text_bg).getBackground() instanceof BitmapDrawable);
        assertEquals(0, ((ColorDrawable) item.findViewById(R.id.bottom_gradient_mask).getBackground()).getColor());

        // Unselected, the two backgrounds swap: the text background goes transparent and the mask
        // takes the bitmap.
        adapter.manageStateOnItemSelected(item, false);
        assertFalse(item.findViewById(R.id.item_title).isSelected());
        assertEquals(0, ((ColorDrawable) item.findViewById(R.id.text_bg).getBackground()).getColor());
        assertTrue(item.findViewById(R.id.bottom_gradient_mask).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aHeaderTitleScrollsWhileSelectedAndOtherHeadersStayAsTheyAre() throws Exception {
        Activity[] activity = new Activity[1];
        CollectionAdapter adapter = (CollectionAdapter) grid(false, activity).getAdapter();
        LinearLayout header = new LinearLayout(activity[0]);
        MarqueeTextView title = new MarqueeTextView(activity[0], null);
        title.setId(R.id.video_title_playing);
        header.addView(title);
        // The header's MarqueeTextView with the id video_title_playing follows the selected flag.
        adapter.manageHeaderStateOnItemSelected(header, true);
        assertTrue(title.isSelected());
        adapter.manageHeaderStateOnItemSelected(header, false);
        assertFalse(title.isSelected());

        // Without the title, nothing happens; a title of another type is not touched.
        adapter.manageHeaderStateOnItemSelected(new LinearLayout(activity[0]), true);
        LinearLayout other = new LinearLayout(activity[0]);
        TextView plain = new TextView(activity[0]);
        plain.setId(R.id.video_title_playing);
        other.addView(plain);
        // A plain TextView with that id is left unselected, and a header without the id does not
        // throw.
        adapter.manageHeaderStateOnItemSelected(other, true);
        assertFalse(plain.isSelected());
    }
}
