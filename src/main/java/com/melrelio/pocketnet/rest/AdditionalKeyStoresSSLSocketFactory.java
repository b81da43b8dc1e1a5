package com.melrelio.pocketnet.rest;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An https socket factory that trusts the platform's default certificates plus those in the key
 * store it is given. A server chain is accepted when either set accepts it. Host names are still
 * checked by the base class's verifier.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory
{
	private final SSLContext sslContext;

	public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws Exception
	{
		// The base class builds its own context from keyStore alone; the socket methods below
		// use sslContext instead.
		super(keyStore);

		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] {
				new EitherTrustManager(trustManagerFor(null), trustManagerFor(keyStore)) }, null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/**
	 * A null key store gives the platform's default trust manager.
	 */
	private static X509TrustManager trustManagerFor(KeyStore keyStore) throws Exception
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager tm : factory.getTrustManagers())
		{
			if (tm instanceof X509TrustManager)
			{
				return (X509TrustManager) tm;
			}
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	/**
	 * Trusts a chain when the default trust manager or the additional one does.
	 */
	private static class EitherTrustManager implements X509TrustManager
	{
		private final X509TrustManager defaultTrustManager;
		private final X509TrustManager additionalTrustManager;

		EitherTrustManager(X509TrustManager defaultTrustManager, X509TrustManager additionalTrustManager)
		{
			this.defaultTrustManager = defaultTrustManager;
			this.additionalTrustManager = additionalTrustManager;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			try
			{
				defaultTrustManager.checkClientTrusted(chain, authType);
			}
			catch (CertificateException e)
			{
				additionalTrustManager.checkClientTrusted(chain, authType);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			try
			{
				defaultTrustManager.checkServerTrusted(chain, authType);
			}
			catch (CertificateException e)
			{
				additionalTrustManager.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			List<X509Certificate> issuers = new ArrayList<X509Certificate>();
			issuers.addAll(Arrays.asList(defaultTrustManager.getAcceptedIssuers()));
			issuers.addAll(Arrays.asList(additionalTrustManager.getAcceptedIssuers()));
			return issuers.toArray(new X509Certificate[issuers.size()]);
		}
	}
}
