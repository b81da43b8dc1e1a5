/*
 * Holds a driver sign-in reply: a result enum set through its setter, and a nested record read
 * from the "DriverSignIn" key. That record holds a token and first and last names. It can combine
 * the names into a display name, falling back to a default when both are missing.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.DriverSignInResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverSignIn extends PocketNetResponse {

	private static final long serialVersionUID = 1L;
	private DriverSignInResult driverSignInResult;

	@SerializedName("DriverSignIn")
	private DriverSignInData driverSignInData;

	public DriverSignInData getDriverSignInData() {
		return driverSignInData;
	}

	public void setDriverSignIn(DriverSignInData driverSignInData) {
		this.driverSignInData = driverSignInData;
	}

	public DriverSignInResult getDriverSignInResult() {
		return driverSignInResult;
	}

	public void setDriverSignInResult(DriverSignInResult driverSignInResult) {
		this.driverSignInResult = driverSignInResult;
	}

	public static class DriverSignInData implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("DriverToken")
		private String driverToken;

		@SerializedName("FirstName")
		private String firstName;

		@SerializedName("LastName")
		private String lastName;

		public String getDriverToken() {
			return driverToken;
		}

		public void setDriverToken(String driverToken) {
			this.driverToken = driverToken;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		/**
		 * Uses "Not logged in" as the fallback when both names are null.
		 */
		public String getLoginName() {
			return getLoginName("Not logged in");
		}

		/**
		 * A name counts as present when it is non-null, even if it is empty. With first "A" and
		 * last "B" the result is "A B". With only first "A" it is "A". With only last "B" it is
		 * "B". With both null it is nameDefault. An empty first name with last "B" gives " B".
		 */
		public String getLoginName(String nameDefault) {
			String displayName = nameDefault;
			if ((firstName != null) && (lastName != null)) {
				displayName = firstName + " " + lastName;
			}
			else if (firstName != null) {
				displayName = firstName;
			}
			else if (lastName != null) {
				displayName = lastName;
			}
			return displayName;
		}
	}
}
