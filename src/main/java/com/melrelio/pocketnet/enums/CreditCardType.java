/*
 * Card types keyed by two-letter codes, with OTHER as the catch-all. fromName resolves by constant
 * name and fromCode resolves by code through a map built from every constant. Both return OTHER
 * instead of failing on unknown or null input.
 */
package com.melrelio.pocketnet.enums;

import java.util.HashMap;
import java.util.Map;

public enum CreditCardType
{
	AMEX		("AX"),
	DINERS		("DC"),
	DISCOVER	("DS"),
	MASTERCARD	("MC"),
	VISA		("VI"),

	OTHER		("O")
	;
	
	private static Map<String, CreditCardType> map = new HashMap<String, CreditCardType>();
	static {
        for (CreditCardType cct : CreditCardType.values()) {
        	map.put(cct.getCode(), cct);
        }
    }

	private final String code;
	
	private CreditCardType(final String code)
	{
		this.code = code;
	}

	public String getCode() { return this.code; }	
	
	/**
	 * Matches the exact constant name, so the match is case-sensitive: "VISA" gives VISA but
	 * "visa" gives OTHER. valueOf throws NullPointerException for null and
	 * IllegalArgumentException for an unknown name, and both are caught and turned into OTHER.
	 */
	public static CreditCardType fromName(final String name)
	{
		CreditCardType ccType;

		try
		{
			ccType = CreditCardType.valueOf(name);
			if (ccType == null) ccType = CreditCardType.OTHER;
		}
		catch (final NullPointerException | IllegalArgumentException e)
		{
			ccType = CreditCardType.OTHER;
		}
		
		return ccType;
	}
	
	/**
	 * A HashMap lookup with a missing or null key returns null, which becomes OTHER. For example,
	 * "MC" gives MASTERCARD and "XX" gives OTHER.
	 */
	public static CreditCardType fromCode(final String code)
	{
		CreditCardType ccType;

		try
		{
			ccType = map.get(code);
			if (ccType == null) ccType = CreditCardType.OTHER;
		}
		catch (final NullPointerException e)
		{
			ccType = CreditCardType.OTHER;
		}

		return ccType;
	}
}
