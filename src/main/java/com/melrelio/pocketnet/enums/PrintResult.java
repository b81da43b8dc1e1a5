/*
 * Maps printer result codes 0 to 5 onto constants with descriptive text. UNKNOWN, at -1, is the
 * fallback for anything else.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum PrintResult  implements Serializable{
	SUCCESS(0, "Print Succeeded"),
	FAIL_ALREADY_PRINTING(1, "Printer Busy"),
	FAIL_INVALID_RECEIPT(2, "Invalid Format"),
	FAIL_NO_PRINTER(3, "Printer not attached"),
	FAIL_DISCONNECTED(4, "Printer disconnected"),
	FAIL_NO_PAPER(5, "Printer is out of paper"),
	UNKNOWN(-1, "Printer failed unknown"); // this is not part of the server enumerator

	private static SparseArray<PrintResult> map = new SparseArray<PrintResult>();
	static {
		for (PrintResult p : PrintResult.values()) {
			// Reads the private field directly, because no getter for the code is declared.
			map.put(p.resultCode, p);
		}
	}

	private final int resultCode;
	private final String desc;
	
	PrintResult(int resultCode, String desc) {
		this.resultCode = resultCode;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * Starts from UNKNOWN and resets to it when the map misses. So 5 gives FAIL_NO_PAPER, while 6
	 * or -3 gives UNKNOWN, never null.
	 */
	public static PrintResult fromCode(int code) {
		
		PrintResult p = UNKNOWN;
		
		try {
			p = map.get(code);
			if (p == null) {
				p = UNKNOWN;
			}
		} catch (Exception e) {
			;
		}
		return p;
	}

}
