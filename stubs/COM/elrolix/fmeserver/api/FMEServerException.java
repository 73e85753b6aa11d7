// Stand-in (see README.md, "Server stand-in"): part of the in-process replacement for the server's client library.
package COM.elrolix.fmeserver.api;

/**
 * A failure reported by the server or by the connection to it, with its kind.
 */
public class FMEServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public static enum FMEServerExceptionType {
		/** Unknown user, wrong password, or a token not held, expired or bound to another address. */
		AUTHENTICATION,
		/** The account may not do what was asked. */
		AUTHORIZATION,
		/** No server at that host and port, or the session or channel is not connected. */
		CONNECTION,
		/** Any other failure. */
		GENERAL
	}

	private final FMEServerExceptionType type_;

	public FMEServerException(String message) {
		this(FMEServerExceptionType.GENERAL, message);
	}

	public FMEServerException(FMEServerExceptionType type, String message) {
		super(message);
		type_ = type;
	}

	public FMEServerExceptionType getExceptionType() {
		return type_;
	}
}
