/*
 * Builds ViewTripsAdapter rows for four trip summaries over a Trips activity. It checks the header
 * text colour set by each trip's flags and the theme preference, and the row background set by the
 * selected trip. Each colour check builds a fresh adapter after the preference is changed. The
 * highlighted row follows the last selected trip number of the current view mode held in
 * ApplicationController: the active one at first, and the read-only one once the mode is INACTIVE.
 */
package com.melrelio.pocketnet.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummary;
import com.melrelio.pocketnet.enums.TripViewMode;
import com.melrelio.pocketnet.ui.activities.Trips;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTripsAdapterTest {

    private final ApplicationController app = ApplicationController.getInstance();
    private Trips trips;
    private final ArrayList<TripSummary> summaries = new ArrayList<>();

    @Before
    public void trips() {
        // Read-only wins over new, new over updated.
        summaries.add(summary("1", "1", "1", "1"));
        summaries.add(summary("2", "0", "1", "1"));
        summaries.add(summary("3", "0", "0", "1"));
        summaries.add(summary("4", "0", "0", "0"));
        // The activity is only created; it supplies a context and resources and is not shown.
        trips = Robolectric.buildActivity(Trips.class).create().get();
    }

    private static TripSummary summary(String resNo, String readOnly, String isNew, String updated) {
        TripSummary s = new TripSummary();
        s.setResNo(resNo);
        s.setReservationReadOnly(readOnly);
        s.setReservationNew(isNew);
        s.setReservationUpdated(updated);
        return s;
    }

    @Test
    public void rowColoursFollowTheTripsFlagsAndTheTheme() {
        app.getSharedPreferences().edit().putString(ApplicationController.PREF_THEME_MODE, "Night").commit();
        // With Night, the order is light grey for read-only, green for new, yellow for updated and
        // white for plain. Day uses the darker counterparts in the same order.
        assertColours(new int[] { R.color.light_grey, R.color.green, R.color.yellow, R.color.white }, headerColours());

        app.getSharedPreferences().edit().putString(ApplicationController.PREF_THEME_MODE, "Day").commit();
        assertColours(new int[] { R.color.dark_grey, R.color.dark_green, R.color.dark_yellow, R.color.black }, headerColours());
    }

    private void assertColours(int[] colourIds, int[] shown) {
        for (int i = 0; i < colourIds.length; i++) {
            // The message gives row numbers counting from 1, to match the resNo values.
            assertEquals("row " + (i + 1), trips.getColor(colourIds[i]), shown[i]);
        }
    }

    private int[] headerColours() {
        ViewTripsAdapter adapter = new ViewTripsAdapter(trips, R.layout.trip_summary_row, summaries);
        int[] colours = new int[summaries.size()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = ((TextView) row(adapter, i).findViewById(R.id.text1)).getCurrentTextColor();
        }
        return colours;
    }

    private View row(ViewTripsAdapter adapter, int position) {
        // Each row gets a ListView parent built on the activity, unlike the null parent used in
        // the other adapter test.
        return adapter.getView(position, null, new ListView(trips));
    }

    @Test
    public void theSelectionOfTheViewModeIsHighlighted() {
        app.getSharedPreferences().edit().putString(ApplicationController.PREF_THEME_MODE, "Night").commit();
        ViewTripsAdapter adapter = new ViewTripsAdapter(trips, R.layout.trip_summary_row, summaries);
        // With nothing selected, the row has no background at all, rather than black.
        assertNull(row(adapter, 1).getBackground());

        // There is one selection per mode: trip 2 (row 1) in the active list and trip 1 (row 0)
        // among the read-only ones.
        app.setLastSelectedTripResNo("2");
        app.setLastSelectedReadOnlyTripResNo("1");
        // In the starting mode the active selection counts, so row 1 is highlighted and the other
        // rows get black.
        assertEquals(colour(R.drawable.light_blue), background(row(adapter, 1)));
        assertEquals(colour(R.drawable.black), background(row(adapter, 0)));

        app.setTripViewMode(TripViewMode.INACTIVE);
        // Switching to INACTIVE moves the highlight to the read-only selection, which is row 0.
        assertEquals(colour(R.drawable.light_blue), background(row(adapter, 0)));
        assertEquals(colour(R.drawable.black), background(row(adapter, 1)));
    }

    private int colour(int drawableId) {
        return ((ColorDrawable) trips.getDrawable(drawableId)).getColor();
    }

    private static int background(View row) {
        // The cast needs a ColorDrawable background, which the highlight and black drawables must
        // be.
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
