/*
 * Talks to the remote server over HTTPS POST with a client certificate, in five numbered exchanges
 * used by the PIN change flow. loadConfigs builds the HTTP client and the single reusable HttpPost
 * that every later call retargets, so it must run first. connect, requestPinAPDU, postPINResponse,
 * resetCounter and resetCounterResponse then use listPosts and listMessages entries 0 to 4 in that
 * order, and disconnect shuts the connection manager. Each exchange sets the URI to server plus a
 * post name, wraps a JSON message as the body and sends it through sendPOST. Replies are checked
 * by exact match against an empty-value JSON object, or sliced at fixed offsets.
 */
package com.elreno.components.cap.online;

import com.elreno.components.cap.enums.CapConstants;
import com.elreno.components.cap.enums.Errors;
import com.elreno.components.cap.exceptions.CAPconnectionException;
import com.elreno.components.cap.utils.JsonUtils;
import com.elreno.components.cap.utils.NetworkLocalUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This Class implements all kind of communication to the CAP Server
 *
 */
public class CAPconnection {

    private static final Log LOG = LogFactory.getLog(CAPconnection.class);

    /**
     * Component code prepended to every error code built in this class; each method appends its
     * own method and reason codes after it.
     */
    private static final String CERROR = Errors.C_CAPCONNECTION.toString();

    private DefaultHttpClient httpclient;

    /**
     * Shared by all exchanges: created in loadConfigs, then given a new URI and entity by each
     * call, so calls must not run concurrently on one instance.
     */
    private HttpPost httppost = null;

    private final String server;

    private final String jksPassword;

    /**
     * Post names indexed 0 to 4, one per exchange; besides forming the URI, each name also forms
     * the key of the expected reply.
     */
    private final List<String> listPosts;

    /**
     * JSON message names indexed like listPosts, so index i goes with post i.
     */
    private final List<String> listMessages;

    /**
     * Constructor receives the server URL End Point, the jks password, the list
     * of Messages and the list of Post calls
     *
     * @param server
     *            - CAP Server URL
     * @param jkspassword
     *            - JKS password
     * @param listMessages
     *            - List of Json Messages to send
     * @param listPosts
     *            - List of Posts to send
     **/
    public CAPconnection(String server, String jkspassword,
	    List<String> listMessages, List<String> listPosts) {
	this.server = server;
	this.jksPassword = jkspassword;
	this.listMessages = listMessages;
	this.listPosts = listPosts;
    }

    /**
     * Takes posts before messages, the reverse of the other constructor; because a prepared client
     * and request are supplied, exchanges can run without loadConfigs.
     */
    public CAPconnection(DefaultHttpClient httpclient, HttpPost httppost,
	    String server, String jkspassword, List<String> listPosts,
	    List<String> listMessages) {
	this.httpclient = httpclient;
	this.httppost = httppost;
	this.server = server;
	this.listPosts = listPosts;
	this.listMessages = listMessages;
	this.jksPassword = jkspassword;
    }

    /**
     * This method load the configuration for the SSL.<br>
     * - Load Keystore.<br>
     * - Load TrustStore.<br>
     * - Load ProxyConfiguration.<br>
     * 
     * @throws CAPconnectionException
     */

    public void loadConfigs() throws CAPconnectionException {
	// Error code
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_LOADCONFIGS;

	LOG.debug("Load CAP/Server settings");

	try {

	    // Failures in the store loaders are tagged SR_0 for the key store and SR_1 for the trust
	    // store; jksPassword opens the trust store and, below, the client key store.
	    KeyStore keyStore = NetworkLocalUtils.getKeyStore(mError
		    + Errors.SR_0);
	    KeyStore trustStore = NetworkLocalUtils.getTrustedStore(
		    jksPassword, mError + Errors.SR_1);

	    httpclient = new DefaultHttpClient();

	    // The proxy comes from JVM system properties; when http.proxyHost is set, http.proxyPort
	    // must also be a valid integer, otherwise parseInt throws and the generic catch reports
	    // R_60.
	    if (System.getProperty("http.proxyHost") != null) {
		final HttpHost proxy = new HttpHost(
			System.getProperty("http.proxyHost"), Integer
				.parseInt(System.getProperty("http.proxyPort")),
			"http");
		httpclient.getParams().setParameter(
			ConnRoutePNames.DEFAULT_PROXY, proxy);
	    }
	    final SSLSocketFactory socketFactory = new SSLSocketFactory(
		    keyStore, jksPassword, trustStore);
	    // Only https on port 443 uses the client certificate factory; other schemes keep the
	    // client defaults.
	    final Scheme sch = new Scheme("https", 443, socketFactory);

	    httpclient.getConnectionManager().getSchemeRegistry().register(sch);

	    httppost = new HttpPost();

	    // The header is set once here and stays on the reused request for all five exchanges.
	    httppost.setHeader("Content-Type", "text/plain; charset=UTF-8");

	} catch (KeyManagementException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_20, e);
	} catch (UnrecoverableKeyException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_30, e);
	} catch (NoSuchAlgorithmException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_40, e);
	} catch (KeyStoreException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_50, e);
	} catch (Exception e) {
	    throw new CAPconnectionException("HttpClient error", mError
		    + Errors.R_60, e);
	}
    }

    /**
     * This method connects to the CAP Server.
     * 
     * @throws CAPconnectionException
     */
    public void connect() throws CAPconnectionException {
	// Error
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_CONNECT;

	try {
	    LOG.debug("Post1-Connect to server");

	    /* POST 1-Connection to server */
	    httppost.setURI(new URI(server + "/" + listPosts.get(0)));
	} catch (URISyntaxException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_00, e);
	}

	String jsonMessage = JsonUtils.createJsonMessage(listMessages.get(0),
		"");

	HttpEntity httpEntity = new ByteArrayEntity(jsonMessage.getBytes());

	httppost.setEntity(httpEntity);

	String answer = sendPOST(mError + Errors.SR_1);

	// The trailing newline comes from convertStreamToString: for a post name ping the reply must
	// be exactly {"ping":""} plus a newline, and any other text, including extra whitespace,
	// fails.
	final String expectedAnwser = "{\"" + listPosts.get(0) + "\":\"\"}\n";

	// The 500 marker also matches the default text sendPOST returns when the response has no body.
	if (!answer.equals(expectedAnwser)
		|| answer.contains("HTTP Status 500")) {
	    throw new CAPconnectionException(
		    "Expected Response FailHTTP Status 500", mError
			    + Errors.R_20);
	}

    }

    /**
     * This method send the CAP Parameters and obtain the APDU to change PIN.
     * 
     * @param cardParameters
     *            - Parameters of CAP Card
     * @return - APDU to change PIN
     * @throws CAPconnectionException
     */
    @SuppressWarnings("null")
    public String requestPinAPDU(Map<String, String> cardParameters)
	    throws CAPconnectionException {
	// Error
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_REQUESTPINAPDU;

	try {
	    LOG.debug("Post2-Get APDU to change PIN");

	    /* POST 2- Request APDU to change PIN */
	    httppost.setURI(new URI(server + "/" + listPosts.get(1)));
	} catch (URISyntaxException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_00, e);
	}

	String jsonMessage = JsonUtils.createJsonMessage(listMessages.get(1),
		cardParameters);

	HttpEntity httpEntity = new ByteArrayEntity(jsonMessage.getBytes());

	httppost.setEntity(httpEntity);

	String pinChangeAPDU = sendPOST(mError + Errors.SR_1);

	if (pinChangeAPDU.contains("HTTP Status 500")) {
	    throw new CAPconnectionException(
		    "Expected Response FailHTTP Status 500", mError
			    + Errors.R_20);
	}

	try {
	    // The APDU is cut out by fixed position: the first 35 characters and the last four, the
	    // final one being the newline added per line, are dropped. A 45-character reply yields
	    // characters 35 to 40, while a reply shorter than 39 characters makes substring throw,
	    // reported as R_30.
	    return pinChangeAPDU.substring(35, pinChangeAPDU.length() - 4);
	} catch (Exception e) {
	    throw new CAPconnectionException("Response not correct", mError
		    + Errors.R_30, e);
	}

    }

    /**
     * This method send Card response to CAP Server.
     * 
     * 
     * @param responseFromCard
     * @throws CAPconnectionException
     */
    public void postPINResponse(String responseFromCard)
	    throws CAPconnectionException {
	// Error
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_POSTPINRESPONSE;

	try {

	    LOG.debug("Post3-Send response to server");

	    /* POST 3- Send Response from CAP Card to CAP Server */
	    httppost.setURI(new URI(server + "/" + listPosts.get(2)));

	} catch (URISyntaxException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_00, e);
	}

	// The card's reply is sent under the key apdu in a one-entry map.
	Map<String, String> responseMap = new HashMap<String, String>();
	responseMap.put("apdu", responseFromCard);

	String jsonMessage = JsonUtils.createJsonMessage(listMessages.get(2),
		responseMap);

	HttpEntity httpEntity = new ByteArrayEntity(jsonMessage.getBytes());

	httppost.setEntity(httpEntity);

	String answer = sendPOST(mError + Errors.SR_1);

	final String expectedAnwser = "{\"" + listPosts.get(2) + "\":\"\"}\n";

	if (!answer.equals(expectedAnwser)
		|| answer.contains("HTTP Status 500")) {
	    throw new CAPconnectionException(
		    "Expected Response FailHTTP Status 500", mError
			    + Errors.R_20);
	}

    }

    /**
     * This method sends the CAP Card parameters and obtains the APDU to reset
     * the script counter.
     * 
     * @param cardParameters - CAP Card parameters
     * @return - Card APDU
     * @throws CAPconnectionException
     */
    @SuppressWarnings("null")
    public String resetCounter(Map<String, String> cardParameters)
	    throws CAPconnectionException {
	// Error
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_RESETCOUNTER;

	try {
	    LOG.debug("Post4-Reset Counter");

	    /* Request Reset Script Counter */
	    httppost.setURI(new URI(server + "/" + listPosts.get(3)));

	} catch (URISyntaxException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_00, e);
	}

	String jsonMessage = JsonUtils.createJsonMessage(listMessages.get(3),
		cardParameters);

	HttpEntity httpEntity = new ByteArrayEntity(jsonMessage.getBytes());

	httppost.setEntity(httpEntity);

	String pinChangeAPDU = sendPOST(mError + Errors.SR_1);

	if (pinChangeAPDU.contains("HTTP Status 500")) {
	    throw new CAPconnectionException(
		    "Expected Response FailHTTP Status 500", mError
			    + Errors.R_20);
	}

	try {
	    // Same slicing as requestPinAPDU but with a 38-character prefix, so replies shorter than
	    // 42 characters throw and are reported as R_30.
	    return pinChangeAPDU.substring(38, pinChangeAPDU.length() - 4);
	} catch (Exception e) {
	    throw new CAPconnectionException("Response not correct", mError
		    + Errors.R_30, e);
	}
    }

    /**
     * This method checks the card response to the script counter reset and
     * sends the confirmation to the CAP Server
     * 
     * @param responseFromCard
     * @throws CAPconnectionException
     */
    public void resetCounterResponse(String responseFromCard)
	    throws CAPconnectionException {
	// Error
	final String mError = CapConstants.getErrorIDPP() + CERROR
		+ Errors.M_RESETCOUNTERRESPONSE;

	String statusCode = "";

	LOG.debug("Post5-Reset Script Counter");

	// Any of the three accepted card replies is reported to the server as 9000; anything else
	// stops here before a request is sent. A null responseFromCard throws NullPointerException
	// rather than this exception.
	if (responseFromCard.equals("6a80") || responseFromCard.equals("6a86")
		|| responseFromCard.equals("9000")) {
	    statusCode = "9000";
	} else {
	    throw new CAPconnectionException("Expected Response Fail", mError
		    + Errors.R_00);
	}

	try {

	    /* POST 5- Send Response from CAP Card to CAP Server */
	    httppost.setURI(new URI(server + "/" + listPosts.get(4)));

	} catch (URISyntaxException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.R_10, e);
	}

	Map<String, String> responseMap = new HashMap<String, String>();
	responseMap.put("apdu", statusCode);

	String jsonMessage = JsonUtils.createJsonMessage(listMessages.get(4),
		responseMap);

	HttpEntity httpEntity = new ByteArrayEntity(jsonMessage.getBytes());

	httppost.setEntity(httpEntity);

	// The sub-reason passed here is SR_2, and sendPOST appends its own SR_0 or SR_1 after it.
	String answer = sendPOST(mError + Errors.SR_2);

	final String expectedAnwser = "{\"" + listPosts.get(4) + "\":\"\"}\n";

	if (!answer.equals(expectedAnwser)
		|| answer.contains("HTTP Status 500")) {
	    throw new CAPconnectionException(
		    "Expected Response FailHTTP Status 500", mError
			    + Errors.R_30);
	}
    }

    /**
     * Executes the shared request and returns the whole body as text; protocol errors append SR_0
     * and other I/O errors append SR_1 to the caller's code. The HTTP status is only logged, never
     * checked, so callers detect failure through the body text.
     */
    private String sendPOST(final String mError) throws CAPconnectionException {
	// Returned unchanged when the response has no entity, so every caller's 500 check treats a
	// missing body as failure.
	String toReturn = "HTTP Status 500";
	try {

	    LOG.debug("\n ----------------------------------------");

	    LOG.debug("executing request: " + httppost.getRequestLine() + "\n");

	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity entity = response.getEntity();

	    LOG.debug("----------------------------------------");
	    LOG.debug(response.getStatusLine());
	    if (entity != null) {
		LOG.debug("Response content length: "
			+ entity.getContentLength());
		LOG.debug(" ----------------------------------------");
		toReturn = convertStreamToString(entity.getContent());
	    }

	} catch (ClientProtocolException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.SR_0, e);
	} catch (IOException e) {
	    throw new CAPconnectionException(e.getMessage(), mError
		    + Errors.SR_1, e);
	}

	return toReturn;
    }

    /**
     * Shuts down the client's connection manager; loadConfigs builds a fresh client if another
     * session is needed.
     */
    public void disconnect() {
	httpclient.getConnectionManager().shutdown();
    }

    /**
     * Reads line by line, drops the original line terminators and appends \n after each line, so a
     * CRLF reply reads back with LF only; the reader uses the platform default charset.
     */
    private String convertStreamToString(InputStream is) throws IOException {
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));

	StringBuilder sb = new StringBuilder();

	String line = null;

	while ((line = reader.readLine()) != null) {
	    sb.append(line + "\n");
	}

	// Closing the entity stream releases the connection back to the manager for the next exchange.
	is.close();

	return sb.toString();

    }

}
