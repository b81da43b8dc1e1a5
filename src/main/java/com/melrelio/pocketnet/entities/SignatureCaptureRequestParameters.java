/*
 * Request parameters that carry a captured signature in two forms, raw bytes and a Base64 String.
 * Each setter stores only its own field, the array by reference, and neither setter derives or
 * clears the other form.
 */
package com.melrelio.pocketnet.entities;

public class SignatureCaptureRequestParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 2L;

	private byte[] signatureBytes;
	private String signatureBase64;

	public byte[] getSignatureBytes() {
		return signatureBytes;
	}

	public void setSignatureBytes(byte[] signature) {
		this.signatureBytes = signature;
	}

	public String getSignatureBase64() {
		return signatureBase64;
	}

	public void setSignatureBase64(String signatureBase64) {
		this.signatureBase64 = signatureBase64;
	}
}
