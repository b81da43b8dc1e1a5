/*
 * Checks how ModemSignalHandler maps the hub's signal rating string to a SignalQuality value.
 */
package com.melrelio.pocketnet.entities;

import static org.junit.Assert.assertEquals;

import com.melrelio.pocketnet.entities.ModemSignalHandler.SignalQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModemSignalHandlerTest {

    /**
     * A fresh handler is used for each rating, so no earlier value carries over.
     */
    private static SignalQuality qualityOf(String signalRating) {
        ModemSignalHandler msh = new ModemSignalHandler();
        msh.setSignalRating(signalRating);
        return msh.getQuality();
    }

    @Test
    public void theHubsSignalRatingGivesTheQualityAndAnythingElseIsUnknown() {
        assertEquals(SignalQuality.MARGINAL, qualityOf("0"));
        assertEquals(SignalQuality.WORKABLE, qualityOf("1"));
        assertEquals(SignalQuality.GOOD, qualityOf("2"));
        assertEquals(SignalQuality.EXCELLENT, qualityOf("3"));
        // Only "-1" gives ERROR. Other out-of-range numbers, non-numeric text and null all give
        // UNKNOWN.
        assertEquals(SignalQuality.ERROR, qualityOf("-1"));
        assertEquals(SignalQuality.UNKNOWN, qualityOf("-2"));
        assertEquals(SignalQuality.UNKNOWN, qualityOf("7"));
        assertEquals(SignalQuality.UNKNOWN, qualityOf("good"));
        assertEquals(SignalQuality.UNKNOWN, qualityOf(null));
    }
}
