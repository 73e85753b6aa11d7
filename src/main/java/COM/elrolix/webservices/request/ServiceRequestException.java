package COM.elrolix.webservices.request;

/**
 * A request body could not be read into the object asked for.
 */
public class ServiceRequestException extends Exception {

	private static final long serialVersionUID = 2406396036227353377L;

	public ServiceRequestException(Throwable cause) {
		super(cause);
	}
}
