/*
 * Checks OAuthUtility's Authorization header against an independent OAuth 1.0 HMAC-SHA1 signature.
 * The header is parsed into its parameters, and the signature is recomputed from them and
 * compared. Changing the secret or the method must break the match, and two headers must not share
 * a nonce.
 */
package com.melrelio.pocketnet.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthUtilityTest {

    private static final String URL = "https://config-api.example/backoffice/Driver/9f3c/Trip/100231/RideCost";
    private static final String FLEET_KEY = "mc-5f2b9e1d7a4c";

    /** The header's name="value" pairs, values percent-decoded. */
    private static Map<String, String> parse(String header) {
        assertTrue(header, header.startsWith("OAuth "));
        Map<String, String> p = new TreeMap<>();
        // Each name="value" pair of the header is matched separately.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            // Plus signs are escaped before decoding because URLDecoder reads "+" as a space, and
            // a Base64 signature can contain "+".
            p.put(m.group(1), java.net.URLDecoder.decode(m.group(2).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String enc(String s) {
        // URLEncoder uses form encoding, so its output is changed to percent-encoding: a space
        // becomes %20, "*" becomes %2A and "~" stays literal.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** HMAC-SHA1 over the RFC 5849 base string of these oauth_* parameters, with enc(secret)&amp; as key. */
    private static String signature(String method, String url, Map<String, String> oauth, String secret) throws Exception {
        // The TreeMap keeps the parameters sorted by name, as the base string needs. The signature
        // itself is left out because it cannot sign itself.
        String params = oauth.entrySet().stream().filter(e -> !e.getKey().equals("oauth_signature"))
                .map(e -> enc(e.getKey()) + "=" + enc(e.getValue())).collect(Collectors.joining("&"));
        // The base string is the method, the encoded URL and the encoded parameter string, joined
        // by "&". The URL has no query, so only the oauth parameters are signed.
        String base = method + "&" + enc(url) + "&" + enc(params);
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded secret followed by "&" with an empty token secret.
        mac.init(new SecretKeySpec((enc(secret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void signsTheRequestWithTheFleetKey() throws Exception {
        List<OAuthUtility.OAuthNameValue> headers = new OAuthUtility(URL, "YOUR_CONSUMER_KEY", FLEET_KEY, "PUT").getOAuthHeaders();
        assertEquals(1, headers.size());
        assertEquals("Authorization", headers.get(0).getName());
        Map<String, String> p = parse(headers.get(0).getValue());

        assertEquals("YOUR_CONSUMER_KEY", p.get("oauth_consumer_key"));
        assertEquals("HMAC-SHA1", p.get("oauth_signature_method"));
        assertEquals("1.0", p.get("oauth_version"));
        // The timestamp is in seconds and must be within 60 seconds of the test clock.
        assertTrue(Math.abs(Long.parseLong(p.get("oauth_timestamp")) - System.currentTimeMillis() / 1000) < 60);
        // There are six parameters: consumer key, nonce, signature, signature method, timestamp
        // and version.
        assertEquals(6, p.size());
        assertEquals(signature("PUT", URL, p, FLEET_KEY), p.get("oauth_signature"));

        // The secret, the method and the url are all signed; each request gets its own nonce.
        assertNotEquals(signature("PUT", URL, p, "another-fleet"), p.get("oauth_signature"));
        assertNotEquals(signature("GET", URL, p, FLEET_KEY), p.get("oauth_signature"));
        Map<String, String> other = parse(new OAuthUtility(URL, "YOUR_CONSUMER_KEY", "another-fleet", "PUT")
                .getOAuthHeaders().get(0).getValue());
        // A header made with another secret verifies only against that secret.
        assertNotEquals(signature("PUT", URL, other, FLEET_KEY), other.get("oauth_signature"));
        assertEquals(signature("PUT", URL, other, "another-fleet"), other.get("oauth_signature"));
        assertNotEquals(p.get("oauth_nonce"), other.get("oauth_nonce"));

        // The method is signed in upper case, as it goes on the wire.
        Map<String, String> lower = parse(new OAuthUtility(URL, "YOUR_CONSUMER_KEY", FLEET_KEY, "get").getOAuthHeaders().get(0).getValue());
        // A lower-case "get" still verifies against "GET".
        assertEquals(signature("GET", URL, lower, FLEET_KEY), lower.get("oauth_signature"));
    }
}
