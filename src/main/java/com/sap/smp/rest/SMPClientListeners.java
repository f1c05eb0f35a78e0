package com.sap.smp.rest;

/**
 * Listeners of the user registration in {@link UserManager}.
 * 
 * Deprecated: This class is deprecated.
 */
@Deprecated
public final class SMPClientListeners {

	/**
	 * The private constructor keeps the class from being created; it only groups the listener
	 * interfaces.
	 */
	private SMPClientListeners() {
	}

	/**
	 * Learns the outcome of an asynchronous registration started by
	 * {@link UserManager#registerUser(boolean)} with <code>false</code>.
	 */
	public interface ISMPUserRegistrationListener {

		/**
		 * Outcome of the registration.
		 */
		enum State {
			/**
			 * Callers go by the state; errorCode and errorMessage carry meaning only on FAILURE.
			 */
			SUCCESS, FAILURE
		}

		/**
		 * @param state SUCCESS when the user is registered
		 * @param clientConnection the connection the user was registered on
		 * @param errorCode 0 on success, else the error code
		 * @param errorMessage empty on success, else the error message
		 */
		void onAsyncRegistrationResult(State state, ClientConnection clientConnection, int errorCode, String errorMessage);
	}

	/**
	 * Answers the captcha that the server asks for during registration.
	 */
	public interface ISMPCaptchaChallengeListener {

		/**
		 * @param xmlData the body of the server's captcha challenge
		 * @return the captcha text to send, or null to give up
		 */
		String validateCaptcha(String xmlData);
	}
}
