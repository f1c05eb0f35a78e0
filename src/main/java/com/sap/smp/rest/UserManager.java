package com.sap.smp.rest;

import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.smp.rest.SMPClientListeners.ISMPCaptchaChallengeListener;
import com.sap.smp.rest.SMPClientListeners.ISMPUserRegistrationListener;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * This class provides methods for registering user and provides APIS for
 * getting ApplicationConnectionID if user is registered.
 * 
 * Deprecated: This class is deprecated.
 *
 */
@Deprecated
public final class UserManager implements INetListener {

	/**
	 * Listener for user registration.
	 */
	private ISMPUserRegistrationListener registrationChallengeListener = null;

	/**
	 * Listener for Captcha Challenge.
	 */
	private ISMPCaptchaChallengeListener captchaChallengeListener = null;

	/**
	 * Lock Object for Synchronization.
	 */
	private final Object lockObject = new Object();

	/**
	 * Status flag to determine if the user is registered.
	 */
	private boolean isRegistered = false;

	/**
	 * Temporary SMP Exception instance
	 */
	private SMPException tempException = null;

	/**
	 * SMP Exception instance.
	 */
	private SMPException smpException = null;

	/**
	 * Setting Information
	 */
	private final HashMap<String, String> settingsMap = new HashMap<>();

	/**
	 * Application Connection ID
	 */
	private String applicationConnectionID = "";

	/**
	 * Challenge Code
	 */
	private String otp;

	/**
	 * Client Connection
	 */
	private final ClientConnection clientConnection;

	/**
	 * Extra Headers
	 */
	private Map<String, String> extraHeaders = new HashMap<String, String>();

	/**
	 * Constructor
	 * @param clientConnection the clientConnection
	 */
	public UserManager(final ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}
	
	/**
	 * Sets the Additional headers to be used
	 * 
	 * @param customHeader headers to be used
	 */
	public void setHeaders(Map<String, String> customHeader) {
		this.extraHeaders = customHeader;
	}

	/**
	 * User registration.
	 * 
	 * @param synchronous true to register on the calling thread, false to
	 *            register on a background thread
	 * @return <code>true</code> if the asynchronous registration was started,
	 *         otherwise whether the user is registered.
	 * @throws SMPException the SMP Exception
	 */
	public boolean registerUser(final boolean synchronous) throws SMPException {
		return registerUser(null, synchronous);
	}

	/**
	 * User registration.
	 * 
	 * @param captchaText the captcha text
	 * @param synchronous true to register on the calling thread, false to
	 *            register on a background thread
	 * @return <code>true</code> if the asynchronous registration was started,
	 *         otherwise whether the user is registered.
	 * @throws SMPException the SMP Exception
	 */
	public boolean registerUser(final String captchaText, final boolean synchronous) throws SMPException {

		try {

			// Asynchronous mode needs a registration listener, because the result is delivered
			// only through its callback; without one, error 70004 is thrown before any request is
			// made.
			if (!synchronous) {
				if (registrationChallengeListener != null) {
					new AsyncUserRegistration(registrationChallengeListener, captchaText).start();
					return true;
				} else {
					Log.e(null, "Registration Listener is null");
					if (null != clientConnection.getSMPLogger()) {
						clientConnection.getSMPLogger().logError("Registration Listener is null");
					}
					throw new SMPException(70004, "Registration Listener is null");
				}
			} else {

				// Registration posts an Atom entry to the application's Connections collection;
				// the server's reply carries the connection id that later calls depend on.
				String url = clientConnection.getServerHost() + "/odata/applications/v1/" + clientConnection.getApplicationID() + "/Connections";
				BaseRequest registerRequest = new BaseRequest();
				registerRequest.setData("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>"
						.getBytes(Charset.forName("UTF-8")));
				registerRequest.setRequestUrl(url);
				// POST
				registerRequest.setRequestMethod(2);
				Map<String, String> headerMap = new HashMap<>();
				headerMap.put("Content-Type", "application/atom+xml;charset=utf-8");

				// An empty or null captcha text adds no header, so a first attempt without a
				// captcha sends only the standard headers.
				if (captchaText != null && captchaText.length() > 0) {
					headerMap.put("X-SUP-CAPTCHA-TEXT", captchaText);
				}

				if (otp != null && otp.length() > 0) {
					headerMap.put("X-SMP-CHALLENGE_CODE", otp);
				}
				headerMap.put("Accept", "application/xml,application/atom+xml");

				// Extra headers are merged last, so a caller-supplied entry with the same name
				// replaces any header set above, including Content-Type or Accept.
				headerMap.putAll(extraHeaders);
				registerRequest.setHeaders(headerMap);

				/**
				 * Making Register Request
				 */
				performRequest(registerRequest);

				/**
				 * Fetching ApplicationConnectionID.
				 */
				if (getSmpException() == null) {
					// The id comes from the key the parser stored from the response XML; if the
					// reply had no such element, this is null and the user stays unregistered.
					applicationConnectionID = settingsMap.get("d:ApplicationConnectionId");
				} else {
					// The stored error is cleared before rethrowing so a later request on this
					// instance does not see a stale failure.
					tempException = getSmpException();
					setSmpException(null);
					throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
				}

				// Only a non-empty id marks the user registered and attaches it to the route, so
				// every later request to this host carries it as a header.
				if (!"".equals(applicationConnectionID) && applicationConnectionID != null) {
					clientConnection.setAppConnID(applicationConnectionID);
					RouteManager.getRoute(clientConnection.getServerHost()).setheaders("X-SUP-APPCID", applicationConnectionID);
					isRegistered = true;
				}

			}

		} catch (SMPException smpException) {
			smpException.printStackTrace();
			throw new SMPException(smpException.getErrorCode(), smpException.getMessage());
		}
		// In synchronous mode this reflects the flag, which may still be true from an earlier
		// successful registration.
		return isUserRegistered();

	}

	/**
	 * Sends the request and blocks until a listener callback arrives.
	 * 
	 * @param request the request to perform
	 */
	private void performRequest(final IRequest request) {
		// This instance is the listener, so onSuccess or onError fills the settings map or the
		// error field and then wakes the waiting thread.
		request.setListener(this);

		try {
			// anything but GET
			if (request.getRequestMethod() != 1) {
				request.setCoreServiceRequest(true);
			}
			clientConnection.getDefaultRequestManager().getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
					"com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e1) {
			e1.printStackTrace();
		}

		// The request is issued while holding the lock, and the callbacks must take the same lock
		// to notify, so the notify cannot slip in before this thread starts waiting.
		synchronized (lockObject) {
			try {
				clientConnection.getDefaultRequestManager().makeRequest(request);
				// Blocks the calling thread until a callback arrives; callers must not invoke this
				// on a thread that the request manager needs for delivering callbacks.
				lockObject.wait();
			} catch (InterruptedException e) {
				// interruption ends the wait without an error
			}
		}
	}

	/**
	 * Asynchronous user registration.
	 */
	private final class AsyncUserRegistration extends Thread {

		/**
		 * Supply data registration Listener {@link ISMPUserRegistrationListener}
		 */
		private ISMPUserRegistrationListener registrationListener = null;

		/**
		 * Captcha String
		 */
		private final String captchaText;

		/**
		 * Parameterized constructor which initializes class variable
		 * registrationListener which is {@link ISMPUserRegistrationListener}
		 * 
		 * @param registrationListener to be registered
		 * @param captchaText the captcha text string
		 */
		private AsyncUserRegistration(final ISMPUserRegistrationListener registrationListener, final String captchaText) {
			this.captchaText = captchaText;
			this.registrationListener = registrationListener;
		}

		@Override
		public void run() {
			try {

				// Runs the synchronous path on this thread, so the listener is told the outcome
				// only after the request and its callback have finished.
				UserManager.this.registerUser(captchaText, true);

				if (registrationListener != null) {
					if (isUserRegistered()) {
						registrationListener.onAsyncRegistrationResult(ISMPUserRegistrationListener.State.SUCCESS, clientConnection, 0,
								"");
					} else {
						// A request that returned no error yet produced no connection id is
						// reported as failure code 70003.
						registrationListener.onAsyncRegistrationResult(ISMPUserRegistrationListener.State.FAILURE, clientConnection, 70003,
								"Error in registering");
					}
				} else {
					Log.e(null, "registrationListener is null");
					if (null != clientConnection.getSMPLogger()) {
						clientConnection.getSMPLogger().logError("registrationListener is null");
					}
				}
			} catch (SMPException e) {
				if (registrationListener != null) {
					registrationListener.onAsyncRegistrationResult(ISMPUserRegistrationListener.State.FAILURE, clientConnection, e.getErrorCode(),
							e.getMessage());
				}
			}
		}

	}

	/**
	 * Set User Registration Listener {@link ISMPUserRegistrationListener} to be used
	 * for asynchronous registration.
	 * 
	 * @param userRegisteration the user registration request
	 */
	public void setUserRegistrationListener(final ISMPUserRegistrationListener userRegisteration) {
		this.registrationChallengeListener = userRegisteration;
	}

	/**
	 * Method returns the Application connection ID if it is registered else
	 * null.
	 * 
	 * @return String connectionID
	 * @throws SMPException sup exception
	 */
	public String getApplicationConnectionId() throws SMPException {
		return clientConnection.getAppConnID();
	}

	/**
	 * Delete a registered user from SMP server.
	 * @throws SMPException if the delete request reported an error
	 */
	public void deleteUser() throws SMPException {
		if (null != clientConnection.getDefaultLogger()) {
			clientConnection.getDefaultLogger().v("SMP_REST", "Inside deleteUser()");
		}
		if (null != clientConnection.getSMPLogger()) {
			clientConnection.getSMPLogger().logDebug("Inside deleteUser()");
		}

		// The connection id read here is cleared by the local clean-up just after the request, so
		// the server delete must be issued first.
		String url = clientConnection.getServerHost() + "/odata/applications/v1/" + clientConnection.getApplicationID() + "/Connections('" + clientConnection
				.getAppConnID() + "')";
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.setRequestUrl(url);
		// DELETE
		baseRequest.setRequestMethod(4);

		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Content-Type", "application/atom+xml");
		baseRequest.setHeaders(headerMap);

		/**
		 * Making HTTP request to delete user.
		 */
		performRequest(baseRequest);
		// Local registration data is removed even when the server delete fails; the error is
		// thrown only afterwards.
		cleanLocalRegistration();
		isRegistered = false;
		if (getSmpException() != null) {
			tempException = getSmpException();
			setSmpException(null);
			throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
		}

	}

	/**
	 * Does the clean up in the registration data performed during user registration. 
	 */
	private void cleanLocalRegistration() {
		// Removes the authorization, connection id and cookie state from the route shared by all
		// requests to this host.
		SUPRoute route = RouteManager.getRoute(clientConnection.getServerHost());
		route.removeHeader("Authorization");
		route.removeHeader("X-SUP-APPCID");
		route.removeHeader("Cookie");
		route.cookieJar.clear();
		applicationConnectionID = null;
		clientConnection.setAppConnID(null);
	}

	/**
	 * Returns true/false if user is registered or not.
	 * 
	 * @return <code>true</code> if the user is registered else false.
	 */
	@Deprecated
	public boolean isUserRegistered() {
		return isRegistered;
	}

	/**
	 * Set the CAPTCHA request handler.
	 * <li> If CAPTCHA listener handler is not
	 * provided, then a exception (ErrorCode 70009) is thrown.
	 * 
	 * @param captchaListener the captcha listener to be set
	 */
	public void setCaptchaChallengeListener(final ISMPCaptchaChallengeListener captchaListener) {
		this.captchaChallengeListener = captchaListener;
	}

	protected SMPException getSmpException() {
		return smpException;
	}

	protected void setSmpException(final SMPException smpException) {
		this.smpException = smpException;
	}

	@Override
	public void onSuccess(final IRequest request, final IResponse response) {
		if (null != response) {
			// An empty or unreadable body leaves the settings map unchanged, so values from
			// earlier responses remain in it.
			String xmlData = "";

			if (null != response.getEntity()) {
				try {
					xmlData = EntityUtils.toString(response.getEntity());
				} catch (ParseException parseException) {
					parseException.printStackTrace();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
			SMPParser parser = new SMPParser();
			if (xmlData != null && !xmlData.equals("")) {
				parser.parseXmlFile(xmlData, settingsMap);
			}
		}
		// Success clears any earlier error so the waiting caller treats this request as
		// successful.
		setSmpException(null);
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	@Override
	public void onError(final IRequest request, final IResponse response, final IRequestStateElement requestStateElement) {
		boolean retried = false;
		try {
			if (null != response) {
				String xmlData = "";

				if (response.getEntity() != null) {
					xmlData = EntityUtils.toString(response.getEntity());
				}

				// Only a 401 whose WWW-Authenticate value is CAPTCHA triggers the captcha
				// listener; every other failure becomes an exception carrying the HTTP status code
				// and body.
				if (response.getStatusLine().getStatusCode() == 401 && response.getFirstHeader("WWW-Authenticate") != null) {
					if (response.getFirstHeader("WWW-Authenticate").getValue().equalsIgnoreCase("CAPTCHA")) {
						if (captchaChallengeListener != null) {
							String captchaURI = captchaChallengeListener.validateCaptcha(xmlData);
							if (captchaURI != null) {
								Map<String, String> headerMap = request.getHeaders();
								headerMap.put("X-SUP-CAPTCHA-TEXT", captchaURI);
								request.setHeaders(headerMap);
								// The request is retried with the captcha answer and its own
								// callback wakes the waiting caller; if the listener returns null,
								// no retry is made and no error is recorded.
								clientConnection.getDefaultRequestManager().makeRequest(request);
								retried = true;
							}
						} else {
							setSmpException(new SMPException(70009, "Captcha listener is null"));
						}
					} else {
						setSmpException(
								new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() + ": " + xmlData));
					}
				} else {
					setSmpException(new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() + ": " + xmlData));
				}
			} else if (null != requestStateElement) {
				// Transport failures without a response are offset by 80000 so their codes stay
				// apart from HTTP status codes.
				setSmpException(new SMPException(80000 + requestStateElement
						.getErrorCode(), requestStateElement.getException().getMessage()));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			setSmpException(new SMPException(exception.getMessage()));
		} finally {
			// Notifying in finally wakes the waiting caller on every path except a captcha retry,
			// including unexpected exceptions while reading the response.
			if (!retried) {
				synchronized (lockObject) {
					lockObject.notify();
				}
			}
		}
	}

	/**
	 * A non-empty challenge code is sent with every later synchronous registration until it is
	 * replaced.
	 */
	public void setChallengeCode(String otp) {
		this.otp = otp;
	}

}
