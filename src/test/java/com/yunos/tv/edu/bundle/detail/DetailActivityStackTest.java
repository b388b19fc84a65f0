/*
 * Checks the page limit of the shared detail page stack using Robolectric activities. Each test
 * pushes pages the way open() does, then checks which pages were finished and how many entries
 * remain.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityStackTest {

    private final DetailActivityStack stack = DetailActivityStack.getInstance();

    @After
    public void emptyStack() {
        while (stack.pollActivity() != null) {
            // Empties the process-wide stack for the next test.
        }
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Trimming comes before the push. With a limit of L, the stack fills to L entries, and the
        // next open finishes the oldest before adding the new page.
        stack.finishOverflowActivities();
        stack.pushActivity(new WeakReference<>(activity));
        return activity;
    }

    @Test
    public void openingPastTheLimitFinishesTheOldestOnly() {
        // Worked case with a limit of 3: pages 0 to 3 are opened. The fourth open finds 3 entries,
        // finishes page 0 and pushes page 3. That leaves 3 entries with page 3 last.
        int limit = AppSettings.getDetailActivityNumbers();
        assertTrue(limit > 0);
        Activity[] pages = new Activity[limit + 1];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = open();
        }
        assertTrue(pages[0].isFinishing());
        for (int i = 1; i < pages.length; i++) {
            assertFalse(pages[i].isFinishing());
        }
        assertEquals(limit, stack.size());
        assertSame(pages[limit], stack.peekLastActivity().get());
    }

    @Test
    public void clearedReferencesAreDroppedWithoutFinishingAnyPage() {
        int limit = AppSettings.getDetailActivityNumbers();
        // An empty reference sits at the bottom. On the last open the stack holds it plus limit-1
        // pages, so the trim removes it rather than a live page.
        stack.pushActivity(new WeakReference<Activity>(null));
        Activity[] pages = new Activity[limit];
        for (int i = 0; i < limit; i++) {
            pages[i] = open();
        }
        // The oldest entry was the cleared one: it made room, and every live page stays open.
        for (Activity page : pages) {
            assertFalse(page.isFinishing());
        }
        assertEquals(limit, stack.size());
    }

    @Test
    public void aLimitOfZeroEmptiesTheStackAndReturns() throws InterruptedException {
        int limit = AppSettings.detail_activity_numbers;
        AppSettings.detail_activity_numbers = 0;
        stack.pushActivity(new WeakReference<Activity>(null));
        // Trimming runs on its own thread. A loop that never ends with a limit of 0 then fails the
        // test after the one-second join instead of hanging it.
        Thread opening = new Thread(stack::finishOverflowActivities);
        try {
            opening.start();
            opening.join(1000);
            assertFalse(opening.isAlive());
            // With a limit of 0, even the cleared entry must go.
            assertEquals(0, stack.size());
        } finally {
            // Also ends a loop that never returned.
            AppSettings.detail_activity_numbers = limit;
        }
    }
}
