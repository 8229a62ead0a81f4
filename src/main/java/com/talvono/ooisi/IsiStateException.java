package com.talvono.ooisi;

/**
 * Generated if the state is incorrect for the operation being attempted.
 */
public class IsiStateException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the message text used when an operation fails for lack of a network.
	 */
	public static final String NO_NETWORK_STR = "No network available";
	public IsiStateException(String message) {
		super(message);
	}
}
