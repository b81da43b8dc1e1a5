/*
 * Runs a local HTTP server that answers every path with 200 and no body, then points the app's
 * configuration at it. Each REST request is run in turn, and the test reads one intent from the
 * shared IntentQueue for each. The result-valued getter of the intent's entity must be
 * GENERAL_EXCEPTION. Setup drains the queue first and teardown clears the session, because the
 * controller and queue are singletons shared between tests.
 */
package com.melrelio.pocketnet.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ConfigRequestParameters;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.entities.FlightStatusRequestParameters;
import com.melrelio.pocketnet.entities.GratuityRequestParameters;
import com.melrelio.pocketnet.entities.RideCostInfoParameters;
import com.melrelio.pocketnet.services.IntentQueue;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A back office that answers a call with a success code and no body. */
@RunWith(RobolectricTestRunner.class)
public class EmptyBodyTest {

    private HttpServer server;
    private String baseUrl;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free loopback port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 tells HttpServer that the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // The URL is built from the port actually bound.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        DriverTabletConfiguration config = new DriverTabletConfiguration();
        config.setBaseUrl(baseUrl);
        ApplicationController.getInstance().setTabletConfiguration(config);
        // Intents left over from earlier tests are drained so that the first read belongs to this
        // test.
        while (IntentQueue.getInstance().takeIntent() != null) { }
    }

    @After
    public void stop() {
        server.stop(0);
        ApplicationController.getInstance().clearSessionData();
    }

    /** The one result the call announced, read from its entity's result field. */
    private static String announcedResult() throws Exception {
        // Each call is expected to queue exactly one intent, and this takes the next one.
        Intent intent = IntentQueue.getInstance().takeIntent();
        assertNotNull("nothing announced", intent);
        // Only the first extra is read, so the entity must be the intent's sole extra.
        Object entity = intent.getExtras().get(intent.getExtras().keySet().iterator().next());
        for (Method m : entity.getClass().getMethods()) {
            // The first public no-argument getter that returns an enum and has "Result" in its
            // name is taken as the outcome.
            if (m.getParameterCount() == 0 && m.getReturnType().isEnum() && m.getName().contains("Result")) {
                return ((Enum<?>) m.invoke(entity)).name();
            }
        }
        throw new AssertionError("no result in " + entity);
    }

    @Test
    public void eachCallAnnouncesAGeneralExceptionForAnEmptySuccess() throws Exception {
        GratuityRequestParameters gratuity = new GratuityRequestParameters();
        gratuity.setDriverToken("token");
        gratuity.setResNo("100231");
        RideCostInfoParameters rideCost = new RideCostInfoParameters();
        rideCost.setDriverToken("token");
        rideCost.setResNo("100231");
        FlightStatusRequestParameters flight = new FlightStatusRequestParameters();
        flight.setDriverToken("token");
        // The loop reads the queue as soon as run returns, so each request must have queued its
        // intent by then.
        Runnable[] calls = {
            new DriverSignInRequest("1001", "4321", "101"),
            new TripsRequest("token"),
            new TripDetailsRequest("token", "100231"),
            new StatusTypesRequest("token"),
            new AvailableZonesRequest("token"),
            new BookInZoneRequest("token", "10"),
            new QueuePositionRequest("token", "10"),
            new MessagesRequest("token"),
            new MessageHeadersRequest("token"),
            new SendGratuity(gratuity),
            new SendRideCostInfo(rideCost),
            new GetFlightStatus(flight),
        };
        for (Runnable call : calls) {
            call.run();
            // The class name is the assertion message, so a failure names the request.
            assertEquals(call.getClass().getSimpleName(), "GENERAL_EXCEPTION", announcedResult());
        }

        // The configuration server's address is fixed; the same answer from this server.
        ConfigRequestParameters key = new ConfigRequestParameters();
        key.setKey("metro-cab");
        key.setValue("tablet-7731");
        // callService is private, so reflection is used to call it with this server's URL.
        Method configCall = ConfigRequest.class.getDeclaredMethod("callService", String.class);
        configCall.setAccessible(true);
        configCall.invoke(new ConfigRequest(key), baseUrl + "/tabletconfig");
        assertEquals("GENERAL_EXCEPTION", announcedResult());
    }
}
