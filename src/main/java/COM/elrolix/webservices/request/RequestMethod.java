package COM.elrolix.webservices.request;

/**
 * The HTTP methods a request can come with, by their names.
 */
public enum RequestMethod {
	GET,
	POST,
	PUT,
	DELETE,
	HEAD,
	OPTIONS,
	TRACE
}
