package COM.elrolix.web.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * A REST request that cannot be carried out, answered with the HTTP status of its error code.
 */
public class RESTException extends Exception {
    private static final long serialVersionUID = 3315385301472811520L;
    
    public enum ErrorCodes {
        /** The object named does not exist. */
        EExist(HttpServletResponse.SC_NOT_FOUND),
        /** The object sent is not valid. */
        EInvalid(HttpServletResponse.SC_BAD_REQUEST);
        
        public final int status;
        
        ErrorCodes(int nStatus) {
            status = nStatus;
        }
    }
    
    private final ErrorCodes code_;
    
    public RESTException(ErrorCodes code) {
        super(code.name());
        code_ = code;
    }
    
    public ErrorCodes getErrorCode() {
        return code_;
    }
}
