package COM.elrolix.utility;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes messages of the connection pools and servlets to a named java.util.logging logger.
 */
public class MessageLogger
{
    private final Logger logger_;

    public MessageLogger(String sName)
    {
        logger_ = Logger.getLogger(sName);
    }

    public void logMessage(String sMessage)
    {
        logger_.info(sMessage);
    }

    public void logException(String sMessage, Throwable t)
    {
        logger_.log(Level.WARNING, sMessage, t);
    }
}
