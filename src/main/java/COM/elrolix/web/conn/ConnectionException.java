package COM.elrolix.web.conn;

/**
 * A connection could not be opened, tested or closed.
 * 
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = -3517810640352101583L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
