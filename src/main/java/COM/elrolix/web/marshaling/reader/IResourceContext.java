package COM.elrolix.web.marshaling.reader;

/**
 * Provides the resources a binding needs, such as object factories.
 */
public interface IResourceContext
{
    /** An instance of the factory class, or null if none can be had. */
    public IObjectFactory acquireObjectFactory(Class<IObjectFactory> cFactory);
}
