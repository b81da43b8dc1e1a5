package com.melrelio.pocketnet.rest;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-legged OAuth 1.0 (RFC 5849) with HMAC-SHA1 and no token. The signature base string is
 * METHOD&enc(url)&enc(params), where params are the five oauth_* values other than the signature,
 * sorted by name and joined as name=value with "&". The signing key is enc(secret) + "&". The url
 * is signed as given; RestClient passes it without its query string, and no request parameters
 * are signed.
 */
public class OAuthUtility
{
	private static final String SIGNATURE_METHOD = "HMAC-SHA1";
	private static final String OAUTH_VERSION = "1.0";
	private static final SecureRandom random = new SecureRandom();

	private final String url;
	private final String consumerKey;
	private final String secretKey;
	private final String httpMethod;

	public OAuthUtility(String url, String consumerKey, String secretKey, String httpMethod)
	{
		this.url = url;
		this.consumerKey = consumerKey;
		this.secretKey = secretKey;
		this.httpMethod = httpMethod;
	}

	/**
	 * One header, "Authorization", with a fresh timestamp (seconds) and nonce on every call.
	 */
	public List<OAuthNameValue> getOAuthHeaders() throws Exception
	{
		// Sorted by name, which is the order both the base string and the header use.
		Map<String, String> oauthParams = new TreeMap<String, String>();
		oauthParams.put("oauth_consumer_key", consumerKey);
		oauthParams.put("oauth_nonce", newNonce());
		oauthParams.put("oauth_signature_method", SIGNATURE_METHOD);
		oauthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauthParams.put("oauth_version", OAUTH_VERSION);

		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> p : oauthParams.entrySet())
		{
			if (normalized.length() > 0)
			{
				normalized.append('&');
			}
			normalized.append(percentEncode(p.getKey())).append('=').append(percentEncode(p.getValue()));
		}

		String baseString = httpMethod.toUpperCase() + "&" + percentEncode(url) + "&"
				+ percentEncode(normalized.toString());

		oauthParams.put("oauth_signature", sign(baseString));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> p : oauthParams.entrySet())
		{
			if (header.length() > "OAuth ".length())
			{
				header.append(", ");
			}
			header.append(percentEncode(p.getKey())).append("=\"").append(percentEncode(p.getValue())).append('"');
		}

		List<OAuthNameValue> headers = new ArrayList<OAuthNameValue>();
		headers.add(new OAuthNameValue("Authorization", header.toString()));
		return headers;
	}

	private String sign(String baseString) throws Exception
	{
		String signingKey = percentEncode(secretKey) + "&";
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private static String newNonce()
	{
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * RFC 5849 3.6: the UTF-8 bytes, keeping A-Z a-z 0-9 - . _ ~ and writing every other byte as
	 * %XX with upper-case hex digits.
	 */
	private static String percentEncode(String s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes("UTF-8"))
		{
			char c = (char) (b & 0xff);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~')
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	public static class OAuthNameValue
	{
		private final String name;
		private final String value;

		public OAuthNameValue(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}
	}
}
