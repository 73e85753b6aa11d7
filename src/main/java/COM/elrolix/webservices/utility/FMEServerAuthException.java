/*
 * A checked authentication exception that offers the standard Exception constructors and adds no
 * state.
 */
package COM.elrolix.webservices.utility;

public class FMEServerAuthException extends Exception {
    private static final long serialVersionUID = -8899491901388761733L;
    public FMEServerAuthException() {}

    public FMEServerAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public FMEServerAuthException(String message) {
        super(message);
    }

    public FMEServerAuthException(Throwable cause) {
        super(cause);
    }
}
