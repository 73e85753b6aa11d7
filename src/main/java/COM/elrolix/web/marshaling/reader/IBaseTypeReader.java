package COM.elrolix.web.marshaling.reader;

/**
 * A reader of one JSON value that is filled into a Java object, collection or map.
 */
public interface IBaseTypeReader
{
}
