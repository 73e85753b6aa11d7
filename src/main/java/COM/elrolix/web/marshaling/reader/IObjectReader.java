package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.SerializationProps;

import java.util.Iterator;

/**
 * Reads the named values of a JSON object.
 */
public interface IObjectReader extends IBaseTypeReader
{
    /** The names of the values held. */
    public Iterator<String> properties();

    /**
     * The named value in the form of the property it is set on, or of the given type where desc
     * is no {@link SerializationProps.AbstractProperty}.
     */
    public Object getValueAs(String sName, Class<?> type, SerializationProps.AbstractPropertyReader desc);
}
