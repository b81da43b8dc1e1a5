/*
 * Base for reply objects, giving each a success flag that starts false until a setter marks the
 * reply successful.
 */
package com.melrelio.pocketnet.entities;

import java.io.Serializable;

public abstract class PocketNetResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean responseSuccessful = false;

	public boolean isResponseSuccessful() {
		return responseSuccessful;
	}

	public void setResponseSuccessful(boolean responseSuccessful) {
		this.responseSuccessful = responseSuccessful;
	}

}
