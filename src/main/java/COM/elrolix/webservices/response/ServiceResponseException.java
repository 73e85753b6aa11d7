/*
 * Reports that a response could not be built, carrying either a message or the underlying cause.
 */
package COM.elrolix.webservices.response;

/**
 * A response could not be built.
 */
public class ServiceResponseException extends Exception {

	private static final long serialVersionUID = -1822546006447207436L;

	public ServiceResponseException(String message) {
		super(message);
	}

	public ServiceResponseException(Throwable cause) {
		super(cause);
	}
}
