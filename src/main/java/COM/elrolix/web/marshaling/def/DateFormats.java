package COM.elrolix.web.marshaling.def;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The date formats read from JSON and XML strings, longest first, since a shorter format may claim
 * the start of a longer text. Writers use the first.
 */
public final class DateFormats
{
    public static final DateFormat[] list = new DateFormat[]
    {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX"),
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
        new SimpleDateFormat("yyyy-MM-dd")
    };

    private DateFormats()
    {
    }
}
