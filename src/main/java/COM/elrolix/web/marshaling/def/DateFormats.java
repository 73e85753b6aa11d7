package COM.elrolix.web.marshaling.def;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date formats read from JSON and XML strings, longest first, since a shorter format may claim
 * the start of a longer text. Writers use the first. Request threads share them, so each thread
 * formats and parses with a copy of its own.
 */
public final class DateFormats
{
    public static final DateFormat[] list = new DateFormat[]
    {
        shared("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
        shared("yyyy-MM-dd'T'HH:mm:ssXXX"),
        shared("yyyy-MM-dd'T'HH:mm:ss"),
        shared("yyyy-MM-dd HH:mm:ss"),
        shared("yyyy-MM-dd")
    };

    private static DateFormat shared(final String sPattern)
    {
        final ThreadLocal<DateFormat> local = new ThreadLocal<DateFormat>()
        {
            @Override protected DateFormat initialValue()
            {
                return new SimpleDateFormat(sPattern);
            }
        };
        return new DateFormat()
        {
            private static final long serialVersionUID = 1L;

            @Override public StringBuffer format(final Date date, final StringBuffer sb, final FieldPosition pos)
            {
                return local.get().format(date, sb, pos);
            }

            @Override public Date parse(final String source, final ParsePosition pos)
            {
                return local.get().parse(source, pos);
            }
        };
    }

    private DateFormats()
    {
    }
}
