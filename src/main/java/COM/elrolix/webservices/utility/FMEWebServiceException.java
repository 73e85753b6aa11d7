/*
 * A checked exception that carries an HTTP status category. The status is INTERNAL_ERROR (500)
 * unless a constructor supplies a type or the cause is an FMEServerException of type
 * AUTHENTICATION or AUTHORIZATION, which becomes UNAUTHORIZED. setStatus writes only the numeric
 * code to either kind of response.
 */
package COM.elrolix.webservices.utility;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.writer.IServiceResponse;

import javax.servlet.http.HttpServletResponse;

public class FMEWebServiceException extends Exception {
    private static final long serialVersionUID = 6100135919577661095L;

    public enum FMEWebServiceExceptionType {

        BAD_REQUEST(HttpServletResponse.SC_BAD_REQUEST),                    //HTTP 400
        UNPROCESSABLE_ENTITY(422),                                          //HTTP 422 for WebDAV
        UNAUTHORIZED(HttpServletResponse.SC_UNAUTHORIZED),                  //HTTP 401
        FORBIDDEN(HttpServletResponse.SC_FORBIDDEN),                        //HTTP 403
        NOT_FOUND(HttpServletResponse.SC_NOT_FOUND),                        //HTTP 404
        INTERNAL_ERROR(HttpServletResponse.SC_INTERNAL_SERVER_ERROR),       //HTTP 500
        NOT_IMPLEMENTED(HttpServletResponse.SC_NOT_IMPLEMENTED);            //HTTP 501

        /**
         * The field is private, but the enclosing class can read it because it is nested;
         * setStatus is its only reader.
         */
        private final int code;

        FMEWebServiceExceptionType(int nStatusCode) {
            code = nStatusCode;
        }
    }

    /**
     * Constructors that take no type keep this default, so new FMEWebServiceException("x") reports
     * 500.
     */
    private FMEWebServiceExceptionType exceptionType_ = FMEWebServiceExceptionType.INTERNAL_ERROR;

    public FMEWebServiceException() {
        super();
    }

    public FMEWebServiceException(FMEServerException cause) {
        super(cause);
        FMEServerException.FMEServerExceptionType type = cause.getExceptionType();
        // Both authentication and authorization failures map to 401, and every other server
        // exception type stays 500.
        if (type == FMEServerException.FMEServerExceptionType.AUTHENTICATION
                || type == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
            exceptionType_ = FMEWebServiceExceptionType.UNAUTHORIZED;
        }
    }

    public FMEWebServiceException(String message) {
        super(message);
    }

    public FMEWebServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Overload choice uses the declared type: a cause declared as FMEServerException goes to the
     * mapping constructor, while the same object declared as Throwable comes here and stays 500.
     */
    public FMEWebServiceException(Throwable cause) {
        super(cause);
    }

    public FMEWebServiceException(FMEWebServiceExceptionType exceptionType) {
        super();
        exceptionType_ = exceptionType;
    }

    public FMEWebServiceException(FMEWebServiceExceptionType exceptionType, String message) {
        super(message);
        exceptionType_ = exceptionType;
    }

    public FMEWebServiceException(FMEWebServiceExceptionType exceptionType, String message, Throwable cause) {
        super(message, cause);
        exceptionType_ = exceptionType;
    }

    public FMEWebServiceException(FMEWebServiceExceptionType exceptionType, Throwable cause) {
        super(cause);
        exceptionType_ = exceptionType;
    }

    public FMEWebServiceExceptionType getExceptionType() {
        return exceptionType_;
    }

    public void setStatus(IServiceResponse response) {
        response.setStatus(exceptionType_.code);
    }

    public void setStatus(HttpServletResponse response) {
        response.setStatus(exceptionType_.code);
    }
}
