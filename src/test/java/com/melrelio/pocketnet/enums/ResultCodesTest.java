/*
 * Checks that ConfigTabletResult and DriverSignInResult map HTTP-style codes back to their
 * constants.
 */
package com.melrelio.pocketnet.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCodesTest {

    /** Each result comes back from its own code, and a code no result lists reads as UNKNOWN. */
    @Test
    public void configAndSignInCodesMapToTheirResults() {
        // Every constant must come back from its own code, so two constants sharing a code would
        // fail here.
        for (ConfigTabletResult r : ConfigTabletResult.values()) {
            assertEquals(r, ConfigTabletResult.fromCode(r.getCode()));
        }
        for (DriverSignInResult r : DriverSignInResult.values()) {
            assertEquals(r, DriverSignInResult.fromCode(r.getCode()));
        }
        // The same 401 maps to different results in the two enums.
        assertEquals(ConfigTabletResult.UNAUTHORIZZED, ConfigTabletResult.fromCode(401));
        assertEquals(DriverSignInResult.DRIVER_PASSWORD_INVALID, DriverSignInResult.fromCode(401));
        assertEquals(DriverSignInResult.NOTACCEPTABLE, DriverSignInResult.fromCode(406));
        // Codes that no constant lists, including 0, map to UNKNOWN.
        assertEquals(ConfigTabletResult.UNKNOWN, ConfigTabletResult.fromCode(404));
        assertEquals(DriverSignInResult.UNKNOWN, DriverSignInResult.fromCode(404));
        assertEquals(DriverSignInResult.UNKNOWN, DriverSignInResult.fromCode(0));
    }
}
