package COM.elrolix.webservices.utility;

/**
 * Definitions of constants used by the FMEServlet and other servlets
 */
public interface IServletConstants
  {
  /* Name of the message bundle holding messages that are written to the servlet log. */
  public static final String kServletLog_logMsgBundleName = "COM.elrolix.webservices.utility.logMessages";

  /* Servlet log entry codes. */
  public static final int kServletLog_blankLine = 0;			// blank line
  /**
   * Values 0, 1 and 2 are sequential, not bit flags, so OR-ing two of them gives no defined kind.
   */
  public static final int kServletLog_simpleString = 1;			// simple string (must supply text!)
  public static final int kServletLog_nameValuePair = 2;		// name/value pair ('name' in text, 'value' in arguments[0])
  public static final int kServletLog_throwable = -1;			// throwable (can be used with any of the above)

  /* Servlet log text messages from message bundle. */
  public static final int kServletLog_msgLoggerPropertiesHeader = 406101;
  /**
   * These message numbers run consecutively from 406101.
   */
  public static final int kServletLog_msgLoggerPropertiesFooter = 406102;
  public static final int kServletLog_missingInitParam = 406103;
  public static final int kServletLog_usingInitParamDefault = 406104;
  public static final int kServletLog_msgLoggerInitFailed = 406105;

  } /* End interface IServletConstants */
