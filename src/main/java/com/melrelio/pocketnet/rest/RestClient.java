/*
 * Sends one HTTP request per Execute call and keeps its status code, reason phrase and body text
 * for the caller to read afterwards. A caller builds an instance with a base URL, adds parameters,
 * headers, a body or Basic credentials, then calls Execute with a RequestMethod. Execute
 * dispatches to one do* method, which builds the request and hands it to executeRequest. All
 * instances share one static scheme registry, one set of timeout settings and one thread-safe
 * connection manager, set up when the class loads, with https backed by an extra BKS keystore.
 * Each request carries either OAuth headers or a Basic Authorization header, depending on the
 * method chosen.
 */
package com.melrelio.pocketnet.rest;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RestClient
{

	/**
	 * The kinds of request the Execute method can send.
	 */
	public enum RequestMethod
	{
		/**
		 * GET, PUT and DELETE carry params in the URL query string. POST and POST_W_BASIC carry
		 * them as a form body. POST_JSON_W_BASIC and POST_BYTES ignore them and send postBody or
		 * bytesToSend instead.
		 */
		GET, 
		GET_W_BASIC, 
		POST,
		POST_JSON_W_BASIC,
		POST_W_BASIC, 
		POST_BYTES,
		PUT,
		DELETE
	};

	private static final String TAG = RestClient.class.getCanonicalName();

	// Constants
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

	// Variables
	private ArrayList<NameValuePair> params;
	/**
	 * Both lists only grow, since nothing here clears them, so executing the same instance twice
	 * resends every entry added before.
	 */
	private ArrayList<NameValuePair> headers;
	private String url;
	/**
	 * Body text read only by POST_JSON_W_BASIC.
	 */
	private String postBody;

	/**
	 * These hold the results of the last executeRequest. They keep their earlier values when a
	 * request throws before they are set.
	 */
	private int responseCode;
	private String message;
	/**
	 * Kept unchanged when a reply has no entity, so it may still hold an earlier body.
	 */
	private String response;
	/**
	 * Raw body read only by POST_BYTES; a null array sends the POST with no body.
	 */
	private byte[] bytesToSend;
	/**
	 * Username and password for the Basic Authorization header of the *_W_BASIC methods; the OAuth
	 * methods never read them.
	 */
	private String basicAuthKey;
	private String basicAuthValue;

	// Common client operations
	private static ClientConnectionManager cm = null;
	
	// Common operation values
	private final static SchemeRegistry schemeRegistry = new SchemeRegistry();
	/**
	 * Shared by the connection manager and by every DefaultHttpClient built in executeRequest, so
	 * the timeouts set below apply to all requests.
	 */
	private final static HttpParams httpParams = new BasicHttpParams();

	/**
	 * Runs once, on first use of the class, and needs ApplicationController's resources to be
	 * reachable at that point. Any failure is only logged, so the class still loads but cm stays
	 * null.
	 */
	static
	{
            try
            {
                // Register http, and https backed by the additional certificate keystore
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                            80));
                schemeRegistry.register(new Scheme("https", getAdditionalCertsSSLSocketFactory(), 443));

                // Set timeout variables
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                // Both values are in milliseconds: 10 seconds to connect and 10 seconds of silence
                // while reading.
                HttpConnectionParams.setSoTimeout(httpParams, 10000);

                // Create ThreadSafeClientConnManager
                cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            }
            catch(Exception e)
            {
                AppLog.e(TAG, "Caught setting static RestClient values - " + e);
            }
	}

	public String getResponse()
	{
            return response;
	}

	public String getErrorMessage()
	{
            return message;
	}

	public int getResponseCode()
	{
            return responseCode;
	}

	/**
	 * The URL is stored as given and gets any query string appended per request; the bare URL is
	 * also what OAuthUtility receives.
	 */
	public RestClient(String url)
	{
            this.url = url;

            params = new ArrayList<NameValuePair>();
            headers = new ArrayList<NameValuePair>();
	}

	/**
	 * On the query-string path the value is URL-encoded but the name is used as given.
	 */
	public void AddParam(String name, String value)
	{
            params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The request's addHeader adds rather than replaces, so adding the same name twice sends two
	 * headers.
	 */
	public void AddHeader(String name, String value)
	{
            headers.add(new BasicNameValuePair(name, value));
	}

	public byte[] getBytesToSend()
	{
            return bytesToSend;
	}

	public void setBytesToSend(byte[] bytesToSend)
	{
            this.bytesToSend = bytesToSend;
	}

	public String getBasicAuthKey()
	{
            return basicAuthKey;
	}

	public void setBasicAuthKey(String basicAuthKey)
	{
            this.basicAuthKey = basicAuthKey;
	}

	public String getBasicAuthValue()
	{
            return basicAuthValue;
	}

	public void setBasicAuthValue(String basicAuthValue)
	{
            this.basicAuthValue = basicAuthValue;
	}

	/**
	 * Dispatches to one builder per RequestMethod. A null method makes the switch throw
	 * NullPointerException, and any exception from building or sending the request reaches the
	 * caller.
	 */
	public void Execute(RequestMethod method) throws Exception
	{
            switch (method)
            {
            case GET:
            {
                    doGet();
                    break;
            }
            case GET_W_BASIC:
            {
                    doGetBasic();
                    break;
            }
            case POST:
            {
                    doPost();
                    break;
            }
            case POST_JSON_W_BASIC:
            {
                    doPostJsonBasic();
                    break;
            }
            case POST_W_BASIC: 
            {
                    doPostBasic();
                    break;
            }
            case POST_BYTES:
            {
                    doPostBytes();
                    break;
            }
            case PUT:
            {
                    doPut();
                    break;
            }
            case DELETE:
            {
                doDelete();
	    	break;
            }
            }
	}

	/**
	 * Appends the encoded query string to the URL, copies the caller headers, then adds OAuth
	 * headers before sending.
	 */
	private void doGet() throws Exception
	{
            String combinedParams = combineParameters();

            HttpGet request = new HttpGet(url + combinedParams);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }

            // OAuth headers come after the caller headers, so a caller header with the same name
            // is sent alongside them, not replaced.
            addOAuthHeadersToRequest("GET", request);

            executeRequest(request);
	}
	
	private void doGetBasic() throws Exception
	{
            String combinedParams = combineParameters();

            HttpGet request = new HttpGet(url + combinedParams);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }
            
            // Builds the Authorization header from basicAuthKey and basicAuthValue encoded as
            // UTF-8; the false argument makes it a server header rather than a proxy one.
            request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(this.basicAuthKey, this.basicAuthValue), "UTF-8", false));

            executeRequest(request);
	}
	
	/**
	 * Sends params as a UTF-8 form-encoded body rather than in the URL, with OAuth headers for the
	 * POST verb.
	 */
	private void doPost() throws Exception
	{
            HttpPost request = new HttpPost(url);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }

            // With no params the POST goes out with no entity at all.
            if (!params.isEmpty())
            {
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }

            addOAuthHeadersToRequest("POST", request);

            executeRequest(request);
	}
	
	private void doPostJsonBasic() throws Exception
	{
            HttpPost request = new HttpPost(url);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }
            
            // Added after the caller headers and sent even when no body follows.
            request.addHeader("Content-type", "application/json; charset=UTF-8");

            // A null or empty body sends the request with no entity.
            if (postBody != null && !postBody.isEmpty())
            {
                StringEntity entity = new StringEntity(postBody, "UTF-8");
                request.setEntity(entity);
            }

            request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(this.basicAuthKey, this.basicAuthValue), "UTF-8", false));
            
            executeRequest(request);
	}
        
	/**
	 * Same form-encoded body as doPost, but authorized with Basic credentials instead of OAuth.
	 */
	private void doPostBasic() throws Exception
	{
            HttpPost request = new HttpPost(url);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }

            if (!params.isEmpty())
            {
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }

            request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(this.basicAuthKey, this.basicAuthValue), "UTF-8", false));
    
            executeRequest(request);
	}

	/**
	 * Sends bytesToSend as the whole body. Params are ignored, and the OAuth headers are built for
	 * the POST verb.
	 */
	private void doPostBytes() throws Exception
	{
            HttpPost request = new HttpPost(url);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }
            
            byte[] bytesToSend = getBytesToSend();
            
            if (bytesToSend != null)
            {
                // Send the raw bytes as an octet-stream body
                ByteArrayEntity entity = new ByteArrayEntity(bytesToSend);
                entity.setContentType("application/octet-stream");
                
                request.setEntity(entity);
            }

            addOAuthHeadersToRequest("POST", request);
            
            executeRequest(request);
	}
	
	/**
	 * PUT sends no entity: every param travels in the query string, so large values lengthen the
	 * URL.
	 */
	private void doPut() throws Exception
	{
            String combinedParams = combineParameters();

            HttpPut request = new HttpPut(url + combinedParams);

            // add headers
            for (NameValuePair h : headers)
            {
                    request.addHeader(h.getName(), h.getValue());
            }

            addOAuthHeadersToRequest("PUT", request);

            executeRequest(request);
	}
	
	/**
	 * Mirrors doPut with the DELETE verb for both the request and the OAuth headers.
	 */
	private void doDelete() throws Exception{
		
		String combinedParams = combineParameters();
		
		HttpDelete request = new HttpDelete(url + combinedParams);
		
		// add headers
		for (NameValuePair h : headers)
		{
		    request.addHeader(h.getName(), h.getValue());
		}
		
		addOAuthHeadersToRequest("DELETE", request);
		
		executeRequest(request);
		
	}
	
	/**
	 * Builds "?name=value&name=value" from params, or an empty string when there are none. Values
	 * are URL-encoded as UTF-8 and names are not. For params (a, "1") and (b, "x y") the result is
	 * "?a=1&b=x+y".
	 */
	private String combineParameters() throws Exception
	{
            String combinedParams = "";

            if (!params.isEmpty())
            {
                combinedParams += "?";

                for (NameValuePair p : params)
                {
                    String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");

                    // A length of 1 means only the "?" is present, so the first pair gets no
                    // leading "&".
                    if (combinedParams.length() > 1)
                    {
                            combinedParams +=  "&" + paramString;
                    }
                    else
                    {
                            combinedParams += paramString;
                    }
                }
            }
            
            return combinedParams;
	}
	
	/**
	 * Adds the headers that OAuthUtility produces from this.url, the consumer key, the fleet key
	 * from the tablet configuration and the given verb. The URL passed is the bare one, without
	 * the query string the caller appends.
	 */
	private void addOAuthHeadersToRequest(String methodName, HttpUriRequest request)
	{
            // Read outside the try, so a failure getting the configuration propagates up to
            // Execute.
            String secretKey = ApplicationController.getInstance().getTabletConfiguration()
                            .getFleetKey();
            
            OAuthUtility oAuthUtility = new OAuthUtility(this.url, CONSUMER_KEY, secretKey, methodName);
            
            try
            {
                // add oauth headers
                List<OAuthUtility.OAuthNameValue> listVals = oAuthUtility.getOAuthHeaders();

                for (OAuthUtility.OAuthNameValue nv : listVals)
                {
                        request.addHeader(nv.getName(), nv.getValue());
                }
            }
            catch(Exception e)
            {
                // A failure while building or adding the headers is only logged. The request is
                // still sent, carrying whichever OAuth headers were added before the failure.
                AppLog.e(TAG, "Could not add oAuth headers to request - " + e);
            }
	}
	
	/**
	 * Sends the request through a new DefaultHttpClient over the shared connection manager. It
	 * stores the status code and reason phrase and, when the reply has an entity, its body text.
	 */
	private void executeRequest(HttpUriRequest request) throws Exception
	{
            AppLog.d(TAG, "URI: " + request.getURI());

            // Create the client
            HttpClient client = new DefaultHttpClient(cm, httpParams);

            // Run the command
            HttpResponse httpResponse = client.execute(request);

            // Grab the various values
            responseCode = httpResponse.getStatusLine().getStatusCode();
            message = httpResponse.getStatusLine().getReasonPhrase();

            HttpEntity entity = httpResponse.getEntity();

            // Without an entity, response is left as it was, which may be the body of an earlier
            // request on this instance.
            if (entity != null)
            {
                InputStream instream = entity.getContent();
                response = convertStreamToString(instream);

                // Closing the input stream will release the connection
                instream.close();
            }
	}

	/**
	 * Loads a BKS keystore from the additionalcerts raw resource, using the password held in a
	 * string resource, and wraps it in AdditionalKeyStoresSSLSocketFactory for the https scheme.
	 */
	private static AdditionalKeyStoresSSLSocketFactory getAdditionalCertsSSLSocketFactory() throws Exception
	{	
            // load the keystore containing the additional certs
            KeyStore ks = KeyStore.getInstance("BKS");
            InputStream in = ApplicationController.getInstance().getResources()
                            .openRawResource(R.raw.additionalcerts);
            try
            {
                ks.load(in, ApplicationController.getInstance().getResources()
                                .getString(R.string.deemgrounddriver_cert_pwd).toCharArray());
            }
            finally
            {
                // Closed in finally so the resource stream is released even when load throws.
                in.close();
            }
            
            AdditionalKeyStoresSSLSocketFactory factory = new AdditionalKeyStoresSSLSocketFactory(ks);
            return factory;
	}
	
	private static String convertStreamToString(InputStream is)
	{
            /*
             * Read the stream line by line, appending a newline after each
             * line, and close the stream when done.
             */

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // The reader decodes with the platform default charset, not any charset the response
            // declares.
            StringBuilder sb = new StringBuilder();

            String line = null;
            try
            {
                while ((line = reader.readLine()) != null)
                {
                    // readLine drops the line terminator, so "\r\n" and "\n" both come back as
                    // "\n". A non-empty body therefore always ends with a newline.
                    sb.append(line + "\n");
                }
            }
            catch (IOException e)
            {
                // A read error is only printed; the text read up to that point is still returned.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return sb.toString();
	}

	public String getPostBody()
	{
            return postBody;
	}

	/**
	 * Read only by POST_JSON_W_BASIC; null or empty means no body is sent.
	 */
	public void setPostBody(String postBody)
	{
            this.postBody = postBody;
	}
}
