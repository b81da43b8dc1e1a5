/*
 * Collects text lines to print, plus a flag for whether to print a logo. Lines stay in the order
 * they were added.
 */
package com.melrelio.pocketnet.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> lines = new ArrayList<String> ();
	private boolean printLogo;

	/**
	 * Null messages are dropped silently, so the list never holds null.
	 */
	public void add(String msg) {
		if (msg != null) {
			lines.add(msg);
		}
	}

	public List<String> getLines() {
		return lines;
	}
	
	public void addBlankLine() {
		this.addBlankLine(1);
	}
	
	/**
	 * n is capped at 10, so 15 adds 10 lines. Zero or a negative value adds none because the loop
	 * does not run.
	 */
	public void addBlankLine(int n) {
		// Limit excessive linefeeds
		if (n > 10) {
			n = 10;
		}
		for (int i=1; i<=n; i++) {
			lines.add("");
		}
	}

	public boolean isPrintLogo() {
		return printLogo;
	}

	public void setPrintLogo(boolean printLogo) {
		this.printLogo = printLogo;
	}

}
