/*
 * Checks that fromJson turns a wire date of the form /Date(millis±hhmm)/ into a formatted string,
 * and that zoneViewTime formats an instant in the device's default zone. The second test swaps the
 * JVM default zone and restores it in a finally block, so later tests see the zone they started
 * with.
 */
package com.melrelio.pocketnet.ui.utility;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PocketNetUtilityTest {

    /**
     * The millisecond count is UTC and the offset only picks the wall clock shown. 14:30 UTC minus
     * 5 h is 9:30 AM, and plus 5:30 is 8:00 PM.
     */
    @Test
    public void wireDatesShowTheSendersWallClockTime() throws Exception {
        // 2026-12-16 09:30 at -05:00
        assertEquals("12/16/2026 9:30 AM", PocketNetUtility.fromJson("/Date(1797431400000-0500)/"));
        // the same instant seen from +05:30
        assertEquals("12/16/2026 8:00 PM", PocketNetUtility.fromJson("/Date(1797431400000+0530)/"));
        // no offset: UTC
        assertEquals("12/16/2026 2:30 PM", PocketNetUtility.fromJson("/Date(1797431400000)/"));
        // before 1970
        assertEquals("01/01/1900 12:00 PM", PocketNetUtility.fromJson("/Date(-2208927600000-0500)/"));
    }

    @Test
    public void zoneTimesShowTheDevicesZoneAfterAWireDate() throws Exception {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The result is ignored; parsing a wire date with its own offset must not change the
            // zone that zoneViewTime uses.
            PocketNetUtility.fromJson("/Date(1797431400000-0500)/");
            // The same instant is 14:30 UTC, which shows as 9:30 AM at New York's standard offset
            // of -5 h.
            assertEquals("12/16/2026 9:30 AM", PocketNetUtility.zoneViewTime(new Date(1797431400000L)));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
