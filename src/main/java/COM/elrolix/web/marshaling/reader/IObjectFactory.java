/*
 * Pairs a check of whether a type can be built for a container with building the object or array a
 * reader fills, one pair for each reader kind.
 */
package COM.elrolix.web.marshaling.reader;

/**
 * Builds the objects and arrays that readers fill.
 */
public interface IObjectFactory
{
    public boolean isInstantiable(Class<?> type, Object container, IObjectReader objr);

    public Object createObject(Class<?> type, Object container, IObjectReader objr)
        throws InstantiationException, IllegalAccessException;

    public boolean isInstantiable(Class<?> type, Object container, IArrayReader arrr);

    public Object createArray(Class<?> type, Object container, IArrayReader arrr)
        throws InstantiationException, IllegalAccessException;
}
