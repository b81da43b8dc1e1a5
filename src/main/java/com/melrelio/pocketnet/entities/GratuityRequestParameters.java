/*
 * Request parameters for a gratuity, adding an additional gratuity and an invoice total, both as
 * strings, to the shared request fields.
 */
package com.melrelio.pocketnet.entities;

public class GratuityRequestParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 1L;
	/**
	 * Amounts are strings, so formatting and parsing are left to the callers.
	 */
	private String additionalGratuity;
	private String invoiceTotal;

	public String getAdditionalGratuity() {
		return additionalGratuity;
	}

	public void setAdditionalGratuity(String additionalGratuity) {
		this.additionalGratuity = additionalGratuity;
	}

	public String getInvoiceTotal() {
		return invoiceTotal;
	}

	public void setInvoiceTotal(String invoiceTotal) {
		this.invoiceTotal = invoiceTotal;
	}

}
