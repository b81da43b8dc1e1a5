/*
 * Holds three names that are fixed at construction, plus one flag that can change afterwards. The
 * constructor does not check the names, so any of them may be null.
 */
package com.melrelio.pocketnet.entities;

import java.io.Serializable;

/**
 * What the Marquee screen shows: the passenger's name, or the account name when useAccountName
 * is set.
 */
public class MarqueeData implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String firstName;
	private final String lastName;
	private final String accountName;
	/**
	 * The only field that can change after construction. It is false, so the passenger's name is
	 * shown, until setUseAccountName(true) is called.
	 */
	private boolean useAccountName;

	public MarqueeData(String firstName, String lastName, String accountName) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.accountName = accountName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAccountName() {
		return accountName;
	}

	public boolean isUseAccountName() {
		return useAccountName;
	}

	public void setUseAccountName(boolean useAccountName) {
		this.useAccountName = useAccountName;
	}

}
