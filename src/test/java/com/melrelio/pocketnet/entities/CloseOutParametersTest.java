/*
 * Checks that CloseOutParameters copies the authorization code, transaction id and last five
 * digits from an AuthorizationResponse. It also checks that the card type is turned into a short
 * code, and that a null response gives null fields.
 */
package com.melrelio.pocketnet.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrelio.pocketnet.enums.AuthorizationResponseCode;
import com.melrelio.pocketnet.enums.CreditCardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseOutParametersTest {

    @Test
    public void closeOutTakesTheCardDataWithTheCardTypeAsItsCode() {
        AuthorizationResponse approved = new AuthorizationResponse();
        approved.setAuthorizationResponseCode(AuthorizationResponseCode.APPROVED);
        approved.setAuthorizationCode("042317");
        approved.setTransactionId("17974065880001");
        approved.setLastFive("11111");
        approved.setCreditCardType(CreditCardType.MASTERCARD);

        CloseOutParameters params = new CloseOutParameters(approved);
        assertEquals("042317", params.getAuthCode());
        assertEquals("17974065880001", params.getTransactionId());
        assertEquals("11111", params.getLastFiveDigits());
        // MASTERCARD becomes "MC", and OTHER becomes "O".
        assertEquals("MC", params.getCcType());

        // A new CloseOutParameters is built because the card type is read when the object is
        // constructed.
        approved.setCreditCardType(CreditCardType.OTHER);
        assertEquals("O", new CloseOutParameters(approved).getCcType());

        // A null response is accepted, and every getter then returns null.
        CloseOutParameters none = new CloseOutParameters(null);
        assertNull(none.getAuthCode());
        assertNull(none.getCcType());
    }
}
