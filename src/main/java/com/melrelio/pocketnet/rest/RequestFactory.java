/*
 * getRequest returns null for any parameters it is given.
 */
package com.melrelio.pocketnet.rest;

import com.melrelio.pocketnet.entities.PocketNetRequestParameters;

public class RequestFactory {
	public static PocketNetRequest getRequest(PocketNetRequestParameters pocketNetRequestParameters) {
		return null;
	}
}
