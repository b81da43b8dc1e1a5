/*
 * Builds XML message strings with an APR_MSG root that carries a version, a type code, sender and
 * receiver module codes, a request id and an event value, with an optional DATA block inside. Each
 * public factory method picks a type, a receiver module and an event value, then delegates to
 * buildMsg. The one piece of shared state is the static request counter, which every built message
 * advances. Payment and print requests add DATA content, and the class holds no instance state.
 */
package com.melrelio.pocketnet.sockets;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TaxiLinqMsg {

	public static final int			STX				= 2;
	public static final int			ETX				= 3;

	public static final String		XML_DECLARATION	= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	public static final int			MSG_VERSION		= 1;
	/**
	 * Shared by all threads. Because incrementAndGet is atomic, concurrent builds get distinct
	 * REQIDs, and the first message built gets 1.
	 */
	private static AtomicLong		reqId			= new AtomicLong(0);

	private enum TypeEnum {
		/**
		 * The explicit code, not the ordinal, is written into the TYPE attribute.
		 */
		APR_MSG_NOT_SET(0), APR_MSG_TYPE_REGISTER(1), APR_MSG_TYPE_UNREGISTER(2), APR_MSG_TYPE_ADD_EVENTS(3), APR_MSG_TYPE_REMOVE_EVENTS(4), APR_MSG_TYPE_SEND_EVENT(
				5), APR_MSG_TYPE_SEND_REQUEST(6), APR_MSG_TYPE_SEND_RESPONSE(7), APR_MSG_TYPE_ACK(8), APR_MSG_TYPE_NAK(9);

		private final int code;

		private TypeEnum(final int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	private enum ModuleEnum {
		/**
		 * The codes are not contiguous (MODULE_TESTER is 19), so getCode must be used rather than
		 * ordinal().
		 */
		MODULE_TAXILINQ(0), MODULE_DRIVELINQ(1), MODULE_GPS(2), MODULE_CMI(3), MODULE_PIO(4), MODULE_POS(5), MODULE_PASSENGER(
				6), MODULE_WNI(7), MODULE_CMT_GPS(8), MODULE_CMT_PAYMENT(9), MODULE_CMT_REARSEAT(10), MODULE_CMT_HOST(
						11), MODULE_CMT_TESTING(12), MODULE_BROKER(13), MODULE_TESTER(19);

		private final int code;

		private ModuleEnum(final int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	/**
	 * Each flag is a distinct single bit, so a sum of different flags equals their bitwise OR.
	 */
	public enum BrokerEvents {
		CMT_BROKER_QUERY(0x0001),	// 1
		CMT_BROKER_STARTPAYMENT(0x0002),	// 2
		CMT_BROKER_PRINTRECEIPT(0x0004),	// 4
		CMT_BROKER_MAC(0x0008),				// 8
		CMT_BROKER_PRINTDONE(0x0010),		// 16
		CMT_BROKER_PAYMENTCOMPLETE(0x0020),	// 32
		CMT_BROKER_CANCELPAYMENT(0x0040),	// 64
		CMT_BROKER_TRIPCOMPLETE(0x0080),	// 128
		CMT_BROKER_AUTHORIZING(0x0100),		// 256
		CMT_BROKER_STARTVPN(0x0200),		// 512
		CMT_BROKER_STOPVPN(0x0400),			// 1024
		CMT_BROKER_VPNADDRESS(0x0800),		// 2048
		CMT_BROKER_MODEMSIGNAL(0x1000);		// 4096

		private final int	flag;

		private BrokerEvents(final int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return this.flag;
		}

		/**
		 * The flags are added rather than ORed. Distinct flags give a clean bitmask, but a
		 * repeated flag is counted twice; for example, QUERY passed twice gives 2, the
		 * STARTPAYMENT value. No arguments gives 0.
		 */
		public static int combineFlags(final BrokerEvents ... flags) {
			int flagVal = 0;
			for (final BrokerEvents f : flags) {
				flagVal += f.getFlag();
			}
			return flagVal;
		}
	}

	/* broker events this module subscribes to */
	private final static int	EVENTS	= BrokerEvents.combineFlags(
			BrokerEvents.CMT_BROKER_PAYMENTCOMPLETE,		// 32
			BrokerEvents.CMT_BROKER_AUTHORIZING,			// 256
			BrokerEvents.CMT_BROKER_VPNADDRESS);			// 2048

	private TaxiLinqMsg() {

	}

	/**
	 * Prints one register message, which uses up one request id.
	 */
	public static void main(final String[] args) {
		System.out.println(register());
	}

	/**
	 * On first use this yields <APR_MSG VER="1" TYPE="1" TXID="10" RXID="0" REQID="1"
	 * EVENT="0"></APR_MSG> after the XML declaration.
	 */
	public static String register() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_REGISTER, ModuleEnum.MODULE_TAXILINQ, 0);
	}

	public static String unregister() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_UNREGISTER, ModuleEnum.MODULE_TAXILINQ, 0);
	}

	/**
	 * The event value is the EVENTS mask, 32 + 256 + 2048 = 2336.
	 */
	public static String subcribe() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_ADD_EVENTS, ModuleEnum.MODULE_BROKER, EVENTS);
	}

	public static String unsubcribe() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_REMOVE_EVENTS, ModuleEnum.MODULE_BROKER, EVENTS);
	}

	/**
	 * Sends a request whose event value is the single QUERY flag, 1.
	 */
	public static String ping() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_QUERY.getFlag()));
	}

	public static String getHubMacAddr() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_MAC.getFlag()));
	}

	public static String getModemSignal() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_MODEMSIGNAL.getFlag()));
	}

	public static String beginPmt(final double pmtAmount) {
		// The amount is sent in hundredths: 12.34 * 100 is about 1233.9999999999998, which rounds
		// to 1234. The cast takes the low 32 bits of the long, so amounts above about
		// 21,474,836.47 wrap around.
		final int amt = (int) Math.round(pmtAmount * 100);
		final String dataBlock = "<DATA><PAYMENT_START PaymentAmount=\"" + amt + "\" /></DATA>";

		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_STARTPAYMENT.getFlag()), dataBlock);
	}

	public static String cancelPmt() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_CANCELPAYMENT.getFlag()));
	}

	public static String tripComplete() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_TRIPCOMPLETE.getFlag()));
	}

	public static String print(final List<String> lines, final boolean showLogo) {
		String msg = null;
		// A null or empty list gives a null data block. In that case no message is built, no
		// request id is used, and null is returned.
		final String dataBlock = buildPrintDataBlock(lines, showLogo);
		if (dataBlock != null) {
			msg = buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
					toDecimal(BrokerEvents.CMT_BROKER_PRINTRECEIPT.getFlag()), dataBlock);
		}
		return msg;
	}

	public static String startVpn() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_STARTVPN.getFlag()));
	}

	public static String stopVpn() {
		return buildMsg(TypeEnum.APR_MSG_TYPE_SEND_REQUEST, ModuleEnum.MODULE_BROKER,
				toDecimal(BrokerEvents.CMT_BROKER_STOPVPN.getFlag()));
	}

	private static String buildMsg(final TypeEnum type, final ModuleEnum rxModule, final int event) {
		return buildMsg(type, rxModule, event, null);
	}

	/**
	 * The attributes are concatenated without escaping. Only the print data block is escaped, by
	 * its builder.
	 */
	private static String buildMsg(final TypeEnum type, final ModuleEnum rxModule, final int event, final String dataBlock) {
		final StringBuilder sb = new StringBuilder();
		sb.append(XML_DECLARATION);
		sb.append("<APR_MSG ");
		sb.append("VER=\"" + Integer.toString(MSG_VERSION) + "\" ");
		sb.append("TYPE=\"" + Integer.toString(type.getCode()) + "\" ");
		// The sender id is always the CMT_REARSEAT code, 10, whatever the receiver is.
		sb.append("TXID=\"" + Integer.toString(ModuleEnum.MODULE_CMT_REARSEAT.getCode()) + "\" ");
		sb.append("RXID=\"" + Integer.toString(rxModule.getCode()) + "\" ");
		// The counter advances on every build, even if the message is never sent.
		sb.append("REQID=\"" + Long.toString(reqId.incrementAndGet()) + "\" ");
		sb.append("EVENT=\"" + Integer.toString(event) + "\"");
		sb.append(">");

		if (dataBlock != null) {
			sb.append(dataBlock);
		}

		sb.append("</APR_MSG>");

		return sb.toString();
	}

	private static String buildPrintDataBlock(final List<String> lines, final boolean showLogo) {
		String dataBlock = null;
		// Null entries are skipped, so a list holding only nulls still yields a RECEIPT with no
		// LINE elements.
		if (lines != null && lines.size() > 0) {
			String useLogo;
			if (showLogo) {
				useLogo = "1";
			} else {
				useLogo = "0";
			}

			final StringBuilder sb = new StringBuilder();

			sb.append("<DATA>");

			// The receipt id is always "1".
			sb.append("<RECEIPT Receiptid=\"1\" PrintLogo=\"" + useLogo + "\">");

			for (final String line : lines) {
				if (line != null) {
					// Line text goes inside a double-quoted attribute, so quotes, angle brackets
					// and ampersands must be escaped.
					sb.append("<LINE><BLOCK TEXT=\"" + escapeXmlAttr(line) + "\" /></LINE>");
				}
			}

			sb.append("</RECEIPT>");

			sb.append("</DATA>");
			dataBlock = sb.toString();
		}

		return dataBlock;
	}

	/* escapes text for use inside a double-quoted XML attribute */
	private static String escapeXmlAttr(final String text) {
		// The ampersand must be replaced first; otherwise the "&" inside "&lt;" and the other new
		// entities would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * @param hex
	 * 		an integer value
	 * @return the value parsed back from its decimal string form
	 */
	private static int toDecimal(final int hex) {
		// For every int this returns the input unchanged, since the decimal string parses back to
		// the same value; for example, 4096 becomes "4096" and then 4096.
		return Integer.parseInt(String.valueOf(hex), 10);
	}
}
