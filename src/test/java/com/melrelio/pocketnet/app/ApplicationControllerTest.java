/*
 * Checks the spoken announcement for new and updated trips, using Robolectric's shadow of
 * TextToSpeech to read the last text spoken. Each test first sets the speech preference on the
 * shared ApplicationController, because the announcement depends on it. Then spokenFor builds a
 * trip list from three-letter flag codes, clears the shadow, announces, and returns the text.
 */
package com.melrelio.pocketnet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.melrelio.pocketnet.entities.ViewTrips.TripSummary;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummaryList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

    /**
     * The fields initialize in order, so the shadow is taken from the most recent TextToSpeech
     * instance after the controller singleton is obtained.
     */
    private final ApplicationController app = ApplicationController.getInstance();
    private final ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

    /** What is spoken for a trip list; each trip is "RNU" flags: read-only, new, updated. */
    private String spokenFor(String... flags) {
        // Each code must have at least three characters. For example, "010" gives read-only "0",
        // new "1" and updated "0".
        List<TripSummary> trips = new ArrayList<>();
        for (String f : flags) {
            TripSummary s = new TripSummary();
            s.setReservationReadOnly(f.substring(0, 1));
            s.setReservationNew(f.substring(1, 2));
            s.setReservationUpdated(f.substring(2, 3));
            trips.add(s);
        }
        TripSummaryList list = new TripSummaryList();
        list.setTrips(trips);
        // Clearing first means a null result shows that this call spoke nothing, not that earlier
        // text remained.
        tts.clearLastSpokenText();
        app.announceNewAndUpdatedTrips(list);
        String spoken = tts.getLastSpokenText();
        // Runs of spaces are collapsed to one so the assertions ignore spacing between clauses,
        // and null is passed through.
        return spoken == null ? null : spoken.replaceAll(" +", " ");
    }

    @Test
    public void newAndUpdatedAssignedTripsAreSpoken() {
        app.getSharedPreferences().edit().putBoolean(ApplicationController.PREF_USE_TTS, true).commit();

        // "010" is new, "001" is updated and "000" is neither, so the counts are 1 and 1 with the
        // singular wording.
        assertEquals("There is 1 new trip, and 1 updated trip", spokenFor("010", "001", "000"));
        assertEquals("There are 2 new trips, and 3 updated trips", spokenFor("010", "010", "001", "001", "001"));
        assertEquals("There is 1 updated trip", spokenFor("001"));
        assertEquals("There are 2 updated trips", spokenFor("001", "001"));
        // A trip both new and updated is new; read-only trips are not announced.
        assertEquals("There is 1 new trip", spokenFor("011", "110", "101"));
        // "000" has no flag and "110" is read-only, so nothing is spoken.
        assertNull(spokenFor("000", "110"));
        tts.clearLastSpokenText();
        // A null list is accepted and speaks nothing.
        app.announceNewAndUpdatedTrips(null);
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void nothingIsSpokenWithSpeechOff() {
        app.getSharedPreferences().edit().putBoolean(ApplicationController.PREF_USE_TTS, false).commit();

        assertNull(spokenFor("010", "001"));
    }
}
