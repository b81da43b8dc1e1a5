/*
 * Stand-in for the in-vehicle hub (the TaxiLinQ broker box the tablet reaches over TCP), which
 * carries the card reader, the receipt printer, the cellular modem and the VPN. This machine has
 * no such device, so this plain server takes its place for tests and local runs; it is not part
 * of the app.
 *
 * It listens on 127.0.0.1, reads the app's frames (0x02, an <APR_MSG .../> message, 0x03) and
 * answers each one in its own frame, one write at a time with a pause between writes, because
 * the app acts on only one answer per read (SocketStreamHandler). Answers:
 *   TYPE 1-4 (register, unregister, subscribe, unsubscribe)   -> ACKED
 *   EVENT 1 ping, 64 payment cancel, 128 trip complete, 1024 VPN stop -> ACKED
 *   EVENT 8 MAC request        -> MAC_INFO MacAddress
 *   EVENT 4096 modem signal    -> MODEM_SIGNAL_DATA computed from the CSQ setting
 *   EVENT 2 payment start      -> the card is swiped ~1 s later: authorizing event (EVENT 256),
 *                                 then ~1 s later PAYMENT_COMPLETE (approved up to the card limit,
 *                                 declined above it); a payment cancel before either drops it
 *   EVENT 4 print              -> prints the receipt's lines, then PRINT_DONE
 *   EVENT 512 VPN start        -> HOST_VPNADDRESS Address
 *
 * Run alone with: java standin.HubServer [port]   (default 5000).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HubServer {

	public static final int DEFAULT_PORT = 5000;
	/** Pause after each answer, so two answers never share one read on the app's side. */
	static final long ANSWER_GAP_MS = 250;
	/** Time the passenger takes to swipe the card, from payment start to the authorizing event. */
	static final long SWIPE_DELAY_MS = 1000;
	/** Time between the authorizing event and PAYMENT_COMPLETE. */
	static final long AUTHORIZE_DELAY_MS = 1000;

	/* Response codes as AuthorizationResponseCode reads them. */
	public static final int CODE_ERROR = 0;
	public static final int CODE_APPROVED = 1;
	public static final int CODE_DECLINED = 2;

	public static final String CARD_TYPE = "VISA";   // a CreditCardType constant name
	public static final String CARD_LAST_FIVE = "11111";

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern BLOCK = Pattern.compile("<BLOCK\\b[^>]*?\\bTEXT=\"([^\"]*)\"");
	private static final Pattern LINE = Pattern.compile("<LINE>(.*?)</LINE>", Pattern.DOTALL);

	private final int requestedPort;
	private ServerSocket server;
	private Thread acceptThread;
	private ScheduledExecutorService timer;
	private volatile Connection current;

	// Settings a test may change.
	private volatile int csq = 20;
	private volatile long cardLimitCents = 50000;
	private final String macAddress = "00:1B:2C:3D:4E:5F";
	private volatile String vpnAddress = "10.8.0.6";
	private volatile int printFailReason = 0;

	// What was received, for tests to check.
	private final List<Integer> receivedTypes = new ArrayList<>();
	private final List<Integer> receivedEvents = new ArrayList<>();
	private final List<List<String>> receipts = new ArrayList<>();
	private final List<Long> paymentAmounts = new ArrayList<>();
	private volatile boolean vpnUp;

	private final AtomicLong paymentSeq = new AtomicLong();
	private volatile long pendingPayment;        // 0 = none pending
	private final Random random = new Random();

	public HubServer(int port) {
		this.requestedPort = port;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HubServer hub = new HubServer(port);
		hub.start();
		System.out.println("HUB listening on 127.0.0.1:" + hub.getPort());
		Runtime.getRuntime().addShutdownHook(new Thread(hub::stop));
		Thread.currentThread().join();
	}

	// ---- lifecycle ----

	public synchronized void start() throws IOException {
		if (server != null) return;
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 5);
		server = s;
		timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "hub-timer"));
		acceptThread = daemon(this::acceptLoop, "hub-accept");
		acceptThread.start();
	}

	public synchronized void stop() {
		if (server == null) return;
		try { server.close(); } catch (IOException ignore) { }
		Connection c = current;
		if (c != null) c.close();
		timer.shutdownNow();
		server = null;
	}

	public int getPort() {
		ServerSocket s = server;
		return s != null ? s.getLocalPort() : requestedPort;
	}

	// ---- settings ----

	public void setCsq(int csq) { this.csq = csq; }
	public void setCardLimitCents(long cents) { this.cardLimitCents = cents; }
	public String getMacAddress() { return macAddress; }
	public void setVpnAddress(String address) { this.vpnAddress = address; }
	/** FailReason sent in PRINT_DONE (PrintResult codes: 0 success, 1-5 failures). */
	public void setPrintFailReason(int code) { this.printFailReason = code; }

	// ---- what a test checks ----

	/** TYPE of every message received, in order. */
	public List<Integer> getReceivedTypes() { synchronized (receivedTypes) { return new ArrayList<>(receivedTypes); } }
	/** EVENT of every message received, in order (register/unregister carry 0, (un)subscribe 2336). */
	public List<Integer> getReceivedEvents() { synchronized (receivedTypes) { return new ArrayList<>(receivedEvents); } }
	public int countEvents(int event) {
		synchronized (receivedTypes) {
			int n = 0;
			for (int e : receivedEvents) if (e == event) n++;
			return n;
		}
	}
	/** Every printed receipt, each as its lines. */
	public List<List<String>> getReceipts() { synchronized (receipts) { return new ArrayList<>(receipts); } }
	/** The lines of all printed receipts, in order. */
	public List<String> getPrintedLines() {
		List<String> all = new ArrayList<>();
		synchronized (receipts) { for (List<String> r : receipts) all.addAll(r); }
		return all;
	}
	/** Amounts (cents) of the payment starts received; -1 for an unreadable amount. */
	public List<Long> getPaymentAmounts() { synchronized (paymentAmounts) { return new ArrayList<>(paymentAmounts); } }
	public boolean isVpnUp() { return vpnUp; }
	public boolean isClientConnected() { Connection c = current; return c != null && !c.closed; }

	/** Forgets what was received (not the settings). */
	public void clearRecords() {
		synchronized (receivedTypes) { receivedTypes.clear(); receivedEvents.clear(); }
		synchronized (receipts) { receipts.clear(); }
		synchronized (paymentAmounts) { paymentAmounts.clear(); }
	}

	// ---- connections ----

	private void acceptLoop() {
		ServerSocket s = server;
		while (s != null && !s.isClosed()) {
			try {
				Socket socket = s.accept();
				socket.setTcpNoDelay(true);
				Connection old = current;
				if (old != null) old.close();      // the app reconnected: the newest link wins
				Connection c = new Connection(socket);
				current = c;
				c.begin();
			} catch (IOException e) {
				if (s.isClosed()) return;
			}
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** One app link: a reader thread that parses frames, a writer thread that sends answers in order. */
	private final class Connection {
		private static final String CLOSE = new String("close");
		final Socket socket;
		final BlockingQueue<String> out = new LinkedBlockingQueue<>();
		volatile boolean closed;

		Connection(Socket socket) { this.socket = socket; }

		void begin() {
			daemon(this::readLoop, "hub-read").start();
			daemon(this::writeLoop, "hub-write").start();
		}

		void send(String msg) {
			if (!closed) out.add(msg);
		}

		void close() {
			if (closed) return;
			closed = true;
			out.add(CLOSE);
			try { socket.close(); } catch (IOException ignore) { }
		}

		private void readLoop() {
			ByteArrayOutputStream frame = null;
			byte[] buf = new byte[4096];
			try (InputStream in = socket.getInputStream()) {
				int n;
				while ((n = in.read(buf)) != -1) {
					for (int i = 0; i < n; i++) {
						byte b = buf[i];
						if (b == 0x02) {
							frame = new ByteArrayOutputStream();
						} else if (b == 0x03) {
							if (frame != null) handle(this, frame.toString(StandardCharsets.UTF_8));
							frame = null;
						} else if (frame != null) {
							frame.write(b);
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				if (!closed) System.err.println("HUB read ended: " + e);
			} finally {
				close();
			}
		}

		private void writeLoop() {
			try {
				OutputStream os = socket.getOutputStream();
				while (true) {
					String msg = out.take();
					if (msg == CLOSE || closed) return;
					byte[] body = msg.getBytes(StandardCharsets.UTF_8);
					byte[] framed = new byte[body.length + 2];
					framed[0] = 0x02;
					System.arraycopy(body, 0, framed, 1, body.length);
					framed[framed.length - 1] = 0x03;
					os.write(framed);
					os.flush();
					Thread.sleep(ANSWER_GAP_MS);
				}
			} catch (IOException | InterruptedException e) {
				close();
			}
		}
	}

	// ---- messages ----

	private void handle(Connection c, String msg) {
		int start = msg.indexOf("<APR_MSG");
		if (start < 0) return;
		int end = msg.indexOf('>', start);
		if (end < 0) return;
		String header = msg.substring(start, end);
		int type = intAttr(header, "TYPE", -1);
		int event = intAttr(header, "EVENT", -1);
		String reqId = attr(header, "REQID");
		if (reqId == null) reqId = "0";
		synchronized (receivedTypes) { receivedTypes.add(type); receivedEvents.add(event); }

		if (type >= 1 && type <= 4) {
			c.send(acked(reqId));
			return;
		}
		switch (event) {
			case 1:      // ping
			case 128:    // trip complete
				c.send(acked(reqId));
				break;
			case 64:     // payment cancel: a pending answer is dropped
				pendingPayment = 0;
				c.send(acked(reqId));
				break;
			case 8:
				c.send(answer(7, reqId, 8, "<MAC_INFO MacAddress=\"" + macAddress + "\"/>"));
				break;
			case 4096:
				c.send(answer(7, reqId, 4096, modemSignal()));
				break;
			case 2:
				startPayment(c, reqId, attr(msg, "PaymentAmount"));
				break;
			case 4:
				print(msg);
				c.send(answer(5, reqId, 16, "<PRINT_DONE FailReason=\"" + printFailReason + "\"/>"));
				break;
			case 512:     // a hub with no VPN address (null) gives no answer
				if (vpnAddress != null) {
					vpnUp = true;
					c.send(answer(5, reqId, 2048, "<HOST_VPNADDRESS Address=\"" + vpnAddress + "\"/>"));
				}
				break;
			case 1024:
				vpnUp = false;
				c.send(acked(reqId));
				break;
			default:     // unknown request: a NAK, which the app ignores
				c.send(answer(9, reqId, 0, "<NAK/>"));
		}
	}

	private static String answer(int type, String reqId, int event, String data) {
		return XML + "<APR_MSG VER=\"1\" TYPE=\"" + type + "\" TXID=\"13\" RXID=\"10\" REQID=\"" + reqId
				+ "\" EVENT=\"" + event + "\"><DATA>" + data + "</DATA></APR_MSG>";
	}

	private static String acked(String reqId) {
		return answer(8, reqId, 0, "<ACKED/>");
	}

	private String modemSignal() {
		int q = csq;
		String dbm;
		int rating;
		String text;
		if (q < 0 || q > 31) {
			dbm = "unknown";
			rating = -1;
			text = "Signal strength is not known (no network or modem error)";
		} else {
			int d = -113 + 2 * q;
			dbm = Integer.toString(d);
			if (d >= -73) { rating = 3; text = "Excellent signal"; }
			else if (d >= -83) { rating = 2; text = "Good signal"; }
			else if (d >= -93) { rating = 1; text = "Workable signal"; }
			else { rating = 0; text = "Marginal signal"; }
			text += " at " + d + " dBm";
		}
		return "<MODEM_SIGNAL_DATA RawCSQ=\"" + q + "\" Signal_dBm=\"" + dbm + "\" SignalRating=\"" + rating
				+ "\" SignalRatingDescription=\"" + text + "\"/>";
	}

	private void startPayment(Connection c, String reqId, String amountText) {
		long amount;
		try { amount = Long.parseLong(amountText.trim()); } catch (RuntimeException e) { amount = -1; }
		synchronized (paymentAmounts) { paymentAmounts.add(amount); }
		long id = paymentSeq.incrementAndGet();
		pendingPayment = id;
		// The card is swiped a moment later: the authorizing event, then the gateway's answer.
		final long amt = amount;
		timer.schedule(() -> {
			if (pendingPayment != id) return;     // cancelled or superseded before the swipe
			c.send(answer(5, reqId, 256, "<AUTHORIZING/>"));
			timer.schedule(() -> {
				if (pendingPayment != id) return;     // cancelled or superseded
				pendingPayment = 0;
				c.send(answer(5, reqId, 32, paymentComplete(id, amt)));
			}, AUTHORIZE_DELAY_MS, TimeUnit.MILLISECONDS);
		}, SWIPE_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	private String paymentComplete(long id, long amount) {
		int code;
		String authCode = "";
		String text;
		if (amount < 0) {
			code = CODE_ERROR;
			text = "Invalid amount";
		} else if (amount > cardLimitCents) {
			code = CODE_DECLINED;
			text = "Declined: over card limit";
		} else {
			code = CODE_APPROVED;
			authCode = String.format("%06d", random.nextInt(1000000));
			text = "Approved";
		}
		String txId = String.format("%d%04d", System.currentTimeMillis() / 1000, id % 10000);
		return "<PAYMENT_COMPLETE LastFive=\"" + CARD_LAST_FIVE + "\" CardType=\"" + CARD_TYPE + "\" AuthCode=\""
				+ authCode + "\" ResponseCode=\"" + code + "\" ResponseMessage=\"" + text + "\" TransactionId=\""
				+ txId + "\"/>";
	}

	private void print(String msg) {
		List<String> lines = new ArrayList<>();
		Matcher line = LINE.matcher(msg);
		while (line.find()) {
			StringBuilder sb = new StringBuilder();
			Matcher block = BLOCK.matcher(line.group(1));
			while (block.find()) sb.append(unescape(block.group(1)));
			lines.add(sb.toString());
		}
		synchronized (receipts) { receipts.add(lines); }
		synchronized (System.out) {
			for (String l : lines) System.out.println("HUB PRINT| " + l);
		}
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char ch = s.charAt(i);
			int semi = ch == '&' ? s.indexOf(';', i) : -1;
			if (semi > i) {
				String ent = s.substring(i + 1, semi);
				String rep = switch (ent) {
					case "amp" -> "&";
					case "lt" -> "<";
					case "gt" -> ">";
					case "quot" -> "\"";
					case "apos" -> "'";
					default -> numericEntity(ent);
				};
				if (rep != null) { sb.append(rep); i = semi + 1; continue; }
			}
			sb.append(ch);
			i++;
		}
		return sb.toString();
	}

	private static String numericEntity(String ent) {
		try {
			if (ent.startsWith("#x") || ent.startsWith("#X")) return new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
			if (ent.startsWith("#")) return new String(Character.toChars(Integer.parseInt(ent.substring(1))));
		} catch (RuntimeException ignore) { }
		return null;
	}

	private static String attr(String s, String name) {
		Matcher m = ATTR.matcher(s);
		while (m.find()) if (m.group(1).equals(name)) return m.group(2);
		return null;
	}

	private static int intAttr(String s, String name, int dflt) {
		try { return Integer.parseInt(attr(s, name)); } catch (RuntimeException e) { return dflt; }
	}
}
