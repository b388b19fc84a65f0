/*
 * Tests the grade select bar manager on a bare Robolectric activity. A bar inflated from
 * kg_grade_select_bar is added to a focus root. The manager binds grade data to the bar, passes
 * button clicks to a listener and swaps the root's focus selector. The tests cover button
 * visibility, click handoff, the selector during a quick focus return, and the no-network notice.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.yunos.tv.app.widget.CapsuleControlLinearLayout;
import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.edu.bundle.detail.manager.GradeSelectManager;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeDataResult;
import com.yunos.tv.edu.mtop.entity.RecommendItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GradeSelectManagerTest {

    private Activity activity;
    private CapsuleControlLinearLayout bar;
    private GradeSelectManager manager;
    private View clicked;

    @Before
    public void setUp() {
        // The bar sits inside a FocusRootView, so the manager can change that root's selector.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRootView root = new FocusRootView(activity, null);
        activity.setContentView(root);
        bar = (CapsuleControlLinearLayout) activity.getLayoutInflater().inflate(R.layout.kg_grade_select_bar, root, false);
        root.addView(bar);
        manager = new GradeSelectManager(root, bar, false, "kindergarten", "source", "extra");
        // Records the last view the manager handed on, so a test can tell whether a click got
        // through.
        manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = v;
            }
        });
    }

    @Test
    public void theBarShowsItsButtonsAndHandsOnClicks() {
        // Before any data is bound, button2 is gone.
        assertEquals(View.GONE, bar.findViewById(R.id.button2).getVisibility());

        KindergartenGradeDataResult data = new KindergartenGradeDataResult();
        // Without an intro item, button3 is invisible and keeps its space; with one, it becomes
        // visible.
        manager.bindGradeData(data);
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.button3).getVisibility());
        data.intro = new RecommendItem();
        manager.bindGradeData(data);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.button3).getVisibility());

        bar.findViewById(R.id.button1).performClick();
        assertSame(bar.findViewById(R.id.button1), clicked);
    }

    @Test
    public void focusBackWithin200msKeepsTheBarsSelectorAndTheRootsOwn() {
        FocusRootView root = (FocusRootView) bar.getParent();
        // A focusable view outside the bar, used to take focus away from it.
        View other = new View(activity);
        other.setFocusable(true);
        root.addView(other);
        // The root's own selector, which must come back once focus has stayed off the bar.
        DrawListener own = new FocusDrawable(new ColorDrawable());
        root.setSelector(own);
        View button = bar.findViewById(R.id.button1);
        button.requestFocus();
        // Focusing a bar button swaps in the bar's selector, captured here for comparison.
        DrawListener barSelector = root.getSelector();

        // Focus leaves for 100 ms and comes back, and the bar's selector is still set 200 ms
        // later.
        other.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        button.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(barSelector, root.getSelector());
        // Staying away for 200 ms brings back the root's own selector.
        other.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(own, root.getSelector());
    }

    @Test
    public void withoutNetworkAClickShowsTheNoticeInstead() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the manager refuse clicks.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        bar.findViewById(R.id.button1).performClick();
        // The listener is not called; the network toast is shown instead.
        assertNull(clicked);
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
