package COM.elrolix.web.marshaling.writer;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.SyntaxDialect;

/**
 * Turns beans, collections, maps and plain values into their JSON form.
 */
public interface IServiceTypeSerializer
{
    public SerializationProps getSerializationProps();

    /** Chooses how collection properties are laid out. */
    public void setDialect(SyntaxDialect enDialect);

    /**
     * A JSONObject for a bean or map, a JSONArray for a collection or array, text for dates, enums
     * and characters, and other plain values as they are; JSONObject.NULL for null.
     */
    public Object toJSON(Object obj) throws SerializeException;
}
