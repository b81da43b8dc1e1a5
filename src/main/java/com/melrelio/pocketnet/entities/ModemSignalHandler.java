/*
 * Holds a modem signal reading: the raw CSQ text, a dBm value, a rating with its description, and
 * a timestamp, all set from code. getQuality turns the rating string into a SignalQuality through
 * a code lookup. Any rating that is missing, non-numeric or unmapped becomes UNKNOWN instead of
 * failing.
 */
package com.melrelio.pocketnet.entities;

import android.util.SparseArray;

import java.io.Serializable;

/*
 * Approximation of modem signal
 */
public class ModemSignalHandler implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stored as text; this class never parses it.
	 */
	private String rawCSQ;
	private String signal_dBm;
	private String signalRating;
	private String signalRatingDescription;
	private long timestamp;

	public String getRawCSQ() {
		return rawCSQ;
	}
	
	public void setRawCSQ(String rawCSQ) {
		this.rawCSQ = rawCSQ;
	}
	
	public String getSignal_dBm() {
		return signal_dBm;
	}
	
	public void setSignal_dBm(String signal_dBm) {
		this.signal_dBm = signal_dBm;
	}
	
	public String getSignalRating() {
		return signalRating;
	}
	
	public void setSignalRating(String signalRating) {
		this.signalRating = signalRating;
	}
	
	public String getSignalRatingDescription() {
		return signalRatingDescription;
	}
	
	public void setSignalRatingDescription(String signalRatingDescription) {
		this.signalRatingDescription = signalRatingDescription;
	}
	
	/**
	 * A null or non-numeric signalRating throws in Integer.valueOf, which is caught and leaves
	 * UNKNOWN. "2" gives GOOD, and "7" parses but is unmapped, so fromCode returns UNKNOWN.
	 */
	public SignalQuality getQuality() {
		SignalQuality q = SignalQuality.UNKNOWN;
		try {
			q = SignalQuality.fromCode(Integer.valueOf(this.signalRating));
		}
		catch (Exception e) {
			// do nothing
		}
		return q;
	}
	
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public static enum SignalQuality {
		MARGINAL(0),
		WORKABLE(1),
		GOOD(2),
		EXCELLENT(3),
		/**
		 * These two use negative codes to stay apart from the rating range 0 to 3.
		 */
		ERROR(-1), 
		UNKNOWN(-2);

		/**
		 * Filled once in the static block from every constant, keyed by code. Duplicate codes
		 * would let the later constant overwrite the earlier one.
		 */
		private static SparseArray<SignalQuality> map = new SparseArray<SignalQuality>();

		static {
			for (SignalQuality k : SignalQuality.values()) {
				map.put(k.getCode(), k);
			}
		}

		private final int code;

		SignalQuality(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Any code not in the map returns UNKNOWN rather than null.
		 */
		public static SignalQuality fromCode(int code) {
			return map.get(code, SignalQuality.UNKNOWN);
		}

	}

	
}
