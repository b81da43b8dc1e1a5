/*
 * Stand-in for the fleet's back office, its state (the HTTPS side is BackOfficeServer): the fleets, drivers,
 * vehicles, sessions, trips, charges, zones and queues, flights and messages, read from the JSON
 * data file (stubs/backoffice.json by default) and changed by the app's calls. Each operation
 * answers with the status code that the app's result enum names for the case. Not part of the app.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BackOfficeState {

	/** An answer: HTTP status code and JSON body (null for none). */
	record Reply(int code, JsonElement body) {
		static Reply of(int code) { return new Reply(code, null); }
	}

	/** The thirteen charges that make up InvoiceTotal (the app's getCalculatedInvoiceTotal). */
	static final String[] CHARGES = { "AccountDiscount", "BaseCharge", "GratuityBilled", "MiscChargeAmount1",
			"MiscChargeAmount2", "OffHourSurcharge", "ParkingBilled", "STCCharge", "StopChgTotal", "TollsBilled",
			"UDFChgTotal", "Taxes", "WaitingChgTotal" };
	private static final String[] OVERRIDES = { "GratuityOverride", "ParkingOverride", "TollsOverride" };
	private static final String[] SUMMARY_FROM_DETAILS = { "AccountName", "PUCity", "PUDateTime", "PULandmark",
			"PUStateProv", "ResNo", "ResType", "Status", "VehicleType", "SpecialInstructions" };
	private static final ZoneId DISPATCH_ZONE = ZoneId.of("America/New_York");
	private static final DateTimeFormatter FLIGHT_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	static final String COMPLETED_STATUS = "C";

	// ---- data file shape (Gson fills these; field initializers give the defaults) ----
	static final class Data {
		Inventory inventory = new Inventory();
		List<Fleet> fleets = new ArrayList<>();
		List<JsonObject> statusTypes = new ArrayList<>();
		List<JsonObject> messageHeaders = new ArrayList<>();
		List<Flight> flights = new ArrayList<>();
	}
	static final class Inventory { String user, password; }
	static final class Fleet {
		String key, value, fleet, fleetKey, baseUrl;
		boolean bookInEnabled = true;
		List<Vehicle> vehicles = new ArrayList<>();
		List<Zone> zones = new ArrayList<>();
		List<Driver> drivers = new ArrayList<>();
	}
	static final class Vehicle { String vehicleNo, type; boolean available = true; }
	static final class Zone { String area, name, order, jobs, asaps; List<String> queue = new ArrayList<>(); }
	static final class Driver {
		String id, password, firstName, lastName;
		boolean active = true, canBookIn = true;
		List<String> vehicles = new ArrayList<>();
		List<Trip> trips = new ArrayList<>();
		List<JsonObject> messages = new ArrayList<>();
		transient Fleet fleet;
	}
	static final class Trip { JsonObject summary = new JsonObject(); JsonObject details = new JsonObject(); transient Driver driver; }
	static final class Flight { String airline, airlineName, flightNo, status; FlightEnd departure, arrival; }
	static final class FlightEnd { String airport, time, terminal, gate, baggage; }

	static final class Session {
		final String token; final Driver driver; final String vehicleNo;
		Session(String token, Driver driver, String vehicleNo) { this.token = token; this.driver = driver; this.vehicleNo = vehicleNo; }
	}

	final Data data;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Set<String> retiredTokens = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private int nextMessageId = 1;

	// ---- what the outside world received ----
	final List<BackOfficeServer.InventoryReport> inventoryReports = new ArrayList<>();
	final List<BackOfficeServer.StatusUpdate> statusUpdates = new ArrayList<>();
	final List<BackOfficeServer.SentMessage> sentMessages = new ArrayList<>();
	final Map<String, byte[]> signatures = new LinkedHashMap<>();
	final Map<String, Map<String, String>> closeOuts = new LinkedHashMap<>();

	BackOfficeState(Path dataFile) throws IOException {
		try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(r, Data.class);
		}
		for (Fleet f : data.fleets) {
			for (Driver d : f.drivers) {
				d.fleet = f;
				for (Trip t : d.trips) prepareTrip(d, t);
				for (JsonObject m : d.messages) {
					m.addProperty("MessageDate", wireDate(str(m, "MessageDate")));
					nextMessageId = Math.max(nextMessageId, Integer.parseInt(str(m, "MessageID")) + 1);
				}
			}
		}
	}

	private void prepareTrip(Driver d, Trip t) {
		t.driver = d;
		for (String k : new String[] { "PUDateTime", "DispatchDateTime" })
			if (t.details.has(k)) t.details.addProperty(k, wireDate(str(t.details, k)));
		for (String k : CHARGES) t.details.addProperty(k, money(amount(str(t.details, k))));
		t.details.addProperty("InvoiceTotal", money(invoiceTotal(t.details)));
		for (String k : new String[] { "ISReservationNew", "ISReservationUpdated", "ISReservationReadOnly", "AllowReceiptReprint" })
			if (!t.summary.has(k)) t.summary.addProperty(k, "0");
	}

	// =========================================================================================
	// Sessions and sign-in
	// =========================================================================================

	/** The fleet whose Basic key/value pair this is, or null. */
	Fleet fleetByConfigKey(String key, String value) {
		for (Fleet f : data.fleets) if (f.key.equals(key) && f.value.equals(value)) return f;
		return null;
	}

	Session session(String token) { return sessions.get(token); }
	boolean wasRetired(String token) { return retiredTokens.contains(token); }

	/** GET /DriverSignIn, Driver={"DriverID","DriverPassword","VehicleNo"}; the fleet is the one whose key signed the call. */
	Reply signIn(Fleet fleet, JsonObject p) {
		String id = str(p, "DriverID"), password = str(p, "DriverPassword"), vehicleNo = str(p, "VehicleNo");
		Driver d = findDriver(id);
		if (d == null) return Reply.of(400);                                  // DRIVER_NUMBER_INVALID
		if (d.fleet != fleet) return Reply.of(415);                           // UNSUPPORTED: not this fleet's driver
		if (!d.password.equals(password)) return Reply.of(401);               // DRIVER_PASSWORD_INVALID
		if (!d.active) return Reply.of(402);                                  // DRIVER_NOT_AUTHORIZED
		if (vehicleNo == null || vehicleNo.isBlank()) return Reply.of(405);   // METHODNOTALLOWED: vehicle required
		Vehicle v = findVehicle(fleet, vehicleNo.trim());
		if (v == null) return Reply.of(406);                                  // NOTACCEPTABLE: unknown vehicle
		if (!d.vehicles.contains(v.vehicleNo)) return Reply.of(412);          // PRECONDITIONFAILED: not allowed for driver
		if (!v.available) return Reply.of(410);                               // GONE: vehicle not available
		for (Session s : sessions.values()) {
			if (s.driver != d && s.driver.fleet == fleet && v.vehicleNo.equals(s.vehicleNo)) return Reply.of(409); // CONFLICT
			if (s.driver == d && !v.vehicleNo.equals(s.vehicleNo)) return Reply.of(403);  // FORBIDDEN: in another vehicle
		}
		dropSessions(d);   // signing in again in the same vehicle replaces the old token
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) token.append(String.format("%02x", x));
		sessions.put(token.toString(), new Session(token.toString(), d, v.vehicleNo));
		JsonObject in = new JsonObject();
		in.addProperty("DriverToken", token.toString());
		in.addProperty("FirstName", d.firstName);
		in.addProperty("LastName", d.lastName);
		return new Reply(200, wrap("DriverSignIn", in));
	}

	/** DELETE /Driver/{token}: the caller has checked that the token is live. */
	Reply signOut(Session s) {
		endSession(s);
		return Reply.of(200);
	}

	private void endSession(Session s) {
		sessions.remove(s.token);
		retiredTokens.add(s.token);
		if (sessions.values().stream().noneMatch(o -> o.driver.fleet == s.driver.fleet && o.vehicleNo.equals(s.vehicleNo)))
			for (Zone z : s.driver.fleet.zones) z.queue.remove(s.vehicleNo);
	}

	private void dropSessions(Driver d) {
		for (Session s : new ArrayList<>(sessions.values())) if (s.driver == d) { sessions.remove(s.token); retiredTokens.add(s.token); }
	}

	/** Ends the driver's session(s) the way dispatch would; true if there was one. */
	boolean revoke(String driverId) {
		boolean any = false;
		for (Session s : new ArrayList<>(sessions.values())) if (s.driver.id.equals(driverId)) { endSession(s); any = true; }
		return any;
	}

	String tokenOf(String driverId) {
		for (Session s : sessions.values()) if (s.driver.id.equals(driverId)) return s.token;
		return null;
	}

	// =========================================================================================
	// Trips
	// =========================================================================================

	/** GET /ViewTrips/Driver/{token}/Trips. */
	Reply trips(Session s) {
		List<Trip> list = new ArrayList<>(s.driver.trips);
		if (list.isEmpty()) return Reply.of(401);                             // NO_ASSIGNED_TRIPS
		list.sort(Comparator.comparingLong(t -> dateMillis(str(t.details, "PUDateTime"))));
		JsonArray arr = new JsonArray();
		for (Trip t : list) arr.add(summary(t));
		JsonObject o = new JsonObject();
		o.add("Trip", arr);
		return new Reply(200, wrap("ViewTrips", o));
	}

	private JsonObject summary(Trip t) {
		JsonObject o = t.summary.deepCopy();
		for (String k : SUMMARY_FROM_DETAILS) if (t.details.has(k)) o.add(k, t.details.get(k));
		if (t.details.has("PassengerFirstName")) o.add("PaxFirstName", t.details.get("PassengerFirstName"));
		if (t.details.has("PassengerLastName")) o.add("PaxLastName", t.details.get("PassengerLastName"));
		return o;
	}

	/** GET /GetTripDetails/Driver/{token}/Trip/{resNo}. Opening a trip marks it seen: it stops being new or updated. */
	Reply tripDetails(Session s, String resNo) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // DRIVER_NOT_AUTHORIZED ("Invalid reservation number")
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		t.summary.addProperty("ISReservationNew", "0");
		t.summary.addProperty("ISReservationUpdated", "0");
		return new Reply(200, wrap("GetTripDetails", t.details.deepCopy()));
	}

	/** GET /GetStatusTypes/Driver/{token}. */
	Reply statusTypes() {
		JsonArray arr = new JsonArray();
		for (JsonObject st : data.statusTypes) arr.add(st.deepCopy());
		JsonObject o = new JsonObject();
		o.add("StatusType", arr);
		return new Reply(200, wrap("StatusTypes", o));
	}

	/** PUT /Driver/{token}/Trips/{resNo}/Status, StatusCode={"StatusCode","ETAMinutes"?,"OLMessage"?}. */
	Reply statusUpdate(Session s, String resNo, JsonObject p) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // INVALID_RESERVATION_NUMBER
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		JsonObject type = statusType(str(p, "StatusCode"));
		if (type == null) return Reply.of(403);                               // INVALID_STATUS_CODE
		if (isReadOnly(t)) return Reply.of(404);                              // STATUS_NOT_ALLOWED
		String number = str(type, "StatusCodeNumber"), eta = str(p, "ETAMinutes");
		if ("112".equals(number) && !isPositiveWholeNumber(eta)) return Reply.of(412); // PRECONDITION_FAILED: ETA minutes
		t.details.addProperty("Status", str(type, "StatusCode"));
		statusUpdates.add(new BackOfficeServer.StatusUpdate(resNo, s.driver.id, str(type, "StatusCode"), number, eta, str(p, "OLMessage")));
		return Reply.of(200);
	}

	/** PUT /Driver/{token}/Trip/{resNo}/RideCost, Charges={"DriverTolls","DriverParking"}. */
	Reply rideCost(Session s, String resNo, JsonObject p) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // INVALID_RESERVATION_NUMBER
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		if (isReadOnly(t)) return Reply.of(405);                              // INVALID_TRIP_LEG
		BigDecimal tolls, parking;
		try {
			tolls = p.has("DriverTolls") ? amount(str(p, "DriverTolls")) : amount(str(t.details, "TollsBilled"));
			parking = p.has("DriverParking") ? amount(str(p, "DriverParking")) : amount(str(t.details, "ParkingBilled"));
		} catch (NumberFormatException e) {
			return Reply.of(500);
		}
		if (tolls.signum() < 0 || parking.signum() < 0) return Reply.of(500);
		boolean tollsChanged = tolls.compareTo(amount(str(t.details, "TollsBilled"))) != 0;
		boolean parkingChanged = parking.compareTo(amount(str(t.details, "ParkingBilled"))) != 0;
		if (tollsChanged && !isYes(t.details, "TollsOverride")) return Reply.of(403);     // TOLLS_NOT_PERMITTED
		if (parkingChanged && !isYes(t.details, "ParkingOverride")) return Reply.of(404); // PARKING_NOT_PERMITTED
		t.details.addProperty("TollsBilled", money(tolls));
		t.details.addProperty("ParkingBilled", money(parking));
		t.details.addProperty("InvoiceTotal", money(invoiceTotal(t.details)));
		return new Reply(200, wrap("SendRideCostInfo", charges(t)));
	}

	/** PUT /Driver/{token}/Trip/{resNo}/Gratuity, Charges={"GratuityBilled" (added),"InvoiceTotal" (the app's new total)}. */
	Reply gratuity(Session s, String resNo, JsonObject p) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // INVALID_RESERVATION_NUMBER
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		if (!isYes(t.details, "GratuityOverride")) return Reply.of(403);      // GRATUITY_NOT_PERMITTED
		if (isReadOnly(t)) return Reply.of(405);                              // INVALID_TRIP_LEG
		BigDecimal added, clientTotal;
		try {
			added = amount(str(p, "GratuityBilled"));
			clientTotal = p.has("InvoiceTotal") ? amount(str(p, "InvoiceTotal")) : null;
		} catch (NumberFormatException e) {
			return Reply.of(409);                                             // PRICING_FAILURE
		}
		if (added.signum() < 0) return Reply.of(409);
		JsonObject after = t.details.deepCopy();
		after.addProperty("GratuityBilled", money(amount(str(after, "GratuityBilled")).add(added)));
		BigDecimal total = invoiceTotal(after);
		if (clientTotal != null && clientTotal.subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0)
			return Reply.of(409);                                             // PRICING_FAILURE: totals disagree
		t.details.addProperty("GratuityBilled", str(after, "GratuityBilled"));
		t.details.addProperty("InvoiceTotal", money(total));
		return new Reply(200, wrap("SendGratuityInfo", charges(t)));
	}

	/** POST /Driver/{token}/Trip/{resNo}/CloseOutSignatureCapture, PNG bytes. */
	Reply signature(Session s, String resNo, byte[] png) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // INVALID_RESERVATION_NUMBER
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		if (png.length == 0) return Reply.of(500);
		signatures.put(resNo, png.clone());
		return Reply.of(200);
	}

	/** PUT /Driver/{token}/Trip/{resNo}/CloseOut, CloseOutTrip={card data}. Allowed once the ride is complete (180). */
	Reply closeOut(Session s, String resNo, JsonObject p) {
		Trip t = findTrip(resNo);
		if (t == null) return Reply.of(402);                                  // INVALID_RESERVATION_NUMBER
		if (t.driver != s.driver) return Reply.of(401);                       // RESERVATION_NOT_ASSIGNED
		JsonObject complete = statusTypeByNumber("180");
		if (isReadOnly(t) || complete == null || !str(complete, "StatusCode").equals(str(t.details, "Status")))
			return Reply.of(403);                                             // INVALID_STATUS: close-out not allowed now
		Map<String, String> card = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : p.entrySet())
			card.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
		closeOuts.put(resNo, card);
		t.details.addProperty("Status", COMPLETED_STATUS);
		t.summary.addProperty("ISReservationReadOnly", "1");
		t.summary.addProperty("ISReservationNew", "0");
		t.summary.addProperty("ISReservationUpdated", "0");
		t.summary.addProperty("AllowReceiptReprint", "1");
		return Reply.of(200);
	}

	private JsonObject charges(Trip t) {
		JsonObject o = new JsonObject();
		for (String k : CHARGES) o.addProperty(k, str(t.details, k));
		for (String k : OVERRIDES) o.addProperty(k, str(t.details, k) == null ? "N" : str(t.details, k));
		o.addProperty("InvoiceTotal", str(t.details, "InvoiceTotal"));
		return o;
	}

	// =========================================================================================
	// Flights
	// =========================================================================================

	/** GET /Driver/{token}/FlightStatus, FlightDetails={"ArriveDepart","AirlineCode","FlightNumber","FlightDate","AirportCode"}. */
	Reply flightStatus(JsonObject p) {
		boolean arriving = !"D".equalsIgnoreCase(str(p, "ArriveDepart"));
		String airline = trim(str(p, "AirlineCode")), number = trim(str(p, "FlightNumber"));
		List<Flight> ofAirline = new ArrayList<>();
		for (Flight f : data.flights) if (f.airline.equalsIgnoreCase(airline)) ofAirline.add(f);
		if (ofAirline.isEmpty()) return Reply.of(404);                        // AIRLINE_CODE_INVALID
		List<Flight> numbered = new ArrayList<>();
		for (Flight f : ofAirline) if (sameFlightNumber(f.flightNo, number)) numbered.add(f);
		if (numbered.isEmpty()) return Reply.of(401);                         // FLIGHT_NUMBER_VALID (sic): number not valid
		LocalDate date;
		try {
			date = LocalDate.parse(trim(str(p, "FlightDate")), FLIGHT_DATE);
		} catch (Exception e) {
			return Reply.of(402);                                             // FLIGHT_DATE_INVALID
		}
		Flight flight = null;
		for (Flight f : numbered) {
			FlightEnd end = arriving ? f.arrival : f.departure;
			if (OffsetDateTime.parse(end.time).toLocalDate().equals(date)) flight = f;
		}
		if (flight == null) return Reply.of(402);                             // FLIGHT_DATE_INVALID
		FlightEnd end = arriving ? flight.arrival : flight.departure;
		if (!end.airport.equalsIgnoreCase(trim(str(p, "AirportCode")))) return Reply.of(403); // AIRPORT_CODE_INVALID
		JsonObject o = new JsonObject();
		o.addProperty("Airline", flight.airlineName);
		o.addProperty("Baggage", end.baggage == null ? "" : end.baggage);
		o.addProperty("DestinationAirport", flight.arrival.airport);
		o.addProperty("FlightCurrentStatus", flight.status);
		o.addProperty("FlightNo", flight.flightNo);
		o.addProperty("FlightTime", wireDate(end.time));
		o.addProperty("Gate", end.gate);
		o.addProperty("OriginAirport", flight.departure.airport);
		o.addProperty("Terminal", end.terminal);
		return new Reply(200, wrap("FlightStatus", o));
	}

	private static boolean sameFlightNumber(String a, String b) {
		if (b == null || b.isEmpty()) return false;
		return a.replaceFirst("^0+", "").equalsIgnoreCase(b.replaceFirst("^0+", ""));
	}

	// =========================================================================================
	// Zones and queues
	// =========================================================================================

	/** GET /Driver/{token}/AvailableZones. */
	Reply availableZones(Session s) {
		Fleet f = s.driver.fleet;
		if (!f.bookInEnabled) return Reply.of(401);                           // BOOKIN_NOT_ENABLED
		JsonArray arr = new JsonArray();
		for (Zone z : f.zones) {
			JsonObject o = zoneJson(z);
			o.addProperty("OrderNumber", z.order);
			arr.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("AvailableZone", arr);
		return new Reply(200, wrap("AvailableZones", o));
	}

	/** PUT /Driver/{token}/Zone/{area}: books the vehicle in at the end of the queue (it leaves any other queue). */
	Reply bookIn(Session s, String area) {
		Reply refused = zoneCheck(s, area);
		if (refused != null) return refused;
		Zone zone = findZone(s.driver.fleet, area);
		for (Zone z : s.driver.fleet.zones) if (z != zone) z.queue.remove(s.vehicleNo);
		if (!zone.queue.contains(s.vehicleNo)) zone.queue.add(s.vehicleNo);
		return new Reply(200, wrap("BookInArea", positionJson(zone, s.vehicleNo)));
	}

	/** GET /Driver/{token}/Zone/{area}: the vehicle's place in the live queue. */
	Reply queuePosition(Session s, String area) {
		Reply refused = zoneCheck(s, area);
		if (refused != null) return refused;
		Zone zone = findZone(s.driver.fleet, area);
		if (!zone.queue.contains(s.vehicleNo)) return Reply.of(404);          // INVALID_DRIVER: not on this dispatch list
		return new Reply(200, wrap("QueuePosition", positionJson(zone, s.vehicleNo)));
	}

	private Reply zoneCheck(Session s, String area) {
		if (!s.driver.fleet.bookInEnabled) return Reply.of(401);              // BOOKIN_NOT_ENABLED
		if (findZone(s.driver.fleet, area) == null) return Reply.of(402);     // INVALID_ZONE_CODE
		if (s.vehicleNo == null || findVehicle(s.driver.fleet, s.vehicleNo) == null) return Reply.of(403); // INVALID_VEHICLE
		if (!s.driver.canBookIn) return Reply.of(404);                        // INVALID_DRIVER
		return null;
	}

	private static JsonObject zoneJson(Zone z) {
		JsonObject o = new JsonObject();
		o.addProperty("MDTArea", z.area);
		o.addProperty("NumberOfASAPs", z.asaps);
		o.addProperty("NumberOfCars", String.valueOf(z.queue.size()));
		o.addProperty("NumberOfJobs", z.jobs);
		o.addProperty("ZoneName", z.name);
		return o;
	}

	private static JsonObject positionJson(Zone z, String vehicleNo) {
		JsonObject o = zoneJson(z);
		o.addProperty("QPosition", String.valueOf(z.queue.indexOf(vehicleNo) + 1));
		return o;
	}

	/** Puts another vehicle into a zone's queue at a 1-based place (past the end or below 1: at the end). */
	int bookInVehicle(String area, String vehicleNo, int position) {
		Zone zone = null;
		for (Fleet f : data.fleets) if (zone == null) zone = findZone(f, area);
		if (zone == null) throw new IllegalArgumentException("no zone " + area);
		for (Fleet f : data.fleets) for (Zone z : f.zones) z.queue.remove(vehicleNo);
		int at = position < 1 || position > zone.queue.size() ? zone.queue.size() : position - 1;
		zone.queue.add(at, vehicleNo);
		return at + 1;
	}

	List<String> queue(String area) {
		for (Fleet f : data.fleets) { Zone z = findZone(f, area); if (z != null) return new ArrayList<>(z.queue); }
		return null;
	}

	// =========================================================================================
	// Messages
	// =========================================================================================

	/** GET /GetMessageHeaders/Driver/{token}/Messages. */
	Reply messageHeaders() {
		JsonArray arr = new JsonArray();
		for (JsonObject h : data.messageHeaders) arr.add(h.deepCopy());
		JsonObject o = new JsonObject();
		o.add("MessageHeader", arr);
		return new Reply(200, wrap("MessageHeaders", o));
	}

	/** GET /Messages/Driver/{token}/Messages: newest first. */
	Reply messages(Session s) {
		if (s.driver.messages.isEmpty()) return Reply.of(401);                // NO_ASSIGNED_MESSAGES
		List<JsonObject> list = new ArrayList<>(s.driver.messages);
		list.sort(Comparator.comparingInt((JsonObject m) -> Integer.parseInt(str(m, "MessageID"))).reversed());
		JsonArray arr = new JsonArray();
		for (JsonObject m : list) arr.add(m.deepCopy());
		JsonObject o = new JsonObject();
		o.add("Message", arr);
		return new Reply(200, wrap("Messages", o));
	}

	/** PUT /SendMessage/Driver/{token}/Messages, Message={"HeaderNumber","MessageBody","MessageID"?}: goes to dispatch and into the driver's list. */
	Reply sendMessage(Session s, JsonObject p) {
		JsonObject header = null;
		for (JsonObject h : data.messageHeaders) if (str(h, "HeaderNumber").equals(str(p, "HeaderNumber"))) header = h;
		String body = str(p, "MessageBody"), replyTo = str(p, "MessageID");
		if (header == null || body == null || body.isBlank()) return Reply.of(401); // MESSAGE_ID_INVALID: invalid message
		if (replyTo != null && findMessage(s.driver, replyTo) == null) return Reply.of(401);
		JsonObject m = newMessage(str(header, "HeaderText"), body, false);
		s.driver.messages.add(m);
		sentMessages.add(new BackOfficeServer.SentMessage(s.driver.id, str(m, "MessageID"), str(header, "HeaderNumber"), body, replyTo));
		return Reply.of(200);
	}

	/** PUT /Driver/{token}/Messages, MessageID=id. */
	Reply ackMessage(Session s, String id) {
		JsonObject m = findMessage(s.driver, id);
		if (m == null) return Reply.of(401);                                  // MESSAGE_ID_INVALID
		m.addProperty("ISMessageAck", "1");
		m.addProperty("ISMessageNew", "0");
		return Reply.of(200);
	}

	/** A message from dispatch (or, with fromDispatch false, one the driver sent). */
	JsonObject newMessage(String subject, String body, boolean fromDispatch) {
		JsonObject m = new JsonObject();
		m.addProperty("MessageID", String.valueOf(nextMessageId++));
		m.addProperty("SubjectHeader", subject);
		m.addProperty("MessageBody", body);
		m.addProperty("MessageDate", wireDate(OffsetDateTime.now(DISPATCH_ZONE).toString()));
		m.addProperty("ISMessageNew", fromDispatch ? "1" : "0");
		m.addProperty("ISMessageAck", fromDispatch ? "0" : "1");
		return m;
	}

	private static JsonObject findMessage(Driver d, String id) {
		if (id == null) return null;
		for (JsonObject m : d.messages) if (str(m, "MessageID").equals(id.trim())) return m;
		return null;
	}

	// =========================================================================================
	// Inventory host
	// =========================================================================================

	void inventoryReport(JsonObject report) {
		inventoryReports.add(new BackOfficeServer.InventoryReport(str(report, "subclassType"), report.toString()));
	}

	// =========================================================================================
	// Look-ups and helpers
	// =========================================================================================

	Driver findDriver(String id) {
		if (id == null) return null;
		for (Fleet f : data.fleets) for (Driver d : f.drivers) if (d.id.equals(id.trim())) return d;
		return null;
	}

	Trip findTrip(String resNo) {
		for (Fleet f : data.fleets) for (Driver d : f.drivers) for (Trip t : d.trips)
			if (str(t.details, "ResNo").equals(resNo)) return t;
		return null;
	}

	void addTrip(Driver d, Trip t) {
		if (str(t.details, "ResNo") == null || findTrip(str(t.details, "ResNo")) != null)
			throw new IllegalArgumentException("a new trip needs a ResNo of its own");
		prepareTrip(d, t);
		d.trips.add(t);
	}

	private static Vehicle findVehicle(Fleet f, String vehicleNo) {
		for (Vehicle v : f.vehicles) if (v.vehicleNo.equals(vehicleNo)) return v;
		return null;
	}

	private static Zone findZone(Fleet f, String area) {
		for (Zone z : f.zones) if (z.area.equals(area)) return z;
		return null;
	}

	private JsonObject statusType(String code) {
		for (JsonObject st : data.statusTypes) if (str(st, "StatusCode").equals(code)) return st;
		return null;
	}

	private JsonObject statusTypeByNumber(String number) {
		for (JsonObject st : data.statusTypes) if (str(st, "StatusCodeNumber").equals(number)) return st;
		return null;
	}

	static boolean isReadOnly(Trip t) { return "1".equals(str(t.summary, "ISReservationReadOnly")); }

	private static boolean isYes(JsonObject o, String key) { return "Y".equalsIgnoreCase(str(o, key)); }

	private static boolean isPositiveWholeNumber(String s) {
		return s != null && s.trim().matches("\\d{1,4}") && Integer.parseInt(s.trim()) > 0;
	}

	static BigDecimal invoiceTotal(JsonObject details) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String k : CHARGES) sum = sum.add(amount(str(details, k)));
		return sum;
	}

	/** A plain decimal string ("12.50"); blank or missing is 0. Throws NumberFormatException otherwise. */
	static BigDecimal amount(String s) {
		if (s == null || s.isBlank()) return BigDecimal.ZERO;
		return new BigDecimal(s.trim().replace("$", "").replace(",", ""));
	}

	static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	/** "2026-12-16T09:30-05:00" to "/Date(1797431400000-0500)/"; a value already in that form is kept. */
	static String wireDate(String iso) {
		if (iso == null || iso.startsWith("/Date(")) return iso;
		OffsetDateTime t = OffsetDateTime.parse(iso);
		int minutes = t.getOffset().getTotalSeconds() / 60;
		return String.format("/Date(%d%s%02d%02d)/", t.toInstant().toEpochMilli(), minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	static long dateMillis(String wire) {
		try {
			return Long.parseLong(wire.replaceAll("^/Date\\((-?\\d+).*$", "$1"));
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String trim(String s) { return s == null ? "" : s.trim(); }

	static JsonObject wrap(String key, JsonElement inner) {
		JsonObject o = new JsonObject();
		o.add(key, inner);
		return o;
	}

	/** A query parameter that holds a JSON object; null if it is missing or not an object. */
	static JsonObject jsonParam(String value) {
		try {
			JsonElement e = value == null ? null : JsonParser.parseString(value);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (Exception ex) {
			return null;
		}
	}
}
