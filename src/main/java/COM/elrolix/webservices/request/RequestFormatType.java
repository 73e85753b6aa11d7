/*
 * Labels the format a service request's body was read from. NA is used when there is no such
 * format.
 */
package COM.elrolix.webservices.request;

public enum RequestFormatType {
  XML,
  JSON,
  HTML,
  FORM,
  MULTI,
  NA
}
