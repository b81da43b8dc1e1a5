package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.widget.ImageView;

import com.melrelio.pocketnet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    @Test
    public void tripCountImagesGoUpToTenThenShowTenPlus() {
        ActionBarView bar = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.marquee, null).findViewById(R.id.actionBarView1);
        int[][] cases = {
                { 0, R.drawable.trips_0, R.drawable.trips_0_ro },
                { 7, R.drawable.trips_7, R.drawable.trips_7_ro },
                { 10, R.drawable.trips_10, R.drawable.trips_10_ro },
                { 11, R.drawable.trips_10_plus, R.drawable.trips_10_plus_ro },
                { 250, R.drawable.trips_10_plus, R.drawable.trips_10_plus_ro } };
        for (int[] c : cases) {
            bar.setActiveTripIcon(c[0]);
            bar.setInactiveTripIcon(c[0]);
            assertEquals("active " + c[0], c[1], image(bar, R.id.jobsImage));
            assertEquals("read-only " + c[0], c[2], image(bar, R.id.jobsRoImage));
        }
    }

    private static int image(ActionBarView bar, int id) {
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
