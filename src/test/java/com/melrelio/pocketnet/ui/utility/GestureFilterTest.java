/*
 * Feeds synthetic touch sequences to a GestureFilter and checks the direction code its listener
 * reports for each fling. The listener is the list's add method, so the codes collect in order in
 * swipes, and the test compares that list. Flings that lean mostly one way must report that axis.
 * Short drags must report nothing.
 */
package com.melrelio.pocketnet.ui.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureFilterTest {

    private final List<Integer> swipes = new ArrayList<>();
    /**
     * The filter needs a real context, so a Robolectric activity is built and set up only to
     * supply one.
     */
    private final GestureFilter filter = new GestureFilter(Robolectric.buildActivity(Activity.class).setup().get(), swipes::add);

    /** A finger put down at the middle and moved by (dx, dy) in 100 ms, in ten steps, then lifted. */
    private void fling(float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = 600, y = 400;
        filter.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step comes 10 ms later and moves a further tenth of the way. For dx = -300, x
            // goes 570, 540, and so on down to 300 at 100 ms.
            filter.onTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        filter.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void reportsFlingsByTheirMainDirectionAndIgnoresShortMoves() {
        fling(-300, 40);
        fling(300, -40);
        fling(30, -250);
        fling(-30, 250);
        // The larger component decides the direction: (-300, 40) counts as horizontal and (30,
        // -250) as vertical. The expected codes follow the call order above.
        assertEquals(List.of(3, 4, 1, 2), swipes);

        swipes.clear();
        // An 80 px move over the same 100 ms must stay below what the filter reports as a swipe.
        fling(-80, 0);
        fling(0, 80);
        assertEquals(List.of(), swipes);
    }
}
